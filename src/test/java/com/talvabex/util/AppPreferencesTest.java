package com.talvabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsReadBackAfterWrite() {
        AppPreferences.saveUserDetails(context, "42", "Asha", "9876543210", "a@b.example", "ref1", "p");
        AppPreferences.setCurrentCity(context, "Pune");
        AppPreferences.setCurrentCityId(context, "7");
        AppPreferences.setRegistrationSession(context, "pk-1");
        AppPreferences.saveInt(context, "count", 3);
        AppPreferences.setSyncSkipped(context, true);
        AppPreferences.setIsRegistered(context);

        assertEquals("42", AppPreferences.getUid(context));
        assertEquals("Asha", AppPreferences.getName(context));
        assertEquals("a@b.example", AppPreferences.getEmail(context));
        assertEquals("Pune", AppPreferences.getCurrentCity(context));
        assertEquals("7", AppPreferences.getCurrentCityId(context));
        assertEquals("pk-1", AppPreferences.getRegistrationSession(context));
        assertEquals(3, AppPreferences.getSavedInt(context, "count"));
        assertTrue(AppPreferences.isSyncSkipped(context));
        assertTrue(AppPreferences.getIsRegistered(context));
    }

    @Test
    public void unsetSettingsAnswerTheirDefaults() {
        assertEquals("0", AppPreferences.getUid(context));
        assertEquals("en", AppPreferences.getLanguageOrDefault(context, "locale"));
        assertEquals("Any Experience", AppPreferences.getCurrentExp(context));
        assertFalse(AppPreferences.isSyncSkipped(context));
        AppPreferences.setLocale(context, "hi");
        assertEquals("hi", AppPreferences.getLanguageOrDefault(context, "locale"));
    }

    @Test
    public void swipeTutorialShowsOnlyAtMilestones() {
        boolean[] shown = new boolean[9];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = AppPreferences.isSwipeScreenCountMilestone(context);
            AppPreferences.incrementSwipeScreenCount(context);
        }
        // milestones 0, 3 and 8 of the counts 0..8
        assertTrue(shown[0] && shown[3] && shown[8]);
        assertFalse(shown[1] || shown[2] || shown[4] || shown[7]);
    }
}
