/*
 * Names the chat content URI under the com.talvabex authority and the column list used to read
 * chat rows, with a helper that appends a row id to address one message.
 */
package com.talvabex.database.localChatDatabase;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class ChatContract
{
	static final Uri authorityUri = Uri.parse( "content://com.talvabex");

	public static final class ChatColumns implements BaseColumns
	{
		public final static Uri contentUri = authorityUri.buildUpon ().appendPath( "chat" ).build ();
		/**
		 * Uses the same column names as chatTable in ChatDbHelper.
		 */
		public final static String[] projection = new String[]{
				_ID,
				"user_message",
				"received_message",
				"user_timestamp",
				"received_timestamp",
				"message_type",
				"job_url",
				"is_shown",
				"optional_data",
				"payload_data"};

		public static Uri contentUriForId(long id){
			return ContentUris.withAppendedId( contentUri, id );
		}
	}

}
