package com.talvabex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.talvabex.GetDataInBackgroundService;
import com.talvabex.TestUtil;
import com.talvabex.database.PrefetchDbHelper;
import com.talvabex.server.LocalServer;
import com.talvabex.util.AppPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages as the device hands them to the messaging service, and the background service they start. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    private void push(String type, String fields) {
        String message = "{\"type\":\"" + type + "\",\"title\":\"T " + type + "\",\"message\":\"M\",\"notificationId\":7" + fields + "}";
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** The intent a tap on the notification opens. */
    private static Intent tapped(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void eachPushKindBecomesANotificationThatOpensItsScreen() {
        String[][] kinds = {
                {"CallFeedback", ",\"walkinIdCsv\":\"5001\"", "HomeActivity", "intent_open_interview_feedback"},
                {"FeedbackAlert", ",\"walkinIdCsv\":\"5001\"", "HomeActivity", "intent_open_feedback_dialog"},
                {"link", ",\"url\":\"http://content.example/tips/resume\"", "SkillMapJobWebView", null},
                {"link", ",\"videoId\":\"v1\"", "SkillVideos", null},
                {"OpenAlert", "", "SplashScreen", null},
                {"test", ",\"testId\":\"702\"", "HomeActivity", "intent_open_test"},
                {"content", ",\"cid\":1", "SkillMapJobWebView", null},
                {"bundleQuiz", ",\"quizid\":\"6101\",\"skillCategoryId\":\"61\"", "QuestionAnswerPersonality", null},
                {"searchScreen", "", "HomeActivity", "search_screen"},
                {"skillScreen", "", "HomeActivity", "my_skill"},
                {"skillCategory", ",\"skillCategoryId\":\"3\"", "AdaptiveQuestionAnswers", null},
                {"videoResumeAlert", "", "HomeActivity", "video_app"},
                {"reportCard", ",\"categoryIds\":\"1,2\"", "HomeActivity", "my_report_card"},
                {"leaderboard", ",\"categoryId\":\"2\"", "UsersRating", null},
                {"infoAlert", "", "HomeActivity", "notification_screen"},
        };
        for (String[] kind : kinds) {
            push(kind[0], kind[1]);
            Notification shown = notifications.getNotification(1010);
            assertEquals("T " + kind[0], shown.extras.getString(Notification.EXTRA_TITLE));
            Intent opens = tapped(shown);
            assertEquals(kind[0], "com.talvabex.activities." + kind[2], opens.getComponent().getClassName());
            assertEquals(kind[0], kind[3], opens.getStringExtra("intent_screen_name_to_open_from_main"));
        }

        push("UpdateAlert", "");
        Intent store = shadowOf(notifications.getNotification(1011).contentIntent).getSavedIntent();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString()); // no store app here

        int shownBefore = notifications.size();
        push("silent", "");
        Intent untyped = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "{\"title\":\"T\"}");
        Robolectric.buildService(MyFirebaseMessagingService.class, untyped).create().startCommand(0, 1); // dropped
        assertEquals(shownBefore, notifications.size());
    }

    @Test
    public void walkinAlertStoresTheJobDetailsTheBackgroundServiceFetched() {
        push("WalkinAlert", ",\"walkinIdCsv\":\"5001,5002\",\"imageURL\":\"http://127.0.0.1:18080/no_image.png\"");
        Intent opens = tapped(notifications.getNotification(0));
        assertEquals("5001,5002", opens.getStringExtra("intent_jobs_ids"));
        assertEquals("open_suggested_jobs", opens.getStringExtra("intent_screen_name_to_open_from_main"));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GetDataInBackgroundService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GetDataInBackgroundService.class, started).create().startCommand(0, 1);
        PrefetchDbHelper details = new PrefetchDbHelper(app);
        TestUtil.await(() -> !details.getWalkInDetail(5002).isEmpty()
                && !AppPreferences.getLatestWalkInIdData(app).isEmpty());
        assertTrue(details.getWalkInDetail(5001).contains("Java Developer"));
        assertEquals("5001,5002", AppPreferences.getLatestWalkInId(app));
        assertTrue(details.getPendingWalkInIds().isEmpty());
    }

    @Test
    public void newPushTokenIsRegisteredThroughTheRequestQueue() {
        AppPreferences.setUid(app, "5");
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t")).create().startCommand(0, 1);
        TestUtil.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent queued = shadowOf(app).getNextStartedService();
        assertTrue(queued.getStringExtra("intent_requested_api_send_data").contains(AppPreferences.getFcmKey(app)));
        Robolectric.buildService(GetDataInBackgroundService.class, queued).create().startCommand(0, 1);
        SQLiteDatabase db = app.openOrCreateDatabase("callingDetails.db", 0, null);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "TABLE_REQUEST_DETAILS"));
        TestUtil.await(() -> DatabaseUtils.queryNumEntries(db, "TABLE_REQUEST_DETAILS") == 0);
    }

    @Test
    public void appIndexingRequestPutsTheScreenInTheIndex() {
        Intent intent = new Intent(app, GetDataInBackgroundService.class).putExtra("intent_app_indexing", true)
                .putExtra("intent_app_indexing_title", "Java jobs").putExtra("intent_app_indexing_deep_url", "http://app.example/a/java");
        Robolectric.buildService(GetDataInBackgroundService.class, intent).create().startCommand(0, 1);
        assertEquals("[Indexable{name=Java jobs, url=http://app.example/a/java}]",
                FirebaseAppIndex.getInstance().getIndexed().toString());
    }
}
