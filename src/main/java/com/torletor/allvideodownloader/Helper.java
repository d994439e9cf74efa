/*
 * Static shortcuts over one private SharedPreferences file, named by Constants.MyPREFERENCES, plus
 * a toast helper; the package-private prefs method is shared with Utility so both write the same
 * file.
 */
package com.torletor.allvideodownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.torletor.allvideodownloader.Utils.Constants;

public class Helper {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" for a key never set, never null.
     */
    public static String getStringPreference(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * The value comes before the key.
     */
    public static void setStringPreference(Context context, String value, String key) {
        // apply() updates the in-memory copy at once and writes the file in the background, so a
        // read right after sees the new value; passing a null value removes the key.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void showToast(Context context, String text, int length) {
        Toast.makeText(context, text, length).show();
    }
}
