package com.torletor.allvideodownloader;

import android.content.Context;

import com.torletor.allvideodownloader.Utils.Constants;

public class Utility {

    public static void addToPref(Context context, String key, String value) {
        context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void addToPref(Context context, String key, int value) {
        context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
}
