/*
 * Writes one value into the same preferences file Helper uses; commit() writes synchronously and
 * returns only when done, unlike Helper's apply().
 */
package com.torletor.allvideodownloader;

import android.content.Context;

public class Utility {

    public static void addToPref(Context context, String key, String value) {
        Helper.prefs(context).edit().putString(key, value).commit();
    }

    public static void addToPref(Context context, String key, int value) {
        Helper.prefs(context).edit().putInt(key, value).commit();
    }
}
