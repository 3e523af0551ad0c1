/*
 * Switches the app's resources and the JVM default locale to the given language code, then sets
 * AppUtils.enabledFlag.
 */
package com.talvabex.helpers;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.talvabex.config.AppUtils;

import java.util.Locale;

public class LocaleHelper {

    public static void setLocale(Resources res, String lang) {
        Configuration cfg = new Configuration(res.getConfiguration());
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        cfg.locale = locale;
        res.updateConfiguration(cfg, res.getDisplayMetrics());
        AppUtils.enabledFlag = true;
    }
}
