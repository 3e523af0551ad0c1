package com.talvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talvabex.network.ApiUrls;
import com.talvabex.server.LocalServer;
import com.talvabex.services.ServiceClassSendDataInBackgroundForStats;
import com.talvabex.util.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SkillMapApplicationTest {

    @Test
    public void startsWithRemoteConfigDefaultsAndTracker() {
        SkillMapApplication app = (SkillMapApplication) RuntimeEnvironment.getApplication();
        ApiUrls urls = new ApiUrls(app);
        assertTrue(urls.getAllStatesUrl().startsWith("http://127.0.0.1:18080/get_all_states"));
        assertEquals("http://127.0.0.1:18080/", ApiUrls.getBaseUrl());
        assertEquals("0", app.getTracker().get("&uid"));
    }

    @Test
    public void startClearsSyncSkipAndAppliesSavedLocale() {
        SkillMapApplication app = (SkillMapApplication) RuntimeEnvironment.getApplication();
        AppPreferences.setSyncSkipped(app, true);
        AppPreferences.setLocale(app, "hi");
        app.onCreate();
        assertFalse(AppPreferences.isSyncSkipped(app));
        assertEquals("hi", Locale.getDefault().getLanguage());
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void statsServiceStoresRegistrationFormConfig() throws Exception {
        LocalServer.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceClassSendDataInBackgroundForStats.class);
            intent.putExtra("intent_to_get_user_data_config", Boolean.TRUE);
            Robolectric.buildService(ServiceClassSendDataInBackgroundForStats.class, intent).create().startCommand(0, 1);
            TestUtil.await(() -> !AppPreferences.getUserDetailData(RuntimeEnvironment.getApplication()).isEmpty());
            JSONObject stored = new JSONObject(AppPreferences.getUserDetailData(RuntimeEnvironment.getApplication()));
            assertTrue(stored.has("start"));
        } finally {
            LocalServer.stop();
        }
    }
}
