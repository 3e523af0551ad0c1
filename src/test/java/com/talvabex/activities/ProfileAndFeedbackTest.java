package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvabex.R;
import com.talvabex.ServerSeed;
import com.talvabex.TestUtil;
import com.talvabex.server.LocalServer;
import com.talvabex.util.AppPreferences;
import com.vincent.filepicker.activity.NormalFilePickActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndFeedbackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /** The home screen on its profile tab; a tap on itemId there returns the screen it starts. */
    private Intent tapOnProfile(int itemId) {
        AppPreferences.setIsRegistered(app);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.home_nav_bottom)).setSelectedItemId(R.id.action_home_profile);
        TestUtil.await(() -> home.findViewById(itemId) != null);
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(itemId).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void personalDetailsShowTheStoredUser() {
        AppPreferences.setUid(app, "1042");
        AppPreferences.setName(app, "Asha Rao");
        AppPreferences.setEmail(app, "asha@mail.example");
        AppPreferences.setPhone(app, "+919800000012");
        AppPreferences.setUserQualificationName(app, "Graduate");
        AppPreferences.setQueryString(app, "Sales,Accounts");
        Intent opened = tapOnProfile(R.id.tv_profile_personal);

        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, opened).setup().get();
        assertEquals("Asha Rao asha@mail.example +919800000012 Graduate Sales,Accounts 1042", text(screen, R.id.tv_edit_name_actual) + " "
                + text(screen, R.id.tv_edit_email_actual) + " " + text(screen, R.id.tv_edit_contact_actual) + " "
                + text(screen, R.id.tv_edit_education_actual) + " " + text(screen, R.id.tv_edit_skills_actual) + " " + text(screen, R.id.tv_user_id));
    }

    @Test
    public void pickedResumeIsUploadedToTheServerAndRemembered() throws Exception {
        File resume = new File(Environment.getExternalStorageDirectory(), "Download/cv.pdf");
        resume.getParentFile().mkdirs();
        Files.write(resume.toPath(), "my resume".getBytes());
        Intent pick = tapOnProfile(R.id.btn_resume_upload);
        assertEquals(NormalFilePickActivity.class.getName(), pick.getComponent().getClassName());

        NormalFilePickActivity picker = Robolectric.buildActivity(NormalFilePickActivity.class, pick).setup().get();
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf((ListView) pickerRoot.getChildAt(0)).performItemClick(0);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("cv.pdf  X", ((TextView) home.findViewById(R.id.btn_resume_upload)).getText().toString());
        home.fab.performClick();

        TestUtil.await(() -> text(home, R.id.tv_upload_resume).equals("YOUR RESUME HAS BEEN UPLOADED SUCCESSFULLY!"));
        List<Object> uploads = LocalServer.received("upload");
        Map<?, ?> upload = (Map<?, ?>) uploads.get(uploads.size() - 1);
        assertEquals("android/cv.pdf resume-uploads 9", upload.get("name") + " " + upload.get("folder") + " " + upload.get("size"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("resume_upload_success", false));
    }

    @Test
    public void interviewFeedbackSendsTheChosenOptions() throws Exception {
        String[] user = ServerSeed.userWithAnswers("Asha", "+919800000012");
        AppPreferences.setUid(app, user[0]);
        AppPreferences.setRegistrationSession(app, user[1]);
        InterviewFeedBack screen = Robolectric.buildActivity(InterviewFeedBack.class,
                new Intent(app, InterviewFeedBack.class).putExtra("Id", 7)).setup().get();
        LinearLayout form = screen.findViewById(R.id.llAll);
        TestUtil.await(() -> form.getChildCount() == 2);
        ((RadioGroup) form.getChildAt(1)).getChildAt(0).performClick();
        screen.findViewById(R.id.btnDoneNext).performClick();
        assertEquals("How did it go?", ((TextView) form.getChildAt(0)).getText().toString());
        screen.findViewById(R.id.btnDoneNext).performClick(); // nothing chosen: the question stays
        assertEquals("How did it go?", ((TextView) form.getChildAt(0)).getText().toString());
        ((RadioGroup) form.getChildAt(1)).getChildAt(1).performClick();
        screen.findViewById(R.id.btnDoneNext).performClick();
        ((EditText) form.getChildAt(1)).setText("Second round next week");
        screen.findViewById(R.id.btnDoneNext).performClick();

        TestUtil.await(screen::isFinishing);
        List<Object> sent = LocalServer.received("interviewFeedback");
        Map<?, ?> answers = (Map<?, ?>) sent.get(sent.size() - 1);
        assertEquals("yes waiting Second round next week 7 " + user[0], answers.get("attended") + " " + answers.get("result") + " "
                + answers.get("comment") + " " + answers.get("jobId") + " " + answers.get("userId"));
    }

    @Test
    public void feedbackFromTheProfileRefusesAnEmptyMessage() {
        Intent opened = tapOnProfile(R.id.tv_profile_feedback);
        FeedbackScreen screen = Robolectric.buildActivity(FeedbackScreen.class, opened).setup().get();
        screen.findViewById(R.id.mBtn_1_4_star).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mRlFeedbackBox).getVisibility());

        screen.findViewById(R.id.mBtnSend).performClick();
        assertEquals("Please type your feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.mEditFeedback)).setText("The quiz timer is too short");
        screen.findViewById(R.id.mBtnSend).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }
}
