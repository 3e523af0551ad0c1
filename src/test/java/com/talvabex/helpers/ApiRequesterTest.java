package com.talvabex.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.talvabex.TestUtil;
import com.talvabex.database.UserActionsCache;
import com.talvabex.model.ChatMessage;
import com.talvabex.network.ApiUrls;
import com.talvabex.server.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiRequesterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final UserActionsCache cache = new UserActionsCache(context);

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    private int rows() {
        try (Cursor c = cache.getReadableDatabase().rawQuery("SELECT * FROM USER_ACTIONS", null)) {
            return c.getCount();
        } finally {
            cache.close();
        }
    }

    @Test
    public void actionIsKeptWhileInFlightAndDroppedOnceTheServerAnswers() throws Exception {
        LocalServer.start();
        ApiRequester requester = new ApiRequester(context);
        requester.queueTimestampedAction(new ApiUrls(context).getNotificationClickedUrl(), new JSONObject().put("id", 7), false);
        assertEquals(1, rows());
        TestUtil.await(() -> rows() == 0);
    }

    @Test
    public void failedSendKeepsTheActionsForTheNextTry() throws Exception {
        ApiRequester requester = new ApiRequester(context);
        String url = "http://127.0.0.1:1/notification_clicked"; // nothing listens there

        requester.queueTimestampedAction(url, new JSONObject().put("id", 42), false);
        TestUtil.await(() -> cache.getNextUnusedEntry() != null);
        ChatMessage pending = cache.getNextUnusedEntry();
        assertEquals(url, pending.getApi());
        JSONObject action = new JSONArray(pending.getPayLoad()).getJSONObject(0);
        assertEquals(42, action.getInt("id"));
        assertTrue(action.has("actionTime"));

        // a second action for the same url joins the pending row
        requester.queueRequest(url, new JSONObject().put("id", 43), false);
        TestUtil.await(() -> cache.getNextUnusedEntry() != null);
        assertEquals(1, rows());
        assertEquals(2, new JSONArray(cache.getNextUnusedEntry().getPayLoad()).length());
    }
}
