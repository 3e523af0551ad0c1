/*
 * Exposes chatTable through a content provider. A URI matcher sorts each request into the whole
 * table or one row by numeric id, and single-row requests are narrowed with an _id clause before
 * SQLite is called. Inserts, and updates or deletes that touch rows, notify observers of the
 * request URI, and query cursors watch that URI so they see those changes. Any other URI throws
 * UnsupportedOperationException.
 */
package com.talvabex.database.localChatDatabase;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public class ChatProvider extends ContentProvider {
    /**
     * Matcher codes; any distinct ints work as long as the switches below use the same ones.
     */
    private static final int code_chatitem = 148 ;
    private static final int code_chatitem_id = 149 ;
    private static final UriMatcher uriMatcher = buildUriMatcher();
    private ChatDbHelper dbHelper;

    private static UriMatcher buildUriMatcher(){
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI ("com.talvabex", "chat", code_chatitem);
        // # matches only a numeric segment, so chat/12 addresses one row, while chat/abc matches
        // nothing and throws.
        matcher.addURI ("com.talvabex", "chat/#", code_chatitem_id);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database itself is opened on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new ChatDbHelper( getContext() );
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The table URI gets a directory type and a single-row URI gets an item type.
        switch (uriMatcher.match( uri )){
            case code_chatitem:
                return "vnd.android.cursor.dir/com.talvabex/chat";
            case code_chatitem_id:
                return "vnd.android.cursor.item/com.talvabex/chat";
        }
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final long id;
        Uri result;
        switch(uriMatcher.match( uri )){
            case code_chatitem:
                // Inserts are accepted only on the table URI. db.insert returns -1 on failure,
                // which becomes an SQLException; otherwise the new row's URI, chat/<id>, is
                // returned.
                id = db.insert("chatTable", null, values);
                if(id > 0) {
                    result = ChatContract.ChatColumns.contentUriForId( id );
                }
                else{
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        if(getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Cursor cursor;
        switch(uriMatcher.match( uri )){
            case code_chatitem_id:
                // Example: chat/7 with selection message_type = ? and args {TEXT} becomes
                // (message_type = ?) AND (_id = ?) with args {TEXT, 7}; with a null selection it
                // is just _id = ?.
                selection = DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + " = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                // falls through to the whole table's case, narrowed to the uri's row
            case code_chatitem:
                cursor = dbHelper.getReadableDatabase().query("chatTable", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        if(getContext() != null) {
            // The cursor is tied to the request URI, so notifyChange on that URI from the write
            // methods refreshes it.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int rows;
        switch(uriMatcher.match( uri )){
            case code_chatitem_id:
                selection = DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + " = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                // falls through to the whole table's case, narrowed to the uri's row
            case code_chatitem:
                rows = db.update("chatTable", values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Observers are notified only when at least one row changed.
        if(rows != 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public int delete (Uri uri, String selection, String[] selectionArgs){
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int rows;
        if(selection == null){
            // A selection of 1 matches every row and makes SQLite report the deleted count. For a
            // single-row URI it becomes (1) AND (_id = ?), which still deletes just that row.
            selection = "1";
        }
        switch(uriMatcher.match( uri )){
            case code_chatitem_id:
                selection = DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + " = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                // falls through to the whole table's case, narrowed to the uri's row
            case code_chatitem:
                rows = db.delete("chatTable", selection , selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        if(rows != 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        // The deleted row count is logged on every call, zero included.
        Log.d (ChatProvider.class.getSimpleName(), "DELETED ROWS ARE "+rows);
        return rows;
    }
}
