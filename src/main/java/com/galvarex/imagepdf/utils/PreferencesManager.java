/*
 * Stores the image-quality code, the page-orientation code and a rate flag in one private
 * shared-preferences file, and each getter supplies a default when its key is absent.
 */
package com.galvarex.imagepdf.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    public static void saveImageQuality(Context context, int quality) {
        SharedPreferences prefs = context.getSharedPreferences("my_file_manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("my_file_manager_quality", quality);
        // commit writes synchronously on the calling thread, so the value is already stored when
        // the method returns.
        editor.commit();
    }

    public static int getImageQuality(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("my_file_manager", Context.MODE_PRIVATE);
        // Default 4 matches the Original quality row in BottomSheetFragment.
        return prefs.getInt("my_file_manager_quality", 4);
    }

    public static void saveOrientation(Context context, int orientation) {
        SharedPreferences prefs = context.getSharedPreferences("my_file_manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("my_file_manager_orientation", orientation);
        editor.commit();
    }

    public static int getOrientation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("my_file_manager", Context.MODE_PRIVATE);
        // Default 1 matches the Auto orientation row.
        return prefs.getInt("my_file_manager_orientation", 1);
    }

    public static void putRate(Context context, boolean is_rate) {
        SharedPreferences prefs = context.getSharedPreferences("my_file_manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rate", is_rate);
        editor.commit();
    }

    public static boolean getRate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("my_file_manager", Context.MODE_PRIVATE);
        // Stays false until putRate stores a value.
        return prefs.getBoolean("rate", false);
    }

}
