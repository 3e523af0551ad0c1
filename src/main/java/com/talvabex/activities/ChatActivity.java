package com.talvabex.activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talvabex.R;
import com.talvabex.database.localChatDatabase.ChatContract.ChatColumns;
import com.talvabex.services.ChatMessageService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The chat with the bot: shows the messages the chat provider holds and sends the user's reply
 * through ChatMessageService. A job card opens the job's detail.
 */
public class ChatActivity extends AppCompatActivity {

    private static boolean showing;
    private final ArrayList<String> texts = new ArrayList<>();
    private final ArrayList<String> types = new ArrayList<>();
    private final ArrayList<String> jobIds = new ArrayList<>();
    private final ArrayList<Boolean> fromUser = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText chatInput;
    private View inputLayout;

    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            inputLayout.setVisibility(intent.getBooleanExtra("keyboardStatus", true) ? View.VISIBLE : View.GONE);
            loadMessages();
        }
    };

    /** Whether the chat is on screen: the service then refreshes it instead of notifying. */
    public static boolean isShowing() {
        return showing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ListView chatList = findViewById(R.id.chat_list);
        chatInput = findViewById(R.id.chat_input);
        inputLayout = findViewById(R.id.chat_input_layout);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setGravity(fromUser.get(position) ? Gravity.END : Gravity.START);
                return row;
            }
        };
        chatList.setAdapter(adapter);
        chatList.setOnItemClickListener((parent, view, position, id) -> openMessage(position));
        findViewById(R.id.chat_send).setOnClickListener(v -> {
            String text = chatInput.getText().toString().trim();
            if (!text.isEmpty()) {
                chatInput.setText("");
                sendMessage(text);
            }
        });
        loadMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showing = true;
        IntentFilter filter = new IntentFilter("Chat action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chatReceiver, filter);
        }
        loadMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        showing = false;
        unregisterReceiver(chatReceiver);
    }

    private void loadMessages() {
        texts.clear();
        types.clear();
        jobIds.clear();
        fromUser.clear();
        try (Cursor cursor = getContentResolver().query(ChatColumns.contentUri, ChatColumns.projection, null, null, BaseColumns._ID)) {
            while (cursor != null && cursor.moveToNext()) {
                String userMessage = cursor.getString(cursor.getColumnIndexOrThrow("user_message"));
                String received = cursor.getString(cursor.getColumnIndexOrThrow("received_message"));
                String type = cursor.getString(cursor.getColumnIndexOrThrow("message_type"));
                if ("FEED_CARD".equals(type) && received != null) {
                    received = received.split(",")[0];
                }
                texts.add(userMessage != null ? userMessage : received);
                types.add(type);
                jobIds.add(cursor.getString(cursor.getColumnIndexOrThrow("job_url")));
                fromUser.add(userMessage != null);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void openMessage(int position) {
        if ("CARD".equals(types.get(position)) && !TextUtils.isEmpty(jobIds.get(position))) {
            Intent intent = new Intent(this, JobDetailHostActivity.class);
            intent.putExtra("job_id", jobIds.get(position));
            startActivity(intent);
        } else if ("TEXT_ARRAY".equals(types.get(position))) {
            String titles = texts.get(position);
            final String[] replies = titles.substring(1, titles.length() - 1).split(", ");
            new AlertDialog.Builder(this).setItems(replies, (dialog, which) -> sendMessage(replies[which])).show();
        }
    }

    private void sendMessage(String text) {
        ContentValues values = new ContentValues();
        values.put("user_message", text);
        values.put("user_timestamp", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        values.put("message_type", "TEXT");
        values.put("is_shown", 1);
        getContentResolver().insert(ChatColumns.contentUri, values);
        Intent intent = new Intent(this, ChatMessageService.class);
        intent.putExtra("MESSAGE EXTRA", text);
        startService(intent);
        loadMessages();
    }
}
