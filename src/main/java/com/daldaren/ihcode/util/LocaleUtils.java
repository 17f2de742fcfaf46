package com.daldaren.ihcode.util;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The language the device is set to, whatever locale the app's own resources carry.
     */
    public static Locale getSystemLocale(Context context) {
        return Resources.getSystem().getConfiguration().locale;
    }
}
