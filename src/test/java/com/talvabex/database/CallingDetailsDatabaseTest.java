package com.talvabex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.talvabex.model.RequestDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CallingDetailsDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void queuedRequestsAreListedUntilSentOrDeleted() throws Exception {
        CallingDetailsDatabase db = new CallingDetailsDatabase(context);
        db.insertRequestDetails("http://10.0.0.1/add_interested", "{\"uid\":\"5\"}", "{}", "post", "application/json", 0);
        db.insertRequestDetails("http://10.0.0.1/add_role", "{}", "{}", "post", "application/json", 0);
        ArrayList<RequestDetail> pending = db.getPendingRequests();
        assertEquals(2, pending.size());
        assertEquals("{\"uid\":\"5\"}", pending.get(0).getRequestedApiSendData());

        db.updateRequestInProgress(pending.get(0).getRequestDetailId(), 1);
        assertEquals(1, db.getPendingRequests().size());
        db.deleteRequestDetails(pending.get(1).getRequestDetailId());
        assertNull(db.getPendingRequests());
    }

    @Test
    public void downloadRecordTracksStatusAndPath() {
        CallingDetailsDatabase db = new CallingDetailsDatabase(context);
        String url = "http://example.org/resume.pdf";
        assertEquals(3, db.getFileDownloadStatus(url));
        db.insertFileRecord(url, "/sdcard/AppStorage/JobsData");
        assertEquals(2, db.getFileDownloadStatus(url));
        db.updateFileLocalPath(url, "/sdcard/AppStorage/JobsData/resume.pdf");
        db.updateFileDownloadStatus(url, 1);
        assertEquals(1, db.getFileDownloadStatus(url));
        assertEquals("/sdcard/AppStorage/JobsData/resume.pdf", db.getFileLocalPath(url));
    }
}
