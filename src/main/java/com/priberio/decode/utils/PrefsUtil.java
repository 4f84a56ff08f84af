/*
 * Every value lives in one private SharedPreferences file; the typed getters and setters are thin
 * wrappers, and the check time uses its own private key.
 */
package com.priberio.decode.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values: the licence check time, the IMEI and the stored licence answer.
 */
public class PrefsUtil {

    private static final String PREFS_NAME = "priberio_sdk";
    private static final String CHECK_TIME_KEY = "sdk_check_time";
    public static final String TIME_KEY = "imei_time";
    public static final String IMEI_KEY = "imei";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key gives "", never null.
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background; a read right after already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        // A missing key gives 0, so a last check time of 0 means none was saved.
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLastCheckTime(Context context) {
        return getLong(context, CHECK_TIME_KEY);
    }

    public static void saveCheckTime(Context context, long time) {
        putLong(context, CHECK_TIME_KEY, time);
    }
}
