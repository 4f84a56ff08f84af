/*
 * Wraps android.util.Log so debug, warning and error messages are written only while debugEnable
 * is true. Each message is framed by ### markers.
 */
package com.sl.speed.app.util.log;

import android.util.Log;

import com.sl.speed.app.util.Config;

public class Mylog {
    /**
     * Can be changed at run time. It starts from Config.isShowLog.
     */
    public static boolean debugEnable = Config.isShowLog;

    public static void d(String tag, String msg) {
        if (debugEnable) Log.d(tag, "### " + msg + " ###");
    }

    public static void w(String tag, String msg) {
        if (debugEnable) Log.w(tag, "### " + msg + " ###");
    }

    public static void e(String tag, String msg) {
        if (debugEnable) Log.e(tag, "### " + msg + " ###");
    }
}
