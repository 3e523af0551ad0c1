package com.talvabex.receivers;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.talvabex.GetDataInBackgroundService;
import com.talvabex.TestUtil;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.helpers.ApiRequester;
import com.talvabex.network.ApiUrls;
import com.talvabex.services.ServiceClassSendDataInBackgroundForStats;
import com.talvabex.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverForWalkinTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    private long rows(String database, String table, String selection) {
        try (SQLiteDatabase db = app.openOrCreateDatabase(database, 0, null)) {
            return DatabaseUtils.queryNumEntries(db, table, selection);
        }
    }

    @Test
    public void requestsThatWaitedOfflineAreSentWhenTheNetworkReturns() throws Exception {
        LocalServer.start();
        // A registration the app queued while it was offline
        CallingDetailsDatabase requests = new CallingDetailsDatabase(app);
        requests.insertRequestDetails("http://127.0.0.1:18080/add_update_user_java_v2_app",
                "{\"userAppColl\":[{\"gcmRegId\":\"t\",\"appName\":\"talvabex\"}],\"id\":\"5\"}", "{}", "post", "application/json", 0);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestUtil.await(() -> shadowOf(app).peekNextStartedService() != null);
        TestUtil.runService(GetDataInBackgroundService.class);
        TestUtil.await(() -> rows("callingDetails.db", "TABLE_REQUEST_DETAILS", null) == 0);
        assertNull(requests.getPendingRequests());
    }

    @Test
    public void actionsQueuedWhileTheServerWasDownAreSentWhenTheNetworkReturns() throws Exception {
        ApiRequester requester = new ApiRequester(app);
        ApiUrls urls = new ApiUrls(app);
        requester.queueTimestampedAction(urls.getNotificationClickedUrl(), new JSONObject().put("id", 7), false);
        requester.queueTimestampedAction(urls.getJobDetailClickedUrl(), new JSONObject().put("id", 5001), false);
        TestUtil.await(() -> rows("userActions.db", "USER_ACTIONS", "DATA_GONE_FOR_ANOTHER_USE = 0") == 2);

        LocalServer.start();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestUtil.await(() -> shadowOf(app).peekNextStartedService() != null);
        TestUtil.runService(ServiceClassSendDataInBackgroundForStats.class);
        TestUtil.await(() -> rows("userActions.db", "USER_ACTIONS", null) == 0);
    }
}
