/*
 * Wraps one private preferences file, reached through the application context. It offers string
 * and int reads, string writes and key removal.
 */
package com.norvaro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 整个应用共用的一个 SharedPreferences 文件
 */
public class UtilSharedPreference {
    private static final String FILE_NAME = "norvaro_preference";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background,
        // without reporting failure.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * 没有保存过时返回 ""
     */
    public static String getStringValue(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static int getIntValue(Context context, String key) {
        // A missing key reads as 0, the same as a stored 0.
        return getPreferences(context).getInt(key, 0);
    }

    public static void clearDataByKey(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
