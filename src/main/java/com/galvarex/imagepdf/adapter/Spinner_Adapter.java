package com.galvarex.imagepdf.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The folder names of the photo picker's spinner.
 */
public class Spinner_Adapter extends ArrayAdapter<String> {

    public Spinner_Adapter(Context context, ArrayList<String> folderList) {
        super(context, android.R.layout.simple_spinner_item, folderList);
    }
}
