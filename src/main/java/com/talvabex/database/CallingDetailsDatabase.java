/*
 * Stores four SQLite tables for the app: call history rows keyed by employee number and walk-in, a
 * list of chosen cities, queued API requests waiting to be sent, and file records that map a URL
 * to a local path and a download status. Each data method opens the database through the
 * SQLiteOpenHelper, runs one query or write, and most of them then close both the connection and
 * the helper, so the next call opens a fresh connection. The data methods are synchronized on the
 * helper instance, so calls made through the same object run one at a time. onCreate builds the
 * current schema on a fresh install, and onUpgrade rebuilds it according to the installed version.
 */
package com.talvabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvabex.R;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.model.SelectableItem2;
import com.talvabex.model.RequestDetail;
import com.talvabex.model.WalkInRecord;

import java.sql.SQLDataException;
import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper, so the platform calls onCreate when no database file exists and
 * onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
public class CallingDetailsDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "callingDetails.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the installed version as
     * oldVersion; onUpgrade has branches for old versions 1 through 6.
     */
    private static final int DATABASE_VERSION = 7;

    // Table names
    private static final String TABLE_CALL_HISTORY_DATA = "TABLE_CALL_HISTORY_DATA";
    private static final String USER_CITIES = "USER_CITIES";
    private static final String TABLE_REQUEST_DETAILS = "TABLE_REQUEST_DETAILS";
    private static final String FILE_RECORDS = "FILE_RECORDS";

    private static final String TABLE_CALL_HISTORY_DATA_ID = "ID";
    private static final String TABLE_CALL_HISTORY_DATA_EMP_NUMBER = "EMP_NUMBER";
    private static final String TABLE_CALL_HISTORY_DATA_WALK_IN_ID = "WALK_IN_ID";
    private static final String TABLE_CALL_HISTORY_DATA_USER_ID = "USER_ID";
    private static final String TABLE_CALL_HISTORY_DATA_START_TIME = "START_TIME";
    private static final String TABLE_CALL_HISTORY_DATA_END_TIME = "END_TIME";
    private static final String TABLE_CALL_HISTORY_DATA_CREATION_AND_UPDATION_TIME = "CREATION_AND_UPDATION_TIME";
    private static final String TABLE_CALL_HISTORY_DATA_CALL_DURATION = "CALL_DURATION";
    private static final String TABLE_CALL_HISTORY_DATA_IS_FEEDBACK_DONE = "IS_FEEDBACK_DONE";

    private static final String USER_CITIES_ID = "city_id";
    private static final String SELECTED_ITEM_TYPE = "selected_item_type";
    private static final String CITY_NAME = "city_name";


    private static final String REQUEST_DETAIL_ID = "REQUEST_DETAIL_ID";
    private static final String REQUESTED_API = "REQUESTED_API";
    private static final String REQUESTED_API_SEND_DATA = "REQUESTED_API_SEND_DATA";
    private static final String REQUESTED_API_SEND_HEADER = "REQUESTED_API_SEND_HEADER";
    private static final String REQUESTED_API_TYPE = "REQUESTED_API_TYPE";
    private static final String REQUESTED_API_DATA_TYPE = "REQUESTED_API_DATA_TYPE";
    private static final String IS_REQUESTED_API_IN_PROGRESS = "IS_REQUESTED_API_IN_PROGRESS";

    private static final String FILE_URL = "file_url";
    private static final String FILE_LOCAL_PATH = "file_local_path";
    private static final String FILE_DOWNLOAD_STATUS = "file_download_status";

    /**
     * Read only in getCallHistory, where it supplies the app-name string resource.
     */
    private Context context;

    /**
     * Lower bound used by getCallHistoryForWalkIn; it is compared directly against the stored
     * CALL_DURATION values.
     */
    int minCallDuration = 20;

    public CallingDetailsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // STRING is not an SQLite type keyword, so under SQLite's affinity rules these columns get
        // NUMERIC affinity. ID is an INTEGER PRIMARY KEY, so SQLite fills it in when an insert
        // leaves it out. The UNIQUE pair allows only one row per employee number and walk-in
        // combination.
        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_CALL_HISTORY_DATA + " ( " +
                TABLE_CALL_HISTORY_DATA_ID + "  INTEGER PRIMARY KEY, " +
                TABLE_CALL_HISTORY_DATA_EMP_NUMBER + " STRING, " +
                TABLE_CALL_HISTORY_DATA_WALK_IN_ID + " STRING, " +
                TABLE_CALL_HISTORY_DATA_USER_ID + " STRING, " +
                TABLE_CALL_HISTORY_DATA_START_TIME + " STRING, " +
                TABLE_CALL_HISTORY_DATA_END_TIME + " STRING, " +
                TABLE_CALL_HISTORY_DATA_CREATION_AND_UPDATION_TIME + " STRING, " +
                TABLE_CALL_HISTORY_DATA_CALL_DURATION + " INTEGER, " +
                TABLE_CALL_HISTORY_DATA_IS_FEEDBACK_DONE + " INTEGER, " +
                "UNIQUE ( " + TABLE_CALL_HISTORY_DATA_EMP_NUMBER + " , " +
                TABLE_CALL_HISTORY_DATA_WALK_IN_ID + " ))");

        sqLiteDatabase.execSQL("CREATE TABLE " + USER_CITIES + " ( " +
                USER_CITIES_ID + " INTEGER PRIMARY KEY, " +
                SELECTED_ITEM_TYPE + " INTEGER, " +
                CITY_NAME + " STRING)");

        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_REQUEST_DETAILS + " ( " +
                REQUEST_DETAIL_ID + " INTEGER PRIMARY KEY, " +
                REQUESTED_API + " STRING, " +
                REQUESTED_API_SEND_DATA + " STRING, " +
                REQUESTED_API_SEND_HEADER + " STRING, " +
                REQUESTED_API_TYPE + " STRING, " +
                REQUESTED_API_DATA_TYPE + " STRING, " +
                IS_REQUESTED_API_IN_PROGRESS + " INTEGER)");

        // FILE_URL is the primary key, so each URL has one row; a second insertFileRecord for the
        // same URL fails inside db.insert and the first row stays as it was.
        sqLiteDatabase.execSQL("CREATE TABLE " + FILE_RECORDS + " ( " +
                FILE_URL + " STRING PRIMARY KEY, " +
                FILE_LOCAL_PATH + " STRING, " +
                FILE_DOWNLOAD_STATUS + " INTEGER)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // These drops run for every old version and do nothing when the named tables are absent.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS CALLING_HISTORY");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TABLE_CALL_HISTORY");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS GIF_RECORDS");
        // Create the tables that the old schema version does not have yet
        if (oldVersion == 1 || oldVersion == 2) {
            sqLiteDatabase.execSQL("CREATE TABLE " + USER_CITIES + " ( " +
                    USER_CITIES_ID + " INTEGER PRIMARY KEY, " +
                    SELECTED_ITEM_TYPE + " INTEGER, " +
                    CITY_NAME + " STRING)");
        }
        // Traced by oldVersion: 1 and 2 get USER_CITIES above and then take the else branch, which
        // creates call history, request details and file records. 3 takes the same else branch
        // without USER_CITIES. 4 creates request details and file records, then call history. 5
        // creates file records, then call history. 6 creates only call history. Any other value
        // returns after the drops and creates nothing.
        if (oldVersion != 1 && oldVersion != 2 && oldVersion != 3) {
            if (oldVersion != 4) {
                if (oldVersion != 5) {
                    if (oldVersion != 6) {
                        return;
                    }
                } else {
                    sqLiteDatabase.execSQL("CREATE TABLE " + FILE_RECORDS + " ( " +
                            FILE_URL + " STRING PRIMARY KEY, " +
                            FILE_LOCAL_PATH + " STRING, " +
                            FILE_DOWNLOAD_STATUS + " INTEGER)");
                }
            } else {
                sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_REQUEST_DETAILS + " ( " +
                        REQUEST_DETAIL_ID + " INTEGER PRIMARY KEY, " +
                        REQUESTED_API + " STRING, " +
                        REQUESTED_API_SEND_DATA + " STRING, " +
                        REQUESTED_API_SEND_HEADER + " STRING, " +
                        REQUESTED_API_TYPE + " STRING, " +
                        REQUESTED_API_DATA_TYPE + " STRING, " +
                        IS_REQUESTED_API_IN_PROGRESS + " INTEGER)");
                sqLiteDatabase.execSQL("CREATE TABLE " + FILE_RECORDS + " ( " +
                        FILE_URL + " STRING PRIMARY KEY, " +
                        FILE_LOCAL_PATH + " STRING, " +
                        FILE_DOWNLOAD_STATUS + " INTEGER)");
            }
            // Reached for old versions 4, 5 and 6, after their version-specific tables have been
            // created.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_CALL_HISTORY_DATA + " ( " +
                    TABLE_CALL_HISTORY_DATA_ID + "  INTEGER PRIMARY KEY, " +
                    TABLE_CALL_HISTORY_DATA_EMP_NUMBER + " STRING, " +
                    TABLE_CALL_HISTORY_DATA_WALK_IN_ID + " STRING, " +
                    TABLE_CALL_HISTORY_DATA_USER_ID + " STRING, " +
                    TABLE_CALL_HISTORY_DATA_START_TIME + " STRING, " +
                    TABLE_CALL_HISTORY_DATA_END_TIME + " STRING, " +
                    TABLE_CALL_HISTORY_DATA_CREATION_AND_UPDATION_TIME + " STRING, " +
                    TABLE_CALL_HISTORY_DATA_CALL_DURATION + " INTEGER, " +
                    TABLE_CALL_HISTORY_DATA_IS_FEEDBACK_DONE + " INTEGER, " +
                    "UNIQUE ( " + TABLE_CALL_HISTORY_DATA_EMP_NUMBER + " , " +
                    TABLE_CALL_HISTORY_DATA_WALK_IN_ID + " ))");
        } else {
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_CALL_HISTORY_DATA + " ( " +
                    TABLE_CALL_HISTORY_DATA_ID + "  INTEGER PRIMARY KEY, " +
                    TABLE_CALL_HISTORY_DATA_EMP_NUMBER + " STRING, " +
                    TABLE_CALL_HISTORY_DATA_WALK_IN_ID + " STRING, " +
                    TABLE_CALL_HISTORY_DATA_USER_ID + " STRING, " +
                    TABLE_CALL_HISTORY_DATA_START_TIME + " STRING, " +
                    TABLE_CALL_HISTORY_DATA_END_TIME + " STRING, " +
                    TABLE_CALL_HISTORY_DATA_CREATION_AND_UPDATION_TIME + " STRING, " +
                    TABLE_CALL_HISTORY_DATA_CALL_DURATION + " INTEGER, " +
                    TABLE_CALL_HISTORY_DATA_IS_FEEDBACK_DONE + " INTEGER, " +
                    "UNIQUE ( " + TABLE_CALL_HISTORY_DATA_EMP_NUMBER + " , " +
                    TABLE_CALL_HISTORY_DATA_WALK_IN_ID + " ))");
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_REQUEST_DETAILS + " ( " +
                    REQUEST_DETAIL_ID + " INTEGER PRIMARY KEY, " +
                    REQUESTED_API + " STRING, " +
                    REQUESTED_API_SEND_DATA + " STRING, " +
                    REQUESTED_API_SEND_HEADER + " STRING, " +
                    REQUESTED_API_TYPE + " STRING, " +
                    REQUESTED_API_DATA_TYPE + " STRING, " +
                    IS_REQUESTED_API_IN_PROGRESS + " INTEGER)");
            sqLiteDatabase.execSQL("CREATE TABLE " + FILE_RECORDS + " ( " +
                    FILE_URL + " STRING PRIMARY KEY, " +
                    FILE_LOCAL_PATH + " STRING, " +
                    FILE_DOWNLOAD_STATUS + " INTEGER)");
        }
    }

    /**
     * Returns every call history row whose EMP_NUMBER equals the argument, across all walk-ins, or
     * an empty list if none match. String.valueOf turns a null argument into the text "null", so
     * the query runs but looks for that literal.
     */
    public synchronized ArrayList<WalkInRecord> getCallHistory(String searchEmpNumber) {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<WalkInRecord> walkInRecords = new ArrayList<>();
        Cursor c = database.rawQuery("SELECT" + " " +
                " * " + " FROM " +
                TABLE_CALL_HISTORY_DATA + " " +
                "WHERE " +
                TABLE_CALL_HISTORY_DATA_EMP_NUMBER + " = ?",
                new String[]{String.valueOf(searchEmpNumber)});
        // The finally block closes the cursor, the connection and the helper, whether the loop
        // completes or throws.
        try {
            if (c.getCount() != 0) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    do {
                        int id = c.getInt(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_ID));
                        String empNumber = c.getString(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_EMP_NUMBER));
                        String walkInId = c.getString(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_WALK_IN_ID));
                        String userId = c.getString(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_USER_ID));
                        String startTime = c.getString(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_START_TIME));
                        String endTime = c.getString(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_END_TIME));
                        int isFeedBackDone = c.getInt(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_IS_FEEDBACK_DONE));
                        WalkInRecord walkInRecord = new WalkInRecord(empNumber, walkInId, userId, startTime, endTime, isFeedBackDone, id);
                        // Only this query attaches the app name from resources;
                        // getCallHistoryForWalkIn builds records without it.
                        walkInRecord.setAppName(context.getApplicationContext().getString(R.string.skillmap_app_unique_name));
                        walkInRecords.add(walkInRecord);
                    } while (c.moveToNext());
                }
            }
        } finally {
            c.close();
            database.close();
            close();
        }
        return walkInRecords;
    }

    /**
     * Deletes every city row. getReadableDatabase in SQLiteOpenHelper normally returns the same
     * writable connection, which is why writes succeed through it here and in the other delete
     * methods.
     */
    public synchronized void clearCities() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("delete from " + USER_CITIES);
        db.close();
        close();
    }

    /**
     * Deletes the single row with this ID; an unknown ID deletes nothing and raises no error.
     */
    public synchronized void deleteCallHistory(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_CALL_HISTORY_DATA, TABLE_CALL_HISTORY_DATA_ID + " = ?",
                new String[]{String.valueOf(id)});
        db.close();
        close();
    }

    /**
     * Changes only the in-progress flag. getPendingRequests returns rows whose flag is 0, so
     * writing 1 keeps a request out of the next fetch, and writing 0 puts it back in the queue.
     */
    public synchronized void updateRequestInProgress(int requestDetailId, int isInProgress) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(IS_REQUESTED_API_IN_PROGRESS, isInProgress);
        db.update(TABLE_REQUEST_DETAILS, values, REQUEST_DETAIL_ID + " = ?",
                new String[]{String.valueOf(requestDetailId)});
        db.close();
        close();
    }

    /**
     * Inserts one city with selected_item_type set to AppUtils.statusPending. city_id is the
     * primary key, so inserting an ID that already exists fails in db.insert and leaves the old
     * name; hasCity can be used to check first.
     */
    public synchronized void insertCity(int cityId, String cityName) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER_CITIES_ID, cityId);
        contentValues.put(SELECTED_ITEM_TYPE, AppUtils.statusPending);
        contentValues.put(CITY_NAME, cityName);
        db.insert(USER_CITIES, null, contentValues);
        // The transaction wraps a single insert, and the row is committed when endTransaction runs
        // after setTransactionSuccessful.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        close();
    }

    /**
     * Updates the status of the row for this URL. If no row exists, zero rows change and no row is
     * created, so insertFileRecord must run first.
     */
    public synchronized void updateFileDownloadStatus(String fileUrl, int downloadStatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FILE_DOWNLOAD_STATUS, downloadStatus);
        db.update(FILE_RECORDS, values, FILE_URL + " = ?",
                new String[]{String.valueOf(fileUrl)});
        db.close();
        close();
    }

    /**
     * New file rows always start with download status 2, which is different from the 3 that
     * getFileDownloadStatus returns for a URL with no row.
     */
    public synchronized void insertFileRecord(String fileUrl, String fileLocalPath) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FILE_URL, fileUrl);
        contentValues.put(FILE_LOCAL_PATH, fileLocalPath);
        contentValues.put(FILE_DOWNLOAD_STATUS, 2);
        db.insert(FILE_RECORDS, null, contentValues);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        close();
    }

    /**
     * Replaces every CommonUtils.SPACE in the employee number with CommonUtils.EMPTY before
     * storing it, and passes CommonUtils.EMPTY as both start and end time. A second call with the
     * same stripped number and walk-in hits the UNIQUE constraint, so only the first row is kept.
     * Any SQLDataException is caught and ignored.
     */
    public synchronized void insertCallRecord(String empNumber, String userId, String walkInId) {
        empNumber = empNumber.replace(CommonUtils.SPACE, CommonUtils.EMPTY);
        try {
            insertCallHistory(empNumber, walkInId, userId, CommonUtils.EMPTY, CommonUtils.EMPTY);
        } catch (SQLDataException e) {
        }
    }

    /**
     * Writes a new row with duration 0 and feedback flag 0. A duplicate employee and walk-in pair
     * is rejected by the UNIQUE constraint, and db.insert reports that by returning -1 instead of
     * throwing.
     */
    public synchronized void insertCallHistory(String empNumber, String walkInId, String userId, String startTime, String endTime) throws SQLDataException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TABLE_CALL_HISTORY_DATA_EMP_NUMBER, empNumber);
        contentValues.put(TABLE_CALL_HISTORY_DATA_WALK_IN_ID, walkInId);
        contentValues.put(TABLE_CALL_HISTORY_DATA_USER_ID, userId);
        contentValues.put(TABLE_CALL_HISTORY_DATA_START_TIME, startTime);
        contentValues.put(TABLE_CALL_HISTORY_DATA_END_TIME, endTime);
        // The creation time is stored as the decimal text of the epoch milliseconds, and
        // getCallIdsCreatedBefore compares against this value.
        contentValues.put(TABLE_CALL_HISTORY_DATA_CREATION_AND_UPDATION_TIME, String.valueOf(System.currentTimeMillis()));
        // Rows start at duration 0, which is below minCallDuration, so getCallHistoryForWalkIn
        // does not return them until CALL_DURATION reaches at least 20.
        contentValues.put(TABLE_CALL_HISTORY_DATA_CALL_DURATION, 0);
        contentValues.put(TABLE_CALL_HISTORY_DATA_IS_FEEDBACK_DONE, 0);
        db.insert(TABLE_CALL_HISTORY_DATA, null, contentValues);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * REQUEST_DETAIL_ID is assigned by SQLite. The caller chooses the initial in-progress flag,
     * and only a 0 makes the request show up in getPendingRequests.
     */
    public synchronized void insertRequestDetails(String requestApiName, String sendData, String sendHeader, String apiType, String dataType, int isRequestDetailApiInProgress) throws SQLDataException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put(REQUESTED_API, requestApiName);
        contentValues.put(REQUESTED_API_SEND_DATA, sendData);
        contentValues.put(REQUESTED_API_SEND_HEADER, sendHeader);
        contentValues.put(REQUESTED_API_TYPE, apiType);
        contentValues.put(REQUESTED_API_DATA_TYPE, dataType);
        contentValues.put(IS_REQUESTED_API_IN_PROGRESS, isRequestDetailApiInProgress);
        db.insert(TABLE_REQUEST_DETAILS, null, contentValues);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        close();
    }

    /**
     * Returns the stored status for the URL, or 3 when no row exists. The early return inside try
     * still runs the finally block, so the cursor and the connection are closed either way.
     */
    public synchronized int getFileDownloadStatus(String fileUrl) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.rawQuery("SELECT" + " " +
                FILE_DOWNLOAD_STATUS + " FROM " +
                FILE_RECORDS + " " +
                "WHERE " +
                FILE_URL + " = ?", new String[]{String.valueOf(fileUrl)});
        try {
            if (c.getCount() != 0) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    return c.getInt(c.getColumnIndex(FILE_DOWNLOAD_STATUS));
                }
            }
        } finally {
            c.close();
            database.close();
            close();
        }
        return 3;
    }

    /**
     * Returns the requests whose in-progress flag is 0. When no row matches it returns null rather
     * than an empty list, so callers must check for null before iterating. The quoted '0' is
     * converted to a number when compared with the INTEGER column.
     */
    public synchronized ArrayList<RequestDetail> getPendingRequests() {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<RequestDetail> requestDetails = new ArrayList<>();
        Cursor c = database.rawQuery("SELECT" + " " +
                " * " + " FROM " +
                TABLE_REQUEST_DETAILS + " " +
                "WHERE " +
                IS_REQUESTED_API_IN_PROGRESS + " = '0'", null);
        try {
            if (c.getCount() != 0) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    do {
                        int requestIdValue = c.getInt(c.getColumnIndex(REQUEST_DETAIL_ID));
                        String requestedApi = c.getString(c.getColumnIndex(REQUESTED_API));
                        String requestedApiSendData = c.getString(c.getColumnIndex(REQUESTED_API_SEND_DATA));
                        String requestedApiHeaderData = c.getString(c.getColumnIndex(REQUESTED_API_SEND_HEADER));
                        String apiType = c.getString(c.getColumnIndex(REQUESTED_API_TYPE));
                        String dataType = c.getString(c.getColumnIndex(REQUESTED_API_DATA_TYPE));
                        int isInProgress = c.getInt(c.getColumnIndex(IS_REQUESTED_API_IN_PROGRESS));
                        RequestDetail requestDetail = new RequestDetail(requestIdValue, requestedApi, requestedApiSendData, requestedApiHeaderData, apiType, dataType, isInProgress);
                        requestDetails.add(requestDetail);
                    } while (c.moveToNext());
                }
            } else {
                return null;
            }
        } finally {
            c.close();
            database.close();
            close();
        }
        return requestDetails;
    }

    /**
     * Removes one queued request by ID, normally after it has been sent; an unknown ID deletes
     * nothing.
     */
    public synchronized void deleteRequestDetails(int requestDetailId) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_REQUEST_DETAILS, REQUEST_DETAIL_ID + " = ?",
                new String[]{String.valueOf(requestDetailId)});
        db.close();
        close();
    }

    /**
     * Overwrites the local path for an existing URL row; with no matching row nothing is written.
     */
    public synchronized void updateFileLocalPath(String fileUrl, String fileLocalPath) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FILE_LOCAL_PATH, fileLocalPath);
        db.update(FILE_RECORDS, values, FILE_URL + " = ?",
                new String[]{String.valueOf(fileUrl)});
        db.close();
        close();
    }

    /**
     * Returns the stored local path for the URL, or CommonUtils.EMPTY when the URL has no row. A
     * row whose path column is null returns null.
     */
    public synchronized String getFileLocalPath(String fileUrl) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.rawQuery("SELECT" + " " +
                FILE_LOCAL_PATH + " FROM " +
                FILE_RECORDS + " " +
                "WHERE " +
                FILE_URL + " = ?", new String[]{String.valueOf(fileUrl)});
        try {
            if (c.getCount() != 0) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    return c.getString(c.getColumnIndex(FILE_LOCAL_PATH));
                }
            }
        } finally {
            c.close();
            database.close();
            close();
        }
        return CommonUtils.EMPTY;
    }

    /**
     * Returns all stored cities in the order SQLite yields them. The stored selected_item_type
     * column is not read here; every item is built with AppUtils.statusPending.
     */
    public synchronized ArrayList<SelectableItem2> getCities() {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<SelectableItem2> cities = new ArrayList<>();
        Cursor c = database.rawQuery("SELECT" + " " +
                " * " + " FROM " +
                USER_CITIES, null);
        try {
            if (c.getCount() != 0) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    do {
                        String cityName = c.getString(c.getColumnIndex(CITY_NAME));
                        int cityId = c.getInt(c.getColumnIndex(USER_CITIES_ID));
                        cities.add(new SelectableItem2(cityName, AppUtils.statusPending, cityId));
                    } while (c.moveToNext());
                }
            }
        } finally {
            c.close();
            database.close();
            close();
        }
        return cities;
    }

    /**
     * Removes the city with this ID; an absent ID leaves the table unchanged.
     */
    public synchronized void deleteCity(int cityId) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(USER_CITIES, USER_CITIES_ID + " = ?",
                new String[]{String.valueOf(cityId)});
        db.close();
        close();
    }

    /**
     * Selects rows for this walk-in with duration of at least minCallDuration and feedback flag 0,
     * longest call first. For example, three rows with durations 10, 45 and 30 and flag 0 return
     * the 45 row and then the 30 row, while the 10 row is filtered out. The integer is
     * concatenated into the SQL, and NUMERIC affinity on WALK_IN_ID lets the numeric comparison
     * match stored digit strings.
     */
    public synchronized ArrayList<WalkInRecord> getCallHistoryForWalkIn(int walkInId) {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<WalkInRecord> walkInRecords = new ArrayList<>();
        Cursor c = database.rawQuery("SELECT" + " " +
                " * " + " FROM " +
                TABLE_CALL_HISTORY_DATA + " " +
                "WHERE " +
                TABLE_CALL_HISTORY_DATA_WALK_IN_ID + " = " + walkInId + " AND " +
                TABLE_CALL_HISTORY_DATA_CALL_DURATION + " >= " + minCallDuration + " AND " +
                TABLE_CALL_HISTORY_DATA_IS_FEEDBACK_DONE + " = 0 " +
                "ORDER BY " +
                TABLE_CALL_HISTORY_DATA_CALL_DURATION + " DESC ", null);
        try {
            if (c.getCount() != 0) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    do {
                        int id = c.getInt(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_ID));
                        String empNumber = c.getString(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_EMP_NUMBER));
                        String walkInIdValue = c.getString(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_WALK_IN_ID));
                        String userId = c.getString(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_USER_ID));
                        String startTime = c.getString(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_START_TIME));
                        String endTime = c.getString(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_END_TIME));
                        int isFeedBackDone = c.getInt(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_IS_FEEDBACK_DONE));
                        WalkInRecord walkInRecord = new WalkInRecord(empNumber, walkInIdValue, userId, startTime, endTime, isFeedBackDone, id);
                        walkInRecords.add(walkInRecord);
                    } while (c.moveToNext());
                }
            }
        } finally {
            c.close();
            database.close();
            close();
        }
        return walkInRecords;
    }

    /**
     * Returns the IDs of rows whose creation time is at or before beforeTime; the bound is
     * inclusive. Because the column has NUMERIC affinity, SQLite compares the two values as
     * numbers: with stored times 4000 and 6000 and a beforeTime of "5000", only the first row's ID
     * is returned.
     */
    public synchronized ArrayList<Integer> getCallIdsCreatedBefore(String beforeTime) {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<Integer> idList = new ArrayList<>();
        Cursor c = database.rawQuery("SELECT" + " " +
                TABLE_CALL_HISTORY_DATA_ID + " " + " FROM " +
                TABLE_CALL_HISTORY_DATA + " " +
                "WHERE " +
                TABLE_CALL_HISTORY_DATA_CREATION_AND_UPDATION_TIME + " <= ?",
                new String[]{String.valueOf(beforeTime)});
        try {
            if (c.getCount() != 0) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    do {
                        int id = c.getInt(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_ID));
                        idList.add(id);
                    } while (c.moveToNext());
                }
            }
        } finally {
            c.close();
            database.close();
            close();
        }
        return idList;
    }

    /**
     * Returns the feedback flag for the row with this ID, or null when no such row exists, which
     * is why the return type is the boxed Integer.
     */
    public synchronized Integer getFeedbackDone(int id) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.rawQuery("SELECT" + " " +
                " " + TABLE_CALL_HISTORY_DATA_IS_FEEDBACK_DONE + " " + "FROM " +
                TABLE_CALL_HISTORY_DATA + " " +
                "WHERE " +
                TABLE_CALL_HISTORY_DATA_ID + " = '" + id + "'", null);
        try {
            if (c.getCount() != 0) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    return c.getInt(c.getColumnIndex(TABLE_CALL_HISTORY_DATA_IS_FEEDBACK_DONE));
                }
            }
        } finally {
            c.close();
            database.close();
            close();
        }
        return null;
    }

    /**
     * Sets the feedback flag to 1 on every row with this employee number, across all walk-ins, so
     * getCallHistoryForWalkIn no longer returns any of them. The argument must match the stored
     * number exactly, and insertCallRecord stores that number with CommonUtils.SPACE removed.
     */
    public synchronized void markFeedbackDone(String empNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TABLE_CALL_HISTORY_DATA_IS_FEEDBACK_DONE, 1);
        db.update(TABLE_CALL_HISTORY_DATA, values, TABLE_CALL_HISTORY_DATA_EMP_NUMBER + " = ?",
                new String[]{String.valueOf(empNumber)});
    }


    /**
     * Returns true when at least one row has this city_id. The cursor is only counted and never
     * read, and the finally block closes it before either return value is delivered.
     */
    public synchronized boolean hasCity(int cityId) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.rawQuery("SELECT" + " " +
                " * " + " FROM " +
                USER_CITIES + " " +
                "WHERE " +
                USER_CITIES_ID + " = '" + cityId + "'", null);
        try {
            if (c.getCount() != 0) {
                return true;
            }
        } finally {
            c.close();
            database.close();
            close();
        }
        return false;
    }
}
