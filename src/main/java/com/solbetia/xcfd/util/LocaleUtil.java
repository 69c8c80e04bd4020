/*
 * Caches Locale.getDefault() on the first call, so later changes to the default locale are not
 * seen.
 */
package com.solbetia.xcfd.util;

import java.util.Locale;

public class LocaleUtil {

    private static Locale locale;

    public static Locale getDefaultLocale() {
        return locale == null ? (locale = Locale.getDefault()) : locale;
    }
}
