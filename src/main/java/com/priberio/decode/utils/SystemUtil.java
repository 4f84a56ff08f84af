/*
 * Returns the device's API level, such as 28 on Android 9.
 */
package com.priberio.decode.utils;

import android.os.Build;

public class SystemUtil {

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
