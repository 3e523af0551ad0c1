package com.talvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvabex.R;
import com.talvabex.TestUtil;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.SkillMapWebContent;
import com.talvabex.database.PrefetchDatabase;
import com.talvabex.model.NotificationItem;
import com.talvabex.server.LocalServer;
import com.talvabex.util.AppPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void alertsFromTheServerAreListedAndAContentAlertShowsItsHtml() {
        AppPreferences.setUid(app, "5");
        AppPreferences.setIsRegistered(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.home_nav_bottom)).setSelectedItemId(R.id.action_home_feed);
        TestUtil.await(() -> home.findViewById(R.id.mLstNotification) != null);
        ListView list = home.findViewById(R.id.mLstNotification);
        TestUtil.await(() -> list.getAdapter().getCount() == 10);

        int position = 0;
        while (!((NotificationItem) list.getAdapter().getItem(position)).getType().equals("content")) {
            position++;
        }
        NotificationItem content = (NotificationItem) list.getAdapter().getItem(position);
        assertEquals("Classes and objects in Java", content.getTitle());
        shadowOf(home).clearNextStartedActivities();
        shadowOf(list).performItemClick(position);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SkillMapWebContent.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("intent_sub_skill_content_id", 0));
        assertEquals(0, content.getUnRead());
        assertEquals(10, AppPreferences.getLastNotificationId(app));

        // the content's detail, prefetched by the feed, is the HTML that the content screen shows
        TestUtil.await(() -> !new PrefetchDatabase(app).getDetailData("1").isEmpty());
        SkillMapWebContent screen = Robolectric.buildActivity(SkillMapWebContent.class, opened).setup().get();
        String shown = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.startsWith("<html>") && shown.contains("<b>class</b>"));
    }
}
