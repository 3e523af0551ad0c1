package com.talvabex.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.talvabex.database.localChatDatabase.ChatContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatProviderTest {

    @Test
    public void storesAndReturnsChatMessages() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("user_message", "hello");
        values.put("message_type", "text");
        resolver.insert(ChatContract.ChatColumns.contentUri, values);

        try (Cursor cursor = resolver.query(ChatContract.ChatColumns.contentUri,
                ChatContract.ChatColumns.projection, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("hello", cursor.getString(cursor.getColumnIndex("user_message")));
        }
    }
}
