package com.talvabex.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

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

    @Test
    public void aMessageIsReadChangedAndDeletedThroughTheUriThatInsertReturns() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("user_message", "first");
        resolver.insert(ChatContract.ChatColumns.contentUri, values);
        values.put("user_message", "second");
        Uri second = resolver.insert(ChatContract.ChatColumns.contentUri, values);

        values.put("user_message", "second, edited");
        assertEquals(1, resolver.update(second, values, null, null));
        try (Cursor cursor = resolver.query(second, ChatContract.ChatColumns.projection, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("second, edited", cursor.getString(cursor.getColumnIndex("user_message")));
        }
        assertEquals(1, resolver.delete(second, null, null));
        try (Cursor cursor = resolver.query(ChatContract.ChatColumns.contentUri, ChatContract.ChatColumns.projection, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }
}
