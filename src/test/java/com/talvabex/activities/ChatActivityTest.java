package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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

import java.util.ArrayList;
import java.util.List;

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

    /** The posts under the user's chat as key=msg, read the way the app reads them. */
    private static List<String> posts(DatabaseReference chat) {
        List<String> keys = new ArrayList<>();
        chat.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot post : snapshot.getChildren()) {
                    keys.add(post.getKey() + "=" + post.child("msg").getValue());
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestUtil.await(() -> true);
        return keys;
    }

    @Test
    public void replySentThenBotMessagesStoredAndShownAndAJobCardOpensTheJobDetail() {
        AppPreferences.setUid(app, "5");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("any jobs?");
        chat.findViewById(R.id.chat_send).performClick();
        ListView list = chat.findViewById(R.id.chat_list);
        assertEquals("any jobs?", list.getAdapter().getItem(0));

        // The chat service pushes the reply to the chat database
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(ChatMessageService.class.getName(), send.getComponent().getClassName());
        Robolectric.buildService(ChatMessageService.class, send).create().startCommand(0, 1);
        DatabaseReference userChat = FirebaseDatabase.getInstance().getReference("prod/chatBot/user/5-07101997/androidbot/chat");
        List<String> sent = posts(userChat);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).endsWith("=any jobs?"));
        String post = sent.get(0).replace("=any jobs?", "");

        // The bot's answer arrives under the post: a text and a job card, stored and shown at once
        userChat.child(post).child("reply").setValue("[{\"text\":\"Here is one\"},{\"attachment\":{\"payload\":{\"elements\":"
                + "[{\"title\":\"Java Developer\",\"subtitle\":\"Infotech\",\"buttons\":[{\"url\":\"http://jobs.example/j/10005001\"}]}]}}}]");
        TestUtil.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("Here is one", list.getAdapter().getItem(1));
        assertEquals("Java Developer\n\nInfotech", list.getAdapter().getItem(2));

        shadowOf(list).performItemClick(2);
        Intent job = shadowOf(chat).getNextStartedActivity();
        assertEquals(JobDetailHostActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("10005001", job.getStringExtra("job_id"));

        // The job detail screen shows that job from the server
        JobDetailHostActivity detail = Robolectric.buildActivity(JobDetailHostActivity.class, job).setup().get();
        TestUtil.await(() -> "Java Developer".equals(((TextView) detail.findViewById(R.id.walkindata)).getText().toString()));
        assertEquals("9,00,000 - 14,00,000 P.A.", ((TextView) detail.findViewById(R.id.txt_salary)).getText().toString());
    }
}
