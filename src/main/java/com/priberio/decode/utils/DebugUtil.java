package com.priberio.decode.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the SDK screen's results and messages to the user.
 */
public class DebugUtil {

    public static void showResult(Context context, String result) {
        Toast.makeText(context, result == null ? "" : result, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
