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
import com.talvabex.server.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverForWalkinTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /** Runs the next started GetDataInBackgroundService start, as Android would. */
    private void runDataService() {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!GetDataInBackgroundService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(GetDataInBackgroundService.class, started).create().startCommand(0, 1);
    }

    private long queuedRows() {
        SQLiteDatabase db = app.openOrCreateDatabase("callingDetails.db", 0, null);
        return DatabaseUtils.queryNumEntries(db, "TABLE_REQUEST_DETAILS");
    }

    @Test
    public void requestsThatWaitedOfflineAreSentWhenTheNetworkReturns() throws Exception {
        // A registration the app queued while it was offline
        CallingDetailsDatabase requests = new CallingDetailsDatabase(app);
        requests.insertRequestDetails("http://127.0.0.1:18080/add_update_user_java_v2_app",
                "{\"userAppColl\":[{\"gcmRegId\":\"t\",\"appName\":\"talvabex\"}],\"id\":\"5\"}", "{}", "post", "application/json", 0);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestUtil.await(() -> shadowOf(app).peekNextStartedService() != null);
        runDataService();
        TestUtil.await(() -> queuedRows() == 0);
        assertNull(requests.getPendingRequests());
    }
}
