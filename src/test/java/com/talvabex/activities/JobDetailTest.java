package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvabex.R;
import com.talvabex.TestUtil;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.database.InterestedActionsDb;
import com.talvabex.fragments.JobDetailFragment2;
import com.talvabex.fragments.RegionalJobListingFragment;
import com.talvabex.model.JobDetail;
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

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class JobDetailTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /** The detail screen as the app opens it for a job id (JobDetailHostActivity hosts JobDetailFragment), once loaded. */
    private JobDetailHostActivity openJob(String jobId, String title) {
        Intent intent = new Intent(app, JobDetailHostActivity.class).putExtra("job_id", jobId);
        JobDetailHostActivity host = Robolectric.buildActivity(JobDetailHostActivity.class, intent).setup().get();
        TestUtil.await(() -> title.equals(text(host, R.id.walkindata)));
        return host;
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JSONObject post(String endpoint, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A user the server knows (signed up as the app's sign-up does it), kept as the app's registered user. */
    private void signUp() throws Exception {
        JSONObject user = post("add_update_user_java_v2", "application/json",
                "{\"name\":\"Ravi Kumar\",\"userPhoneColl\":[{\"phone\":\"9812300001\"}]}").getJSONObject("response");
        AppPreferences.setUid(app, user.getString("uid"));
        AppPreferences.setRegistrationSession(app, user.getString("passkey"));
        AppPreferences.setIsRegistered(app);
    }

    /** The user's jobs by state, as the server keeps them. */
    private JSONObject serverJobs() throws Exception {
        return post("get_user_walk_ins", "application/x-www-form-urlencoded", "uid=" + AppPreferences.getUid(app)).getJSONObject("payload");
    }

    @Test
    public void theDetailShowsTheJobFromTheServer() {
        JobDetailHostActivity host = openJob("5001", "Java Developer");

        assertEquals("Infotech Solutions Pvt Ltd", text(host, R.id.txt_cmpny_name));
        assertEquals("2-5years", text(host, R.id.txt_exp));
        assertEquals("Bengaluru", text(host, R.id.txt_city));
        assertEquals("6,00,000 - 12,00,000 P.A.", text(host, R.id.txt_salary));
        assertEquals("B.E./B.Tech in Computer Science", text(host, R.id.txt_Qualification_desc));
        assertEquals("Apply", text(host, R.id.btn_interested));
    }

    @Test
    public void applyingSendsTheApplicationAndRecordsIt() throws Exception {
        signUp();
        JobDetailHostActivity host = openJob("5001", "Java Developer");

        host.findViewById(R.id.btn_interested).performClick();

        InterestedActionsDb actions = new InterestedActionsDb(app);
        assertEquals(JobDetail.APPLIED_JOB, actions.getSendType(5001));
        TestUtil.await(() -> actions.getUnsyncedAction() == null);
        assertEquals(5001, serverJobs().getJSONArray("applied").getInt(0));
        assertEquals("Complete quiz", text(host, R.id.btn_interested)); // applied, with the job's quiz still to do
        assertTrue(host.findViewById(R.id.btn_interested).isEnabled());
    }

    @Test
    public void settingAnAlertTurnsTheButtonIntoRemoveAlert() throws Exception {
        signUp();
        JobDetailHostActivity host = openJob("5002", "Customer Support Executive");
        assertEquals("Set alert", text(host, R.id.btn_interested));

        host.findViewById(R.id.btn_interested).performClick();

        assertEquals("Remove alert", text(host, R.id.btn_interested));
        TestUtil.await(() -> new InterestedActionsDb(app).getUnsyncedAction() == null);
        assertEquals(5002, serverJobs().getJSONArray("reminderSet").getInt(0));
    }

    @Test
    public void anUnregisteredUserIsSentToSignUpWithTheJob() {
        JobDetailHostActivity host = openJob("5001", "Java Developer");

        host.findViewById(R.id.btn_interested).performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(DeferredStartScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("5001", next.getStringExtra("walkInIdSelected"));
        assertTrue(host.isFinishing());
    }

    /** The detail of the first Hindi job the home screen lists for keywordId in Delhi, opened from that list, once it shows title. */
    private View openRegionalJob(String keywordId, String title) {
        AppPreferences.setLocale(app, "hi");
        AppPreferences.setCurrentStateId(app, "12");
        AppPreferences.setKeywordIdRegional(app, keywordId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment[] shown = new Fragment[1];
        TestUtil.await(() -> (shown[0] = home.getSupportFragmentManager().findFragmentById(R.id.fl_home)) instanceof RegionalJobListingFragment
                && shown[0].getView() != null && ((RecyclerView) shown[0].getView().findViewById(R.id.walkinlist)).getChildCount() > 0);

        ((RecyclerView) shown[0].getView().findViewById(R.id.walkinlist)).getChildAt(0).findViewById(R.id.job_list_item_mainlayout).performClick();

        TestUtil.await(() -> (shown[0] = home.getSupportFragmentManager().findFragmentById(R.id.fl_home)) instanceof JobDetailFragment2
                && shown[0].getView() != null && title.equals(text(shown[0].getView(), R.id.walkindata)));
        return shown[0].getView();
    }

    @Test
    public void aRegionalJobOpensWithItsHindiDetail() {
        View detail = openRegionalJob("1", "ड्राइवर");

        TestUtil.await(() -> "Call now".equals(text(detail, R.id.btn_interested)));
        assertEquals("सिटी कैब्स", text(detail, R.id.txt_cmpny_name));
        assertEquals("Apply by - 31/12/2026", text(detail, R.id.txt_date));
    }

    @Test
    public void aRegionalJobWithAnAttachmentOpensWithItsTitle() {
        openRegionalJob("2", "डिलीवरी बॉय");
    }

    /** A document at url, downloaded earlier to the folder the app downloads job documents to, as the app records it. */
    private void downloaded(String url, String name) throws Exception {
        File document = new File(Environment.getExternalStorageDirectory(), "AppStorage/JobsData/" + name);
        document.getParentFile().mkdirs();
        document.createNewFile();
        CallingDetailsDatabase files = new CallingDetailsDatabase(app);
        files.insertFileRecord(url, document.getParent());
        files.updateFileLocalPath(url, document.getPath());
        files.updateFileDownloadStatus(url, 1);
    }

    @Test
    public void aDownloadedDocumentOpensInAViewerThroughAContentUri() throws Exception {
        signUp();
        downloaded("http://quickdata.example", "quickdata.pdf");
        JobDetailHostActivity host = openJob("5005", "Data Entry Operator (Work From Home)");

        host.findViewById(R.id.btn_interested).performClick();

        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        downloaded("http://quickdata.example/form.pdf", "form.pdf");
        View regional = openRegionalJob("4", "डाटा एंट्री ऑपरेटर");
        regional.findViewById(R.id.btn_interested).performClick();

        view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        assertEquals("application/pdf", view.getType());
    }
}
