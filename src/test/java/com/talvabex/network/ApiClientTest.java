package com.talvabex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvabex.TestUtil;
import com.talvabex.server.LocalServer;
import com.talvabex.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String[] reply = new String[1];
    private final Exception[] failure = new Exception[1];
    private boolean started;

    private final ApiClient.ApiClientCallback callback = new ApiClient.ApiClientCallback() {
        @Override
        public void onRequestStarted() {
            started = true;
        }

        @Override
        public void onFailure(Exception e) {
            failure[0] = e;
        }

        @Override
        public void onSuccess(String response) {
            reply[0] = response;
        }
    };

    @Before
    public void setUp() {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void statesReplyReachesCallbackAndIsKept() throws Exception {
        ApiUrls urls = new ApiUrls(context);
        new ApiClient(context, callback).postWithParams(urls.getAllStatesUrl(), new HashMap<>());
        assertTrue(started);

        TestUtil.await(() -> reply[0] != null);
        assertTrue(new JSONObject(reply[0]).optString("type").equalsIgnoreCase("ok"));
        assertTrue(new JSONObject(reply[0]).getJSONArray("payload").length() > 0);
        assertEquals(reply[0], AppPreferences.getStateData(context));
        assertNull(failure[0]);
    }

    @Test
    public void unreachableServerGoesToOnFailure() {
        // nothing listens on port 1
        new ApiClient(context, callback).postWithParams("http://127.0.0.1:1/get_all_states", new HashMap<>());
        TestUtil.await(() -> failure[0] != null);
        assertNull(reply[0]);
        assertNotNull(failure[0]);
    }
}
