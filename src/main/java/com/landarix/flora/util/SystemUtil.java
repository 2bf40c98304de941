/*
 * Reports whether the configured locale's language code ends in "zh", as for Chinese locales.
 */
package com.landarix.flora.util;

import android.content.Context;

import java.util.Locale;

public class SystemUtil {
    public static boolean isZh(Context c) {
        Locale locale = c.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language.endsWith("zh");
    }
}
