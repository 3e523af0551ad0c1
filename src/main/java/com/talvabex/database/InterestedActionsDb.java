/*
 * Keeps a local record, per walk-in id, of the user's interest action and of the action still to
 * be reported to the server, plus a separate bookmark table with its own sync flag. WALK_IN_ID is
 * the primary key of both tables, so writers first look the row up and then either insert it or
 * update it. getUnsyncedAction and getUnsyncedBookmarkId each return one row whose flag marks it
 * as unsent, and setReflectedFlag and setBookmarkSynced change those flags. Every public method is
 * synchronized on this helper and opens and closes the database itself, so no connection is held
 * between calls.
 */
package com.talvabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.model.JobAction;
import com.talvabex.model.JobDetail;

import java.sql.SQLDataException;

public class InterestedActionsDb extends SQLiteOpenHelper {


	/**
	 * Value stored in ACTION_CHANGE_REFLECTED_TO_SERVER for rows that getUnsyncedAction must skip;
	 * pendingFlag (0) marks the rows it may return.
	 */
	int reflectedFlag = 1;
	int pendingFlag = 0;
	
	public InterestedActionsDb(Context context) {
		// Schema version 1. onUpgrade does nothing, so raising this number would change no table.
		super(context, "userActionsInterested.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// WALK_IN_ID is an INTEGER PRIMARY KEY, so SQLite rejects a second insert for the same id
		// instead of adding a row. ACTION_TYPE holds the locally chosen action, and
		// ACTION_TYPE_SEND holds the action to report.
		String create = "CREATE TABLE USER_ACTIONS_INTERESTED ( "
				+ "WALK_IN_ID INTEGER PRIMARY KEY, "		
				+ "PAYLOAD_DATA STRING, "
				+ "REQUEST_API STRING, "
				+ "ACTION_TYPE STRING, "
				+ "ACTION_TYPE_SEND STRING, "
				+ "ACTION_CHANGE_REFLECTED_TO_SERVER INTEGER"
				+ ")";		
		
		db.execSQL(create);
		
		// Bookmark state per walk-in id. getUnsyncedBookmarkId compares IS_SYNCED with
		// AppUtils.levelNone to find the rows still to upload.
		create = "CREATE TABLE TABLE_BOOKMARKED ( "
				+ "WALK_IN_ID INTEGER PRIMARY KEY, "		
				+ "JOB_BOOKMARKED_STATUS INTEGER, "
				+ "IS_SYNCED INTEGER" 
				+ ")";		
		
		db.execSQL(create);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	
	/**
	 * Inserting new data in database
	 * */
	public synchronized void saveAction(int parentWalkInId, String payloadData, String requestApi,
			String actionTypeToSend) throws SQLDataException {
		
		// The lookup picks one of three paths: null means there is no row for this id (insert), an
		// empty value means the row exists but has no send type (update), and any other value is
		// kept as it is.
		String actionTypeAlreadyStored = findSendType(parentWalkInId);
		
		if(actionTypeAlreadyStored == null)
		{
			// There is no previous data associated with this walk-in id
			
			SQLiteDatabase db = this.getWritableDatabase();	
			db.beginTransaction();
	
			ContentValues values = new ContentValues();	
			
			values.put("WALK_IN_ID", parentWalkInId);
			values.put("PAYLOAD_DATA", payloadData);
			values.put("REQUEST_API", requestApi);
			values.put("ACTION_TYPE", CommonUtils.EMPTY);
			values.put("ACTION_TYPE_SEND", actionTypeToSend);
			// Rows inserted on this path start with reflectedFlag (1), so getUnsyncedAction skips
			// them until setSendType or setReflectedFlag puts pendingFlag (0) back.
			values.put("ACTION_CHANGE_REFLECTED_TO_SERVER", reflectedFlag);
			
			db.insert("USER_ACTIONS_INTERESTED", null, values);
					    	    		  
	    	db.setTransactionSuccessful();
	    	db.endTransaction();
	    	   
	    	db.close();
		}
		else
		{
			// There is already stored some type
			
			if(!actionTypeAlreadyStored.isEmpty())
			{
				// To not send once again where there is already send type available
				return;
			}
			else
			{
				// Only update send type
				SQLiteDatabase db = this.getWritableDatabase();	
				
				ContentValues values = new ContentValues();	
				
				values.put("ACTION_TYPE_SEND", actionTypeToSend);
		    	values.put("ACTION_CHANGE_REFLECTED_TO_SERVER", reflectedFlag);
		    	
		    	// Only the send type and the flag change here. The payloadData and requestApi
		    	// passed in are ignored, and the row keeps the values from its first insert.
		    	db.update("USER_ACTIONS_INTERESTED", 
		    			values, 
		    			"WALK_IN_ID = ?", 
		    			new String[] { String.valueOf(parentWalkInId) });
		    	
		    	db.close();
			}			
		}
		
		// Reached by both the insert and the update branch. The early return for an already stored
		// send type skips it.
		close();
		
	}
	
	
	
	/**
	 * save action if it is really fresh
	 * */
	public synchronized void saveActionIfNew(int parentWalkInId, String payloadData, String requestApi,
			String actionType) throws SQLDataException {
		
		// Keyed on ACTION_TYPE rather than the send type. Null inserts a new pending row, an empty
		// stored action is filled in, and a non-empty one is left alone, so the first recorded
		// action wins.
		String actionTypeAlreadyStored = getActionType(parentWalkInId);
		
		if(actionTypeAlreadyStored == null)
		{
			// There is no previous data associated with this walk-in id
			
			SQLiteDatabase db = this.getWritableDatabase();	
			db.beginTransaction();
	
			ContentValues values = new ContentValues();	
			
			values.put("WALK_IN_ID", parentWalkInId);
			values.put("PAYLOAD_DATA", payloadData);
			values.put("REQUEST_API", requestApi);
			values.put("ACTION_TYPE", actionType);
			values.put("ACTION_TYPE_SEND", CommonUtils.EMPTY);
			// The row starts pending but with no send type. getUnsyncedAction also needs a
			// non-empty ACTION_TYPE_SEND, so it returns this row only after a send type is stored
			// while the flag is 0.
			values.put("ACTION_CHANGE_REFLECTED_TO_SERVER", pendingFlag);
			
			db.insert("USER_ACTIONS_INTERESTED", null, values);
					    	    		  
	    	db.setTransactionSuccessful();
	    	db.endTransaction();
	    	   
	    	db.close();
	    	
	    	close();
		}
		else
		{
			// There is already stored some type
			
			if(actionTypeAlreadyStored.isEmpty())
			{
				// updateActionType opens and closes its own connection; the connection used for
				// the lookup was already closed inside getActionType.
				updateActionType(actionType, parentWalkInId);
			}	
		}
	}
	
	
	/**
	 * find the current user save status from database
	 * */
	public synchronized boolean isBookmarked(int parentWalkInId)
	{		
		// The result is true whenever any row exists for the id, whatever JOB_BOOKMARKED_STATUS
		// holds. saveBookmark relies on this to choose between update and insert.
		boolean saved = false;
		
	    // The id is quoted as text, but WALK_IN_ID has integer affinity, so SQLite converts '42'
	    // to 42 before comparing and the row still matches.
	    String selectQuery = "SELECT  * FROM TABLE_BOOKMARKED WHERE WALK_IN_ID = '" + parentWalkInId + "'";
	 
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    
	    try{
	    	if(cursor.getCount() == 0)
				return false;
			
			cursor.moveToFirst();
			
	        if (cursor.getCount() > 0) 
	        {
	        	saved = true;
	        }
	    }
	    finally{
	    	// The finally block also runs on the early return above, so the cursor and both closes
	    	// happen on every path.
	    	cursor.close();	 
	    	db.close();
	    	close();
	    }
		return saved;
	}
	
	/**
	 * find the current bookmark for a job
	 * */
	public synchronized int getBookmarkStatus(int parentWalkInId)
	{		
	    String selectQuery = "SELECT  * FROM TABLE_BOOKMARKED WHERE WALK_IN_ID = '" + parentWalkInId + "'";
	 
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    
	    try{
		    // A missing row yields AppUtils.levelZero, so callers cannot tell "no row" from a
		    // stored status equal to that value.
		    if(cursor.getCount() == 0)
				return AppUtils.levelZero;
			
			cursor.moveToFirst();
			
	        if (cursor.getCount() > 0) 
	        {
	        	return cursor.getInt(cursor.getColumnIndex("JOB_BOOKMARKED_STATUS"));
	        }
	    }
	    finally{
	    	cursor.close();	 
	    	db.close();
	    	close();
	    }
		return AppUtils.levelZero;
	}
	/**
	 * find the current user action for a job
	 * */
	public synchronized String getActionType(int parentWalkInId)
	{		
	    String selectQuery = "SELECT  * FROM USER_ACTIONS_INTERESTED WHERE WALK_IN_ID = '" + parentWalkInId + "'";
	 
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    
	    try{
		    // Null signals that no row exists; saveActionIfNew reads it as the cue to insert.
		    if(cursor.getCount() == 0)
				return null;
			
			cursor.moveToFirst();
			
	        if (cursor.getCount() > 0) 
	        {
	        	return cursor.getString(cursor.getColumnIndex("ACTION_TYPE"));
	        }
	    }catch(CursorIndexOutOfBoundsException exception){
	    	return null;
	    }
	    finally{
	    	cursor.close();	 
	    	db.close();
	    	close();
	    }
		return null;
	}
	
	/**
	 * find the user action to be sent for a job
	 * */
	public synchronized String getSendType(int parentWalkInId)
	{		
	    String selectQuery = "SELECT  * FROM USER_ACTIONS_INTERESTED WHERE WALK_IN_ID = '" + parentWalkInId + "'";
	 
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    
	    try{
			if(cursor.getCount() == 0)
				return null;
			
			cursor.moveToFirst();
			
	        if (cursor.getCount() > 0) 
	        {
	        	return cursor.getString(cursor.getColumnIndex("ACTION_TYPE_SEND"));
	        }
	    }
	    finally{
	    	cursor.close();	 
	    	db.close();
	    	close();
	    }
		return null;
	}
	
	
	/**
	 * find the user action to be send for a walk-in
	 * */
	public synchronized String findSendType(int parentWalkInId)
	{		
	    // Runs the same query and reads the same column as getSendType. saveAction uses this
	    // method for its insert-or-update decision.
	    String selectQuery = "SELECT  * FROM USER_ACTIONS_INTERESTED WHERE WALK_IN_ID = '" + parentWalkInId + "'";
	 
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    
	    try{
			if(cursor.getCount() == 0)
				return null;
			
			cursor.moveToFirst();
			
	        if (cursor.getCount() > 0) 
	        {
	        	return cursor.getString(cursor.getColumnIndex("ACTION_TYPE_SEND"));
	        }
	    }
	    finally{
	    	cursor.close();	 
	    	db.close();
	    	close();
	    }
		return null;
	}
	
	/**
	 * Inserting new data in database
	 * 
	 * */
	public synchronized void insertBookmark(int parentWalkInId, int bookmarkStatus, int isSynced) throws SQLDataException {
		
		// No existence check is made here. For an id that already has a row, the primary key makes
		// SQLiteDatabase.insert return -1 and store nothing, which is why saveBookmark updates
		// existing rows instead.
		SQLiteDatabase db = this.getWritableDatabase();	
		db.beginTransaction();

		ContentValues values = new ContentValues();	
		
		values.put("WALK_IN_ID", parentWalkInId);
		values.put("JOB_BOOKMARKED_STATUS", bookmarkStatus);
		values.put("IS_SYNCED", isSynced);
		
		db.insert("TABLE_BOOKMARKED", null, values);
				    	    		  
    	db.setTransactionSuccessful();
    	db.endTransaction();
    	   
    	db.close();
		
    	close();
		
	}
	
	
	
	/**
	 * set the saved status for a job
	 * 
	 * */
	public synchronized void saveBookmark(int parentWalkInId, int bookmarkStatus, int isSynced) throws SQLDataException {
		
		// The choice depends only on whether a row exists. isBookmarked closes its connection
		// before this method opens a writable one.
		if(isBookmarked(parentWalkInId))
		{
			// update the existing row
			SQLiteDatabase db = this.getWritableDatabase();	
			
			ContentValues values = new ContentValues();	
	    	
			values.put("JOB_BOOKMARKED_STATUS", bookmarkStatus);
			values.put("IS_SYNCED", isSynced);
	    	db.update("TABLE_BOOKMARKED", 
	    			values, 
	    			"WALK_IN_ID = ?", 
	    			new String[] { String.valueOf(parentWalkInId) });
	    	
	        db.close();
	        close();
			   
		}
		else
		{
			// Inserting new data row
			insertBookmark(parentWalkInId, bookmarkStatus, isSynced);
		}   	    
	}
	
	
	/**
	 * update the sync flag of a bookmark
	 * */
	public synchronized void setBookmarkSynced(int parentWalkInId, int isSynced) {
		
		// Only IS_SYNCED changes. An id with no row matches nothing, and no data changes.
		SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	    		
    	values.put("IS_SYNCED", isSynced);
    	    		
    	db.update("TABLE_BOOKMARKED", 
    			values, 
    			"WALK_IN_ID = ?", 
    			new String[] { String.valueOf(parentWalkInId) });
    	
        db.close();
        close();
	}
	

	/**
	 * update the action type for a walk-in
	 * */
	private synchronized void updateActionType(String actionType, int parentWalkInId) {
		
		// Called from saveActionIfNew only after that method has seen an empty stored action, so
		// there it fills a blank rather than replacing a choice.
		SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	    		
    	values.put("ACTION_TYPE", actionType);
    	    		
    	db.update("USER_ACTIONS_INTERESTED", 
    			values, 
    			"WALK_IN_ID = ?", 
    			new String[] { String.valueOf(parentWalkInId) });
    	
        db.close();
        close();

	}

	
	/**
	 * update the action type for a walk-in
	 * */
	public synchronized void setActionTypeForWalkIn(int parentWalkInId, String actionType) {
		
		// Overwrites ACTION_TYPE unconditionally, unlike saveActionIfNew, which only fills an
		// empty value. The send type and the flag stay as they are.
		SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	    		
    	values.put("ACTION_TYPE", actionType);
    	    		
    	db.update("USER_ACTIONS_INTERESTED", 
    			values, 
    			"WALK_IN_ID = ?", 
    			new String[] { String.valueOf(parentWalkInId) });
    	
        db.close();
        close();
	}


	
	/**
	 * update the action type to be sent for a walk-in
	 * */
	public synchronized void setSendType(int parentWalkInId, String sendType) {
		
		SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	    		
    	values.put("ACTION_TYPE_SEND", sendType);
    	// Setting the flag to pendingFlag is what lets getUnsyncedAction return this row, provided
    	// sendType is not empty.
    	values.put("ACTION_CHANGE_REFLECTED_TO_SERVER", pendingFlag);
    	    		
    	db.update("USER_ACTIONS_INTERESTED", 
    			values, 
    			"WALK_IN_ID = ?", 
    			new String[] { String.valueOf(parentWalkInId) });
    	
        db.close();
        close();
	}
	
	/**
	 * update the server reflection flag for a walk-in
	 * */
	public synchronized void setReflectedFlag(int parentWalkInId, int value) {
		
		SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	    		
    	// A value of 1 (reflectedFlag) hides the row from getUnsyncedAction; 0 (pendingFlag) makes
    	// it eligible again.
    	values.put("ACTION_CHANGE_REFLECTED_TO_SERVER", value);
    	    		
    	db.update("USER_ACTIONS_INTERESTED", 
    			values, 
    			"WALK_IN_ID = ?", 
    			new String[] { String.valueOf(parentWalkInId) });
    	
        db.close();
        close();
	}

	
	/**
	 * Returns at most one action: the first row the query yields that is pending and has a send
	 * type, or null when no row qualifies.
	 */
	public synchronized JobAction getUnsyncedAction() {
		
		JobAction cachedValue = null;
		
	    // Both conditions must hold. For example, a row with flag 0 and an empty ACTION_TYPE_SEND
	    // is skipped.
	    String selectQuery = "SELECT  * FROM USER_ACTIONS_INTERESTED WHERE " + 
	    		"ACTION_CHANGE_REFLECTED_TO_SERVER = '" + pendingFlag +
	    		"' AND ACTION_TYPE_SEND" +
	    		" != ''";
	 
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    
	    try{
	    	if(cursor.getCount() == 0)
				return null;
			
			cursor.moveToFirst();
			
	        if (cursor.getCount() > 0) 
	        {
	        	String actionToSend = cursor.getString(cursor.getColumnIndex("ACTION_TYPE_SEND"));
	        	int walkInId = cursor.getInt(cursor.getColumnIndex("WALK_IN_ID"));
	        	
	        	cachedValue = new JobAction(actionToSend, walkInId);		
	        }
	    }
	    finally {
	    	cursor.close();
	    	db.close();
	    	close();
	    }
		
		return cachedValue;
	}

	
	
	public synchronized int countPendingActions() {
		
		// Counts rows whose send type is one of three JobDetail values without checking
		// ACTION_CHANGE_REFLECTED_TO_SERVER, so rows already marked reflected are still counted.
		String selectQuery = "SELECT  * FROM USER_ACTIONS_INTERESTED WHERE " + 
	    		"ACTION_TYPE_SEND = '" + JobDetail.APPLIED_JOB + "' OR "
	    		+ "ACTION_TYPE_SEND = '" + JobDetail.COMPLETED_JOB + "' OR "
	    		+ "ACTION_TYPE_SEND = '" + JobDetail.CALL_NOW + "'";
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		try{
		    // The count is read before the finally block closes the cursor.
		    return cursor.getCount();	
		}
		finally {
			cursor.close();
			db.close();
	    	close();
		}	   
	}
	
	
	
	
	
	public synchronized int getUnsyncedBookmarkId() {
		
	    // Only the first matching row's id is returned, so each call reports at most one unsynced
	    // bookmark.
	    String selectQuery = "SELECT  * FROM TABLE_BOOKMARKED WHERE " + 
	    		"IS_SYNCED = '" + AppUtils.levelNone +
	    		"'";
	 
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    
	    try{
	    	// AppUtils.defaultErrorCode signals that no bookmark is waiting; callers must tell it
	    	// apart from a real walk-in id.
	    	if(cursor.getCount() == 0)
				return AppUtils.defaultErrorCode;
			
			cursor.moveToFirst();
			
	        if (cursor.getCount() > 0) 
	        {
	        	int walkInId = cursor.getInt(cursor.getColumnIndex("WALK_IN_ID"));	        	
	        	return 	walkInId;		
	        }
	    }
	    finally {
	    	cursor.close();
	    	db.close();
	    	close();
	    }
		
		return AppUtils.defaultErrorCode;
	}
	
	
	
}
