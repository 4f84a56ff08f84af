/*
 * Returns the language code of the resources' current locale, such as "en".
 */
package com.priberio.decode.utils;

import android.content.Context;

public class LocaleUtil {

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
