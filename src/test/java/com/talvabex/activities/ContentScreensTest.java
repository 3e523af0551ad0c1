package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.talvabex.R;
import com.talvabex.TestUtil;
import com.talvabex.server.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    private static <T extends android.app.Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void contentListComesFromServerAndOpensAnItem() {
        ContentList screen = launch(ContentList.class, new Intent().putExtra("intent_sub_skill_category_id", 11));
        ListView list = screen.findViewById(R.id.mLstContent);
        TestUtil.await(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SkillMapWebContent.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("intent_sub_skill_content_id", 0));
    }

    @Test
    public void paragraphIsFetchedOnceThenServedFromCache() {
        Intent intent = new Intent().putExtra("intent_paragraph_id", 1);
        TextView text = launch(ParagraphScreen.class, intent).findViewById(R.id.mTxtPara);
        TestUtil.await(() -> text.getText().toString().startsWith("CityMart"));
        LocalServer.stop();
        try {
            TextView cached = launch(ParagraphScreen.class, intent).findViewById(R.id.mTxtPara);
            assertTrue(cached.getText().toString().startsWith("CityMart"));
        } finally {
            LocalServer.start();
        }
    }

    @Test
    public void webContentFetchesTheHtmlOfItsContent() {
        SkillMapWebContent screen = launch(SkillMapWebContent.class, new Intent().putExtra("intent_sub_skill_content_id", 2));
        WebView web = screen.findViewById(R.id.webview);
        TestUtil.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Collections"));
    }

    @Test
    public void videoScreenCuesItsVideo() {
        SkillVideos screen = launch(SkillVideos.class, new Intent().putExtra("intent_video_id", "vid42"));
        TestUtil.await(() -> "vid42".equals(((YouTubePlayerView) screen.findViewById(R.id.youtube_view)).getVideoId()));
    }

    @Test
    public void inviteIsSentBySmsToThePickedContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ActivityController<InviteFreeSms> controller = Robolectric.buildActivity(InviteFreeSms.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteFreeSms.class).putExtra("Page", "Walkin List")).setup();
        InviteFreeSms screen = controller.get();
        ListView list = screen.findViewById(R.id.invitelist);
        shadowOf(list).performItemClick(1);
        screen.findViewById(R.id.btnDone).performClick();
        TestUtil.await(() -> screen.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SMS sent Successfully"));
    }

    /** The phone's contacts, as the device's contacts provider answers them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Asha", "+919800000001"});
            cursor.addRow(new Object[]{2, "Ravi", "+919800000002"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
