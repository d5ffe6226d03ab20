package com.galvarex.imagepdf.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galvarex.imagepdf.R;

import java.net.URLConnection;

/**
 * App-wide flags and the store, share and feedback intents.
 */
public class Constants {
    public static boolean isShplashScreen = false;
    public static boolean isFirsttimeshow = false;

    /**
     * Guessed from the file name's extension, e.g. "a.pdf" gives "application/pdf"; null when
     * the extension is unknown.
     */
    public static String getMimeTypeFromFilePath(String filePath) {
        return URLConnection.guessContentTypeFromName(filePath);
    }

    /**
     * Opens this app's page in the store app, or in the browser when no store app is installed.
     */
    public static void rateApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Share with..."));
    }

    public static void feedBackApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(intent, "Send feedback"));
    }
}
