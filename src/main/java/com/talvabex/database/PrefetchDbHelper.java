/*
 * Keeps a local SQLite cache, walkInData.db, of walk-in details keyed by walk-in id, with a flag
 * that says whether the detail text has arrived yet. Rows are added by insertDetail or
 * insertDetailIfSpace, filled in later by updateDetail, listed by getPendingWalkInIds while still
 * flagged 0, read by getWalkInDetail and wiped by clearDetails. Each data method opens the
 * database itself and closes both it and the helper before returning, so no connection is held
 * between calls and callers need no open/close order. Several methods append a timestamped line to
 * a log file through writeLog when the preferences enable logging.
 */
package com.talvabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvabex.config.CommonUtils;
import com.talvabex.util.AppPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLDataException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PrefetchDbHelper extends SQLiteOpenHelper {
    /**
     * Used only by writeLog; a null context turns logging off.
     */
    private Context context;

    public PrefetchDbHelper(Context context) {
        // Database version 1; raising this number makes the framework call onUpgrade, which
        // discards every stored row.
        super(context, "walkInData.db", null, 1);
        this.context = context;
    }

    ///This method will give detail for walkIn
    public synchronized String getWalkInDetail(int walkInId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is concatenated as a quoted literal; SQLite's INTEGER affinity on WALK_IN_ID
        // turns '12' into 12, so it still matches the stored key.
        Cursor cursor = db.rawQuery("SELECT  * FROM PREFETCH_WALK_IN_DETAIL_DATA"
                + " WHERE WALK_IN_ID = '" + walkInId + "'", null);
        // Returned unchanged when no row exists for the id.
        String details = CommonUtils.EMPTY;
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    // WALK_IN_ID is the primary key, so at most one row matches and only the first
                    // is read; a row inserted with a null detail yields null here.
                    details = cursor.getString(cursor.getColumnIndex("WALK_IN_DETAIL"));
                }
            }
        } finally {
            // Runs even if reading the cursor throws, closing the cursor before the database it
            // came from.
            cursor.close();
            db.close();
            this.close();
        }
        return details;
    }

    //This method will remove all old  prefetch  walkIn Information
    public synchronized void clearDetails() {
        writeLog("***** Delete walkin detail *****");
        SQLiteDatabase db = this.getReadableDatabase();
        // Removes every row, pending ones included, so getPendingWalkInIds returns an empty list
        // until new ids are inserted.
        db.execSQL("delete from PREFETCH_WALK_IN_DETAIL_DATA");
        db.close();
        this.close();
    }

    //This method will update walkinDetails
    public synchronized void updateDetail(int walkInId, String walkInDetail) {
        writeLog("***** Updating walk-in detail *****");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("WALK_IN_DETAIL", walkInDetail);
        // Filling in the detail also flips the flag to 1, which takes this id out of
        // getPendingWalkInIds; an id with no row updates nothing, since update never inserts.
        values.put("IS_DETAIL_AVAILABLE", 1);
        db.update("PREFETCH_WALK_IN_DETAIL_DATA", values,
                "WALK_IN_ID = ?", new String[]{String.valueOf(walkInId)});
        db.close(); // Closing database connection
        this.close();
    }

    //This method will insert walkin detail information
    public synchronized void insertDetail(int walkInId, String walkInDetail, int isDetailAvailable)
            throws SQLDataException {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("WALK_IN_ID", walkInId);
            contentValues.put("WALK_IN_DETAIL", walkInDetail);
            contentValues.put("IS_DETAIL_AVAILABLE", isDetailAvailable);
            // A second insert for an existing WALK_IN_ID breaks the primary key;
            // SQLiteDatabase.insert returns -1 for that rather than throwing, so the first row is
            // kept and updateDetail is the way to change it.
            database.insert("PREFETCH_WALK_IN_DETAIL_DATA", null, contentValues);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
            this.close();
        }
    }

    //This methods will give all those walkInIds whose detail is not yet available
    public synchronized ArrayList<Integer> getPendingWalkInIds() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Integer> pendingWalkInIdsList = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT  * FROM PREFETCH_WALK_IN_DETAIL_DATA"
                + " WHERE IS_DETAIL_AVAILABLE = '0'", null);
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    // Collects every matching row, e.g. rows for ids 3 and 8 flagged 0 and id 5
                    // flagged 1 give a list holding 3 and 8.
                    do {
                        int walkInId = cursor.getInt(cursor.getColumnIndex("WALK_IN_ID"));
                        pendingWalkInIdsList.add(walkInId);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return pendingWalkInIdsList;
    }

    public void writeLog(String message) {
        // Writes only when a context is held and AppPreferences.getLogsNeedToPrint returns true;
        // otherwise the call does nothing.
        if (context != null && AppPreferences.getLogsNeedToPrint(context.getApplicationContext())) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date date = new Date();
            String logDate = dateFormat.format(date);
            File logFile = new File("sdcard/logPrefetch.file");
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //BufferedWriter for performance, true to set append to file flag
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                buf.append(message + "   Time   " + logDate);
                buf.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    //This methods will insert only if the table holds at most 25 rows
    public synchronized void insertDetailIfSpace(int walkInId, String walkInDetail, int isDetailAvailable)
            throws SQLDataException {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        // The count is taken inside the same transaction as the insert, so both see the same table
        // state.
        long noOfRows = DatabaseUtils.queryNumEntries(database, "PREFETCH_WALK_IN_DETAIL_DATA");
        // The check is on rows before inserting: with 25 rows stored the insert still runs,
        // leaving 26, while with 26 or more the new row is dropped and only logged.
        if (noOfRows <= 25) {
            writeLog("****** Old Data is less than 25 , So we are saving this data *****");
            ContentValues contentValues = new ContentValues();
            contentValues.put("WALK_IN_ID", walkInId);
            contentValues.put("WALK_IN_DETAIL", walkInDetail);
            contentValues.put("IS_DETAIL_AVAILABLE", isDetailAvailable);
            database.insert("PREFETCH_WALK_IN_DETAIL_DATA", null, contentValues);
        } else {
            writeLog("***** Old Data is greater than 25 , So we are not saving this data *****");
        }
        // Committed in both branches, so a full table ends the call normally with nothing
        // inserted.
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        this.close();
    }

    //This method will create tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // STRING is not a type name SQLite recognises, so WALK_IN_DETAIL gets NUMERIC affinity and
        // a detail that is a plain number, such as 42, is stored as an integer.
        String CREATE_PREFETCH_WALK_IN_DETAIL_DATA = "CREATE TABLE PREFETCH_WALK_IN_DETAIL_DATA ( "
                + "WALK_IN_ID INTEGER PRIMARY KEY, "
                + "WALK_IN_DETAIL STRING, "
                + "IS_DETAIL_AVAILABLE INTEGER"
                + ")";
        db.execSQL(CREATE_PREFETCH_WALK_IN_DETAIL_DATA);

    }

    //This method will update tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table with all cached rows and recreates it empty; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS PREFETCH_WALK_IN_DETAIL_DATA");
        this.onCreate(db);
    }
}
