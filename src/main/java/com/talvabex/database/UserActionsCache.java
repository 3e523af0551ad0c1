/*
 * Buffers server responses in a local table. Consecutive non-attachment responses for the same
 * request API are joined into one JSON array row of up to 15 items, while each attachment response
 * starts a row of its own. cacheResponse chooses the target row and hands off to insertEntry for a
 * new array or to updateEntry for an append. getNextUnusedEntry returns one row at a time as a
 * ChatMessage; a non-zero markDataUsed value removes a row from both appending and reading, and
 * deleteEntry drops it. Database methods are synchronized and open and close the database on each
 * call, and writeLog can append progress lines to a file.
 */
package com.talvabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvabex.config.CommonUtils;
import com.talvabex.model.ChatMessage;
import com.talvabex.util.AppPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActionsCache extends SQLiteOpenHelper {

	
	
	// 2 minutes expiry time
	private long expiryDelayMillis = 60*2*1000;
	/**
	 * Kept for writeLog, which needs it to read the logging preference; with a null context
	 * nothing is logged.
	 */
	private Context context;
	
	public UserActionsCache(Context context) {
		// Version 2. A database created at version 1 gains IS_ATTACHMENT_DATA through onUpgrade,
		// while new installs get it from onCreate.
		super(context, "userActions.db", null, 2);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String create = "CREATE TABLE USER_ACTIONS ( "
				+ "ID_ INTEGER PRIMARY KEY AUTOINCREMENT, "		
				+ "PAYLOAD_DATA STRING, "
				+ "REQUEST_API STRING, "
				+ "EXPIRY_TIME INTEGER, "
				+ "TOTAL_ENTRIES INTEGER, "
				+ "DATA_GONE_FOR_ANOTHER_USE INTEGER, " 
				+ "IS_ATTACHMENT_DATA INTEGER"
				+ ")";
		
		db.execSQL(create);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Only version 1 needs a change. Its existing rows get 2, which getNextUnusedEntry reads
		// as "not an attachment".
		if(oldVersion == 1){
			String alterTable = "ALTER TABLE USER_ACTIONS" 
					+ " ADD COLUMN IS_ATTACHMENT_DATA INTEGER DEFAULT 2;";
			
			db.execSQL(alterTable);
		}
	}

	
	/**
	 * Caches the data into local db
	 * */
	public synchronized void cacheResponse(String response, String requestApi, boolean isAttachmentData) {
		
		String payloadData = CommonUtils.EMPTY;
		
		if(isAttachmentData){
			
			// The expiry is now plus 120000 ms; for example, a call at 1,000,000 ms stores
			// 1,120,000.
			Long expiryTime = System.currentTimeMillis() + expiryDelayMillis;
			try {
				JSONObject jsonObj = new JSONObject(response);
				// Attachment responses always start a new row flagged 1, without looking for an
				// open row first. A response that is not valid JSON is dropped after its stack
				// trace is printed.
				insertEntry(jsonObj, requestApi, expiryTime, 1); 
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{
			
			SQLiteDatabase db = this.getReadableDatabase();
			// Select a not yet full entry for this api
			String selectQuery = "SELECT  * FROM USER_ACTIONS" 
					+ " WHERE TOTAL_ENTRIES" 
					+ " < '15" 
					+ "' AND REQUEST_API" 
					+ " = ?" 
					+ " AND DATA_GONE_FOR_ANOTHER_USE = '0" 
					+ "'";
			
		    // '15' and '0' compare as numbers because both columns are INTEGER, so a row holding
		    // 14 items matches and one holding 15 does not. Only the first matching row is used.
		    Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(requestApi) });
		    
		    // There is no open row: the read connection is closed before insertEntry opens a
		    // writable one, and the response starts a new array flagged 2.
		    if(cursor.getCount() == 0)
		    {
		    	cursor.close();
		    	db.close();
		    	close();
		    	
		    	Long expiryTime = System.currentTimeMillis() + expiryDelayMillis;
		    	
		    	try {
					JSONObject jsonObj = new JSONObject(response);
					insertEntry(jsonObj, requestApi, expiryTime, 2); 
					writeLog("New Data that's why updating value to DB " + requestApi);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	return;
		    }
		    
		    
			cursor.moveToFirst();
			
			int entryId = 0;
			
		    if (cursor.getCount() > 0) 
		    {
		    	payloadData = cursor.getString(cursor.getColumnIndex("PAYLOAD_DATA"));
		    	entryId = cursor.getInt(cursor.getColumnIndex("ID_"));
		    	int totalEntries = cursor.getInt(cursor.getColumnIndex("TOTAL_ENTRIES"));
		    	
		    	cursor.close();
		    	db.close();
		    	close();
		    	
		    	// The payload and count are copied out before the cursor closes. A row with 14
		    	// items becomes 15 here and then no longer matches the query above, so the next
		    	// response opens a new row.
		    	updateEntry(entryId, payloadData, response, totalEntries);
		    	writeLog("Updating Value to DB " + requestApi);
		    	
		    }else{		    	
		    	cursor.close();
		    	db.close();
		    	close();
		    }	 
		}
	}

	/**
	 * Inserting new data in database
	 * */
	public synchronized void insertEntry(JSONObject entryData, String requestApi, long expiryTime, int isAttachment) {
		
		SQLiteDatabase db = this.getWritableDatabase();	
		db.beginTransaction();

		ContentValues values = new ContentValues();	
		
		// The response is wrapped in a one-element array, so updateEntry can later parse
		// PAYLOAD_DATA as a JSONArray and append to it.
		JSONArray dataArray = new JSONArray();		
		dataArray.put(entryData);
		
		values.put("PAYLOAD_DATA", dataArray.toString());
		values.put("REQUEST_API", requestApi);
		values.put("EXPIRY_TIME", expiryTime);
		values.put("TOTAL_ENTRIES", 1);
		values.put("IS_ATTACHMENT_DATA", isAttachment);
		values.put("DATA_GONE_FOR_ANOTHER_USE", 0);
		
		db.insert("USER_ACTIONS", null, values);
		
		db.setTransactionSuccessful();
    	db.endTransaction();
    	
    	db.close();
    	
    	close();
		
	}

	
	/**
	 * append new data to a cached entry
	 * */
	public synchronized void updateEntry(int id, String payloadData, String updatedData, int totalEntries) {
		
		SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	
    	try {
			// If either the new response or the stored payload fails to parse, nothing is written
			// and TOTAL_ENTRIES stays the same; the database is still closed below.
			JSONObject jsonObj = new JSONObject(updatedData);
			JSONArray dataArray = new JSONArray(payloadData);
			dataArray.put(jsonObj);
			
	    	values.put("PAYLOAD_DATA", dataArray.toString());
	    	values.put("TOTAL_ENTRIES", totalEntries + 1);
	    	
	    	db.update("USER_ACTIONS", 
	    			values, 
	    			"ID_ = ?", 
	    			new String[] { String.valueOf(id) });
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        db.close();
        close();

	}

	/**
	 * Any non-zero inUse hides the row from cacheResponse appends and from getNextUnusedEntry,
	 * since both require 0. Passing 0 makes the row eligible again.
	 */
	public synchronized void markDataUsed(int id, int inUse){
		
		SQLiteDatabase db = this.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	
    	values.put("DATA_GONE_FOR_ANOTHER_USE", inUse);
    	
    	db.update("USER_ACTIONS", 
    			values, 
    			"ID_ = ?", 
    			new String[] { String.valueOf(id) });
    		    	
        db.close();
        close();

	}
	
	/**
	 * Removes one cached row by ID_; an unknown id deletes nothing.
	 */
	public synchronized void deleteEntry(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		db.delete("USER_ACTIONS", "ID_ = ?",
				new String[] { String.valueOf(id) });
		
		db.close();
        close();
	}
	
	public synchronized ChatMessage getNextUnusedEntry() {
		
		ChatMessage cacheMessage = null;
		
		Long currentTime = System.currentTimeMillis();
		
        // Select entries that are filled or expired and not yet used
	    String selectQuery = "SELECT  * FROM USER_ACTIONS WHERE ( " + 
	    		"TOTAL_ENTRIES >= '1" +
	    		"' OR EXPIRY_TIME" +
	    		" < '" + currentTime + "' )  AND DATA_GONE_FOR_ANOTHER_USE = '" 
	    		+ "0'";
	    
	    // insertEntry sets TOTAL_ENTRIES to 1 and updateEntry only raises it, so every unused row
	    // meets the first condition whatever EXPIRY_TIME holds. The first row returned is the one
	    // delivered.
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    
	    try{
	    	if(cursor.getCount() == 0)
				return null;
			
			cursor.moveToFirst();
			
	        if (cursor.getCount() > 0) 
	        {
	        	String payloadData = cursor.getString(cursor.getColumnIndex("PAYLOAD_DATA"));
		    	int entryId = cursor.getInt(cursor.getColumnIndex("ID_"));
		    	String requestApi = cursor.getString(cursor.getColumnIndex("REQUEST_API"));
		    	int attachmentFlag = cursor.getInt(cursor.getColumnIndex("IS_ATTACHMENT_DATA"));
		    	boolean isAttachment = false;
		    	
		    	// Only 1 marks an attachment. A value of 2, stored by insertEntry or set by the
		    	// version-1 upgrade, maps to false.
		    	if(attachmentFlag == 1)
		    		isAttachment = true;
		    	
		    	cacheMessage = new ChatMessage(entryId, payloadData, requestApi, isAttachment);
		    		
					
	        }
	    }
	    finally {
	    	cursor.close();
	    	db.close();
	    	close();
	    }
		
		return cacheMessage;
	}
	
	public void writeLog(String data){
		
		// When enabled, each call appends one line: the text, then "   Time   ", then a timestamp
		// to the minute.
		if(context == null || !AppPreferences.getLogsNeedToPrint(context)) return;
		
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		   //get current date time with Date()
		String date = dateFormat.format(new Date());
		
		// A relative path, resolved against the process working directory. If createNewFile fails,
		// only a trace is printed, and the FileWriter below still tries to open the file.
		File logFile = new File("sdcard/logUserAction.file");
		
		if(!logFile.exists())
		{		
			try {
				logFile.createNewFile();
			} catch (IOException e) {				
				e.printStackTrace();
			}		
	    }
		
		FileWriter fw = null;
		
		try {
			fw = new FileWriter(logFile,true);
			BufferedWriter bufWriter = new BufferedWriter(fw);
			
			bufWriter.append(data + "   Time   " + date);
			bufWriter.newLine();
			bufWriter.close();
			
		} catch (IOException e) {			
			e.printStackTrace();
		} finally {
			// Closing fw here also covers the paths where the BufferedWriter was never created or
			// where append threw before its close.
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
	}
}
