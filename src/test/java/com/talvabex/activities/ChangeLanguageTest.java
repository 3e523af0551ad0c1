package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talvabex.R;
import com.talvabex.services.ServiceClassSendDataInBackgroundForStats;
import com.talvabex.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageTest {
    private final Locale before = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void hindiIsSavedAppliedAndTheAppReopensInIt() {
        AppPreferences.setIsRegistered(app);
        AppPreferences.markSkillRelatedScreenCompleted(app);
        ChangeLanguage screen = Robolectric.buildActivity(ChangeLanguage.class).setup().get();

        screen.findViewById(R.id.rb_hindi).performClick();
        screen.findViewById(R.id.language_btn_continue).performClick();

        assertEquals("hi", AppPreferences.getLanguageOrDefault(app, "locale"));
        assertEquals("hi", screen.getBaseContext().getResources().getConfiguration().locale.getLanguage());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServiceClassSendDataInBackgroundForStats.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("intent_to_must_get_user_data_config", false));
        assertEquals("com.talvabex.activities.HomeActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void inHindiTheCountryScreenGoesStraightOnToSignIn() {
        AppPreferences.setLocale(app, "hi");
        CountryScreen screen = Robolectric.buildActivity(CountryScreen.class).setup().get();
        assertEquals(GoogleLoginScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
