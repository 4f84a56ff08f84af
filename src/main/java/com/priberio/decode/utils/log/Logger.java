/*
 * Thin wrappers over android.util.Log: log writes at info level, debug at debug and error at
 * error.
 */
package com.priberio.decode.utils.log;

import android.util.Log;

public class Logger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
