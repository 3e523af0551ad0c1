/*
 * Opens localChat.db and creates its single chatTable, whose columns match ChatContract's
 * projection; message_type defaults to TEXT.
 */
package com.talvabex.database.localChatDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatDbHelper extends SQLiteOpenHelper {

    private static final String dbName = "localChat.db";
    private static final int dbVersion = 14;	// bump this with each change in schema


    ChatDbHelper( Context context) {
        super(context, dbName, null, dbVersion );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chatTable ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "user_message TEXT, " +
                        "received_message TEXT, " +
                        "user_timestamp TEXT, " +
                        "received_timestamp TEXT, " +
                        "message_type TEXT DEFAULT 'TEXT', "+
                        "job_url TEXT, " +
                        "is_shown INTEGER, "+
                        "optional_data TEXT, " +
                        "payload_data TEXT " +
                " );"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, including a bump of dbVersion, drops chatTable and recreates it
        // empty, so stored chat rows are lost.
        db.execSQL("DROP TABLE IF EXISTS chatTable");
        onCreate(db);
    }
}
