/*
 * Static helpers that read, write and delete string values in one private SharedPreferences file,
 * plus two path constants.
 */
package com.bravavik.netkey.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class PrefsUtil
{
    /**
     * Evaluated once, at class load: the external storage root with a Download folder appended.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory()
            + File.separator + "Download";

    public static final String SKIN_PATH = "data/data/com.bravavik.netkey/skin";

    public static final String PREF_NAME = "zmkj";

    public static String getPref(Context context, String key)
    {
        final SharedPreferences pre = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A missing key gives an empty string, not null, so it looks the same as a stored empty
        // value.
        return pre.getString(key, "");
    }

    public static void removePref(Context context, String key)
    {
        final SharedPreferences pre = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = pre.edit();
        editor.remove(key);

        // commit() writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public static void putPref(Context context, String key, String value)
    {
        final SharedPreferences pre = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = pre.edit();
        editor.putString(key, value);

        editor.commit();
    }
}
