package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.TestUtil;
import com.talvabex.server.LocalServer;
import com.talvabex.services.ChatMessageService;
import com.talvabex.util.AppPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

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
    public void theBotAnswersWithCardsOfTheJobsNamedThatOpenTheJobDetailOrSaysNoneMatch() {
        AppPreferences.setUid(app, "5");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("any java jobs?");
        chat.findViewById(R.id.chat_send).performClick();
        ListView list = chat.findViewById(R.id.chat_list);
        assertEquals("any java jobs?", list.getAdapter().getItem(0));

        // The chat service pushes the message to the chat database; the bot of the server replacement answers with
        // a text and the cards of the jobs named, which the service stores in the chat provider the list shows
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(ChatMessageService.class.getName(), send.getComponent().getClassName());
        ServiceController<ChatMessageService> service = Robolectric.buildService(ChatMessageService.class, send).create().startCommand(0, 1);
        TestUtil.await(() -> list.getAdapter().getCount() == 5);
        assertEquals("Jobs that match \"any java jobs?\":", list.getAdapter().getItem(1));
        assertEquals("Android Developer Intern\n\nAppNest Labs", list.getAdapter().getItem(3));
        assertEquals("Java Developer\n\nInfotech Solutions Pvt Ltd", list.getAdapter().getItem(4));

        // A message naming no job gets the "none" text, with the skills as quick replies
        ((EditText) chat.findViewById(R.id.chat_input)).setText("any python jobs?");
        chat.findViewById(R.id.chat_send).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        TestUtil.await(() -> list.getAdapter().getCount() == 8);
        assertEquals("No jobs match \"any python jobs?\". Try a skill:", list.getAdapter().getItem(6));
        assertEquals("[Java, English, Aptitude, Sales, Accounting]", list.getAdapter().getItem(7));

        shadowOf(list).performItemClick(4);
        Intent job = shadowOf(chat).getNextStartedActivity();
        assertEquals(JobDetailHostActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("10005001", job.getStringExtra("job_id"));

        // The job detail screen shows that job from the server
        JobDetailHostActivity detail = Robolectric.buildActivity(JobDetailHostActivity.class, job).setup().get();
        TestUtil.await(() -> "Java Developer".equals(((TextView) detail.findViewById(R.id.walkindata)).getText().toString()));
        assertEquals("9,00,000 - 14,00,000 P.A.", ((TextView) detail.findViewById(R.id.txt_salary)).getText().toString());
    }
}
