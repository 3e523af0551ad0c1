package com.talvabex.util;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

/**
 * Custom analytics dimensions describing the user: 1 city, 2 qualification, 3 job type, 4 language.
 */
public class AnalyticsDimensions {

    public static Map<String, String> build(Context context) {
        return new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, AppPreferences.getCurrentCity(context))
                .setCustomDimension(2, AppPreferences.getUserQualificationName(context))
                .setCustomDimension(3, AppPreferences.getUserJobType(context))
                .setCustomDimension(4, AppPreferences.getLanguageOrDefault(context, "locale"))
                .build();
    }

    public static Map<String, String> getDimension(Context context) {
        return build(context);
    }
}
