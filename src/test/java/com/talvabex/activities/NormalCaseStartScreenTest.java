package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.talvabex.R;
import com.talvabex.TestUtil;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.server.LocalServer;
import com.talvabex.util.AppPreferences;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NormalCaseStartScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /** The sign-up as a new user does it: phone, then name; returns the screen asked for next. */
    static Intent signUp(NormalCaseStartScreen screen, String phone, String name) {
        ((EditText) screen.findViewById(R.id.mEditPhone)).setText(phone);
        screen.findViewById(R.id.btn_normal_submit).performClick();
        ((EditText) screen.findViewById(R.id.mEditTxtName)).setText(name);
        screen.findViewById(R.id.btn_normal_submit).performClick();
        TestUtil.await(() -> screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void phoneThenNameRegistersTheUserWithTheServer() throws Exception {
        List<byte[]> sent = new ArrayList<>();
        RequestQueue queue = RequestQueueManager.getInstance(app).getRequestQueue();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            try {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getBody() != null) {
                    sent.add(request.getBody());
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        queue.addRequestEventListener(listener);
        NormalCaseStartScreen screen = Robolectric.buildActivity(NormalCaseStartScreen.class).setup().get();

        Intent next = signUp(screen, "9876543210", "Asha Verma");
        queue.removeRequestEventListener(listener);

        JSONObject registration = new JSONObject(new String(sent.get(sent.size() - 1), "UTF-8"));
        assertEquals("Asha Verma", registration.getString("name"));
        assertEquals("9876543210", registration.getJSONArray("userPhoneColl").getJSONObject(0).getString("phone"));
        assertTrue(AppPreferences.getIsRegistered(app));
        assertNotEquals("0", AppPreferences.getUid(app));
        assertFalse(AppPreferences.getRegistrationSession(app).isEmpty());
        assertEquals(UserInfoScreen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anEmptyNameIsRefused() {
        AppPreferences.setPhone(app, "9876543210");
        NormalCaseStartScreen screen = Robolectric.buildActivity(NormalCaseStartScreen.class).setup().get();
        EditText name = screen.findViewById(R.id.mEditTxtName);
        assertTrue(name.isShown());

        name.setText("A");
        name.setText("");
        screen.findViewById(R.id.btn_normal_submit).performClick();

        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(AppPreferences.getIsRegistered(app));
    }
}
