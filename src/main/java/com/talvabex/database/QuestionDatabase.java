/*
 * Keeps per-category quiz state in a local SQLite database: a question-table row per category
 * holds adaptive and non-adaptive question JSON, pending solved-answer JSON, reward, rating, rank
 * data, a time counter and a solved count, beside a queue of prefetched questions and a table of
 * attempted category names. Each public method is synchronized, opens the database, runs one query
 * or write, then closes both the database and the helper, so the next call reopens it.
 * Read-modify-write methods call a getter and then an update while holding the same reentrant
 * lock. The save methods pick insert or update through hasCategoryData, since the table does not
 * make category ids unique.
 */
package com.talvabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.model.CategoryAnswers;
import com.talvabex.model.PrefetchQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class QuestionDatabase extends SQLiteOpenHelper {
    /**
     * Version 6 is the target for onUpgrade; installs at versions 1 to 5 are brought forward by
     * the switch there.
     */
    public static int DATABASE_VERSION = 6;
    public static String DATABASE_NAME = "walkInDataQuestion.db";
    /**
     * Holds prefetched question JSON; several rows per category are allowed, each identified by
     * its own auto-increment ID.
     */
    public static String TABLE_PREFETCH_QUESTION = "PREFETCH_QUESTIONS_DATA";
    /**
     * One row per category is expected here; every read and update matches on CATEGORY_ID, and
     * updates change every row carrying that id.
     */
    public static String TABLE_QUESTION_INFO = "QUESTION_ANSWER_DATA_ADAPTIVE_AND_NORMAL";
    /**
     * Holds the category id and display name of each category the user has attempted, keyed
     * uniquely by id.
     */
    public static String TABLE_ATTEMPTED_QUESTION_INFO = "QUESTION_ANSWER_INFO_ATTEMPTED";

    public static final String COLUMN_KEY_ID = "ID";
    public static final String COLUMN_CATEGORY_ID = "CATEGORY_ID";
    public static final String COLUMN_CATEGORY_NAME = "CATEGORY_NAME";
    public static final String COLUMN_QUESTION_DATA = "QUESTION_DATA";

    public static final String COLUMN_QUESTION_DATA_ADAPTIVE = "QUESTION_DATA_ADAPTIVE";
    public static final String COLUMN_QUESTION_DATA_NON_ADAPTIVE_NORMAL = "QUESTION_DATA_NON_ADAPTIVE";
    public static final String COLUMN_SOLVED_ANSWER_DATA = "SOLVED_ANSWER_DATA";
    public static final String COLUMN_USER_REWARD_IN_A_CATEGORY = "USER_REWARD_IN_A_CATEGORY";
    public static final String COLUMN_USER_RATING_IN_A_CATEGORY = "USER_RATING_IN_A_CATEGORY";
    public static final String COLUMN_LAST_QUESTION_ATTEMPTED_FROM = "LAST_QUESTION_ATTEMPTED_FROM";
    /**
     * Accumulates time across addTimeTaken calls until resetTimeTaken sets it back to zero.
     */
    public static final String COLUMN_TIME_TAKEN_FOR_LAST_QUESTION = "TIME_TAKEN_FOR_LAST_QUESTION";
    public static final String COLUMN_TOTAL_SOLVED_QUESTIONS = "TOTAL_SOLVED_QUESTIONS";

    public static final String COLUMN_RANK = "RANK";
    public static final String COLUMN_RANK_PERCENTILE = "PERCENTILE";
    /**
     * Filled from the old RANK value when updateRankingData writes a new rank.
     */
    public static final String COLUMN_PREVIOUS_RANK = "PREVIOUS_RANK";

    public static String STATUS_STARTED = "started";
    public static String STATUS_COMPLETE = "complete";

    /**
     * CATEGORY_ID carries no unique constraint, so one row per category depends on callers
     * checking hasCategoryData before inserting.
     */
    private static final String CREATE_TABLE_QUESTION_DATA = "CREATE TABLE " + TABLE_QUESTION_INFO +
            " ( " +
            COLUMN_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_CATEGORY_ID + " INTEGER, " +
            COLUMN_QUESTION_DATA_ADAPTIVE + " TEXT, " +
            COLUMN_QUESTION_DATA_NON_ADAPTIVE_NORMAL + " TEXT, " +
            COLUMN_SOLVED_ANSWER_DATA + " TEXT, " +
            COLUMN_USER_REWARD_IN_A_CATEGORY + " INTEGER, " +
            COLUMN_USER_RATING_IN_A_CATEGORY + " REAL, " +
            COLUMN_LAST_QUESTION_ATTEMPTED_FROM + " INTEGER, " +
            COLUMN_TOTAL_SOLVED_QUESTIONS + " INTEGER, " +
            COLUMN_RANK_PERCENTILE + " REAL, " +
            COLUMN_RANK + " INTEGER, " +
            COLUMN_TIME_TAKEN_FOR_LAST_QUESTION + " INTEGER, " +
            COLUMN_PREVIOUS_RANK + " INTEGER)";

    /**
     * With CATEGORY_ID as primary key, a second insert for the same category fails and the first
     * name stays.
     */
    private static final String CREATE_TABLE_QUESTION_INFO_ATTEMPTED = "CREATE TABLE " + TABLE_ATTEMPTED_QUESTION_INFO +
            " ( " +
            COLUMN_CATEGORY_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_CATEGORY_NAME + " TEXT)";

    private static final String CREATE_TABLE_PREFETCH_QUESTION_DATA = "CREATE TABLE " + TABLE_PREFETCH_QUESTION +
            " ( " +
            COLUMN_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_CATEGORY_ID + " INTEGER, " +
            COLUMN_QUESTION_DATA + " STRING)";

    /**
     * The three-column UNIQUE clause rejects a repeated combination of campaign id, test id and
     * test type.
     */
    private static final String CREATE_TABLE_TABLE_CAMPAIGN_AND_TEST_MAPPING =
            "CREATE TABLE TABLE_CAMPAIGN_AND_TEST_MAPPING ( CAMPAIGN_TEST_ID INTEGER , TEST_ID INTEGER, TEST_TYPE STRING, TEST_INFO INTEGER, UNIQUE ( CAMPAIGN_TEST_ID , TEST_ID , TEST_TYPE ))";

    /**
     * UNIQUE(TEST_ID, CATEGORY_ID) allows one row per test and category pair.
     */
    private static final String CREATE_TABLE_TEST_CATEGORY_INFORMATION_RELATED =
            "CREATE TABLE TEST_CATEGORY_INFORMATION_RELATED ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, TEST_ID INTEGER, CATEGORY_ID INTEGER, TOTAL_NO_OF_QUESTION INTEGER, TEST_TYPE INTEGER, DATA_ENTRY_TIME INTEGER, NO_OF_QUESTION_SOLVED INTEGER, UNIQUE(TEST_ID , CATEGORY_ID))";

    private static final String CREATE_TABLE_ASSESSMENT_TEST =
            "CREATE TABLE ASSESSMENT_TEST_TABLE ( TEST_ID INTEGER PRIMARY KEY, TEST_NAME STRING, TEST_TYPE STRING, START_BUTTON STRING, START_ICON STRING, START_MESSAGE STRING, END_BUTTON STRING, END_ICON STRING, END_MESSAGE STRING, IS_TEST_COMPLETED INTEGER, IS_QUESTION_FIXED INTEGER, NO_OF_QUESTIONS_DONE INTEGER, SKILL_ID INTEGER, TEST_CATEGORY STRING, TEST_RESULT STRING, NO_OF_QUESTIONS INTEGER)";

    /**
     * Fresh creates and upgrades from version 4 or below get IMAGE_URL from this statement;
     * upgrades from version 5 add it through the ALTER below.
     */
    private static final String CREATE_TABLE_CAMPAIGN_TEST_INFORMATION =
            "CREATE TABLE CAMPAIGN_TEST_INFORMATION ( CAMPAIGN_TEST_ID INTEGER PRIMARY KEY, TEST_INFO INTEGER, CAMPAIGN_TEST_NAME STRING, START_ICON STRING, END_ICON STRING, START_BUTTON STRING, END_BUTTON STRING, START_MESSAGE STRING, ENTER_TIME STRING, END_MESSAGE STRING, IMAGE_URL STRING)";

    /**
     * Concatenating the Java null literal yields the text DEFAULT null, so existing rows get SQL
     * NULL in the new column.
     */
    private static final String ADD_COLUMN_IMAGE_URL_IN_CAMPAIGN_TEST_INFORMATION_TABLE =
            "ALTER TABLE CAMPAIGN_TEST_INFORMATION ADD COLUMN IMAGE_URL STRING DEFAULT " + null + ";";

    /**
     * SQLiteOpenHelper runs onCreate or onUpgrade only when getReadableDatabase or
     * getWritableDatabase is first called, not here.
     */
    public QuestionDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_PREFETCH_QUESTION_DATA);
        db.execSQL(CREATE_TABLE_QUESTION_DATA);
        db.execSQL(CREATE_TABLE_QUESTION_INFO_ATTEMPTED);

        db.execSQL(CREATE_TABLE_TABLE_CAMPAIGN_AND_TEST_MAPPING);
        db.execSQL(CREATE_TABLE_TEST_CATEGORY_INFORMATION_RELATED);
        db.execSQL(CREATE_TABLE_ASSESSMENT_TEST);
        db.execSQL(CREATE_TABLE_CAMPAIGN_TEST_INFORMATION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each case performs the whole migration from its version to 6 on its own rather than
        // falling through: version 1 adds the prefetch table, drops two older tables and creates
        // the question and attempted tables; version 2 does the same without the prefetch table;
        // version 3 only adds the attempted table; version 4 adds nothing. All four then break to
        // the shared test-table creation below.
        switch (oldVersion) {
            case 1:
                db.execSQL(CREATE_TABLE_PREFETCH_QUESTION_DATA);
                // The dropped tables' data is not copied into the new question table.
                db.execSQL("DROP TABLE IF EXISTS QUESTION_ANSWER_DATA");
                db.execSQL("DROP TABLE IF EXISTS CATEGORY_INFO_DATA");
                db.execSQL(CREATE_TABLE_QUESTION_DATA);
                db.execSQL(CREATE_TABLE_QUESTION_INFO_ATTEMPTED);
                break;
            case 2:
                db.execSQL("DROP TABLE IF EXISTS QUESTION_ANSWER_DATA");
                db.execSQL("DROP TABLE IF EXISTS CATEGORY_INFO_DATA");
                db.execSQL(CREATE_TABLE_QUESTION_DATA);
                db.execSQL(CREATE_TABLE_QUESTION_INFO_ATTEMPTED);
                break;
            case 3:
                db.execSQL(CREATE_TABLE_QUESTION_INFO_ATTEMPTED);
                break;
            case 4:
                break;
            case 5:
                // Version 5 already has the test tables; only the image column is missing.
                db.execSQL(ADD_COLUMN_IMAGE_URL_IN_CAMPAIGN_TEST_INFORMATION_TABLE);
                return;
            default:
                // Any other old version, including one at or above 6, leaves the schema untouched.
                return;
        }

        // Reached only from cases 1 to 4; creates the four test tables, with IMAGE_URL coming from
        // the full create statement.
        db.execSQL(CREATE_TABLE_TABLE_CAMPAIGN_AND_TEST_MAPPING);
        db.execSQL(CREATE_TABLE_TEST_CATEGORY_INFORMATION_RELATED);
        db.execSQL(CREATE_TABLE_ASSESSMENT_TEST);
        db.execSQL(CREATE_TABLE_CAMPAIGN_TEST_INFORMATION);

    }

    /**
     * True when at least one question-table row exists for the category; saveQuestionData and
     * saveRankingData use this to choose between insert and update.
     */
    public synchronized boolean hasCategoryData(int categoryId) {
        boolean hasData;
        String selectQuery = "SELECT  * FROM " + TABLE_QUESTION_INFO + " WHERE "
                + COLUMN_CATEGORY_ID + " = '" + categoryId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        try {
            hasData = c.getCount() > 0;
        } finally {
            // Closing cursor, database and helper in finally releases them on every exit path,
            // including the early returns, and the next method call reopens the database.
            c.close();
            db.close();
            this.close();
        }
        return hasData;
    }

    /**
     * Adds a question-table row inside a transaction; the time counter starts at zero while
     * TOTAL_SOLVED_QUESTIONS is not set and stays NULL. A null lastQuestionAttemptedFrom is stored
     * as SQL NULL, which getLastQuestionAttemptedFrom later reports as null.
     */
    public synchronized void insertQuestionRecord(int categoryId, String jsonAdaptiveQuestionDetails, String jsonNonAdaptiveQuestionDetails,
                                                  String jsonSolvedAnswerDetails, int userReward, double UserRating, Integer lastQuestionAttemptedFrom,
                                                  double rankPercentile, int rank, int previousRank) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(COLUMN_CATEGORY_ID, categoryId);
        values.put(COLUMN_QUESTION_DATA_ADAPTIVE, jsonAdaptiveQuestionDetails);
        values.put(COLUMN_QUESTION_DATA_NON_ADAPTIVE_NORMAL, jsonNonAdaptiveQuestionDetails);
        values.put(COLUMN_SOLVED_ANSWER_DATA, jsonSolvedAnswerDetails);
        values.put(COLUMN_USER_REWARD_IN_A_CATEGORY, userReward);
        values.put(COLUMN_USER_RATING_IN_A_CATEGORY, UserRating);
        values.put(COLUMN_LAST_QUESTION_ATTEMPTED_FROM, lastQuestionAttemptedFrom); // 1 if the last question came from adaptive data, 0 if from non-adaptive data
        values.put(COLUMN_RANK_PERCENTILE, rankPercentile);
        values.put(COLUMN_RANK, rank);
        values.put(COLUMN_PREVIOUS_RANK, previousRank);
        values.put(COLUMN_TIME_TAKEN_FOR_LAST_QUESTION, 0);
        db.insert(TABLE_QUESTION_INFO, null, values);

        // Marking the transaction successful before endTransaction is what commits the insert;
        // without it the row would be rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        this.close();
    }

    public synchronized void saveQuestionData(int categoryId, String jsonAdaptiveQuestion, String jsonNonadaptiveQuestion,
                                              double userRating, int questionPreference) {
        // For an existing row only the column matching the preference is replaced, together with
        // the last-attempted source, and a preference other than 0 or 1 changes nothing. Example:
        // preference 1 writes jsonAdaptiveQuestion and sets LAST_QUESTION_ATTEMPTED_FROM to 1,
        // leaving the stored non-adaptive JSON as it was.
        if (hasCategoryData(categoryId)) {
            if (questionPreference == 1)
                setAdaptiveQuestionData(categoryId, jsonAdaptiveQuestion, questionPreference);
            else if (questionPreference == 0)
                setNonAdaptiveQuestionData(categoryId, jsonNonadaptiveQuestion, questionPreference);
        } else {
            // A new row stores both JSON strings whatever the preference, starts with empty
            // solved-answer data, reward 0 and zero rank values, and records the preference as the
            // last-attempted source.
            insertQuestionRecord(categoryId, jsonAdaptiveQuestion, jsonNonadaptiveQuestion, CommonUtils.EMPTY,
                    0, userRating, questionPreference, 0.0, 0, 0);
        }
    }

    public synchronized void saveRankingData(int categoryId, double rankPercentile, int rank, double userRating) {
        // Existing rows go through updateRankingData, which may skip the write while answers are
        // pending.
        if (hasCategoryData(categoryId))
            updateRankingData(categoryId, rankPercentile, rank, userRating);
        else {
            // New rows get empty question and answer data and a null last-attempted source, so
            // getLastQuestionAttemptedFrom returns null for this category until a question save or
            // updateLastQuestionAttempted sets it.
            insertQuestionRecord(categoryId, CommonUtils.EMPTY, CommonUtils.EMPTY, CommonUtils.EMPTY,
                    0, userRating, null, rankPercentile, rank, 0);
        }
    }


    /**
     * Adds to the stored counter instead of overwriting it: with 12 stored and timeTaken 5 the row
     * ends at 17. A category without a row reads as 0, and the update then matches no row, so
     * nothing is written.
     */
    public synchronized void addTimeTaken(int categoryId, int timeTaken) {
        int previousTimeTaken = getTimeTakenForLastQuestion(categoryId);
        int timeTakenToUpdate = previousTimeTaken + timeTaken;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_TIME_TAKEN_FOR_LAST_QUESTION, timeTakenToUpdate);

        db.update(TABLE_QUESTION_INFO, values, COLUMN_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
        db.close();
        this.close();
    }

    /**
     * Clears the counter that addTimeTaken accumulates, for every row of the category.
     */
    public synchronized void resetTimeTaken(int categoryId) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_TIME_TAKEN_FOR_LAST_QUESTION, 0);

        db.update(TABLE_QUESTION_INFO, values, COLUMN_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
        db.close();
        this.close();

    }

    /**
     * Reads the first matching row and returns 0 when the category has no row.
     */
    public synchronized int getTimeTakenForLastQuestion(int categoryId) {
        int timeTaken = 0;

        String selectQuery = "SELECT  " + COLUMN_TIME_TAKEN_FOR_LAST_QUESTION + " FROM " + TABLE_QUESTION_INFO + " WHERE "
                + COLUMN_CATEGORY_ID + " = '" + categoryId + "'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.getCount() == 0)
                return timeTaken;

            cursor.moveToFirst();

            if (cursor.getCount() <= 0)
                return timeTaken;

            timeTaken = cursor.getInt(cursor.getColumnIndex(COLUMN_TIME_TAKEN_FOR_LAST_QUESTION));
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return timeTaken;
    }


    /**
     * Returns 0 when the category has no row; rows made by insertQuestionRecord leave this column
     * NULL until an update sets it.
     */
    public synchronized int getTotalSolvedQuestions(int categoryId) {
        int totalSolvedQuestions = 0;

        String selectQuery = "SELECT  " + COLUMN_TOTAL_SOLVED_QUESTIONS + " FROM " + TABLE_QUESTION_INFO + " WHERE "
                + COLUMN_CATEGORY_ID + " = '" + categoryId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.getCount() == 0)
                return totalSolvedQuestions;

            cursor.moveToFirst();

            if (cursor.getCount() <= 0)

                return totalSolvedQuestions;

            totalSolvedQuestions = cursor.getInt(cursor.getColumnIndex(COLUMN_TOTAL_SOLVED_QUESTIONS));
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return totalSolvedQuestions;
    }

    /**
     * Reads and writes under the same lock: 7 stored becomes 8. updateTotalSolvedQuestions sets an
     * absolute count instead.
     */
    public synchronized void incrementTotalSolvedQuestions(int categoryId) {
        int prev = getTotalSolvedQuestions(categoryId);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put(COLUMN_TOTAL_SOLVED_QUESTIONS, prev + 1);
        db.update(TABLE_QUESTION_INFO, data, QuestionDatabase.COLUMN_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
        db.close();
        this.close();
    }

    /**
     * Returns 0 when no row exists; updateRankingData reads this before replacing RANK so the old
     * value can move to PREVIOUS_RANK.
     */
    public synchronized int getRank(int categoryId) {
        int rank = 0;
        String selectQuery = "SELECT  " + COLUMN_RANK + " FROM " + TABLE_QUESTION_INFO + " WHERE "
                + COLUMN_CATEGORY_ID + " = '" + categoryId + "'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.getCount() == 0)
                return rank;
            cursor.moveToFirst();
            if (cursor.getCount() <= 0)
                return rank;
            rank = cursor.getInt(cursor.getColumnIndex(COLUMN_RANK));
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return rank;
    }


    public synchronized double getUserRating(int categoryId) {
        // A category without a row yields AppUtils.defaultUserRating rather than 0, and
        // addUserRating adds its delta to whatever this returns.
        double rating = AppUtils.defaultUserRating;
        String selectQuery = "SELECT  " + COLUMN_USER_RATING_IN_A_CATEGORY + " FROM " + TABLE_QUESTION_INFO + " WHERE "
                + COLUMN_CATEGORY_ID + " = '" + categoryId + "'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.getCount() == 0)
                return rating;
            cursor.moveToFirst();
            if (cursor.getCount() <= 0)
                return rating;
            rating = cursor.getDouble(cursor.getColumnIndex(COLUMN_USER_RATING_IN_A_CATEGORY));
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return rating;
    }

    /**
     * Returns null both when the category has no row and when its reward column is NULL, so
     * callers can tell missing data apart from a reward of 0.
     */
    public synchronized Integer getUserReward(int categoryId) {
        int reward;
        String selectQuery = "SELECT  " + COLUMN_USER_REWARD_IN_A_CATEGORY + " FROM " + TABLE_QUESTION_INFO + " WHERE "
                + COLUMN_CATEGORY_ID + " = '" + categoryId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.getCount() == 0)
                return null;

            cursor.moveToFirst();

            if (cursor.getCount() <= 0)
                return null;

            if (cursor.isNull(cursor.getColumnIndex(COLUMN_USER_REWARD_IN_A_CATEGORY)))
                return null;

            reward = cursor.getInt(cursor.getColumnIndex(COLUMN_USER_REWARD_IN_A_CATEGORY));
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return reward;
    }

    /**
     * Null means either no row or a NULL column, as in a row made by saveRankingData; otherwise
     * the stored source value is returned.
     */
    public synchronized Integer getLastQuestionAttemptedFrom(int categoryId) {

        int lastQuestionAttemptedFrom;

        String selectQuery = "SELECT  " + COLUMN_LAST_QUESTION_ATTEMPTED_FROM + " FROM " + TABLE_QUESTION_INFO + " WHERE "
                + COLUMN_CATEGORY_ID + " = '" + categoryId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.getCount() == 0)
                return null;

            cursor.moveToFirst();

            if (cursor.getCount() <= 0)
                return null;

            if (cursor.isNull(cursor.getColumnIndex(COLUMN_LAST_QUESTION_ATTEMPTED_FROM)))
                return null;

            lastQuestionAttemptedFrom = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_QUESTION_ATTEMPTED_FROM));
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return lastQuestionAttemptedFrom;
    }

    /**
     * Returns null when the category has no row; otherwise the raw JSON text, which may be the
     * empty value stored on insert.
     */
    public synchronized String getSolvedAnswerData(int categoryId) {
        String solvedAnswerData = null;

        String selectQuery = "SELECT  " + COLUMN_SOLVED_ANSWER_DATA + " FROM " + TABLE_QUESTION_INFO + " WHERE "
                + COLUMN_CATEGORY_ID + " = '" + categoryId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.getCount() == 0)
                return solvedAnswerData;

            cursor.moveToFirst();

            if (cursor.getCount() <= 0)
                return solvedAnswerData;

            solvedAnswerData = cursor.getString(cursor.getColumnIndex(COLUMN_SOLVED_ANSWER_DATA));
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return solvedAnswerData;
    }

    /**
     * Sets only the source flag and leaves both question JSON columns untouched.
     */
    public synchronized void updateLastQuestionAttempted(int categoryId, int lastQuestionAttemptedFrom) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_LAST_QUESTION_ATTEMPTED_FROM, lastQuestionAttemptedFrom);

        db.update(TABLE_QUESTION_INFO, values, COLUMN_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
        db.close();
        this.close();
    }


    /**
     * Adds to the stored reward: 30 stored plus 10 gives 40. Both save paths create rows with a
     * reward of 0.
     */
    public synchronized void addReward(int categoryId, int reward) {
        int userReward = getUserReward(categoryId);
        int totalReward = userReward + reward;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_REWARD_IN_A_CATEGORY, totalReward);
        db.update(TABLE_QUESTION_INFO, values, COLUMN_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
        db.close();
        this.close();
    }

    /**
     * Adds a delta to the stored rating: 1200.0 plus 15.5 stores 1215.5. With no row the default
     * rating is read, but the update matches no row and nothing is stored.
     */
    public synchronized void addUserRating(int categoryId, double rating) {
        double userRating = getUserRating(categoryId);
        double totalRating = userRating + rating;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_RATING_IN_A_CATEGORY, totalRating);

        db.update(TABLE_QUESTION_INFO, values,
                COLUMN_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
        db.close();
        this.close();

    }

    /**
     * Overwrites the count with an absolute value, unlike incrementTotalSolvedQuestions.
     */
    public synchronized void updateTotalSolvedQuestions(int categoryId, int answeredCount) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_TOTAL_SOLVED_QUESTIONS, answeredCount);
        db.update(TABLE_QUESTION_INFO, values, COLUMN_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
        db.close();
        this.close();
    }

    /**
     * Replaces the whole solved-answer JSON; hasUnsolvedAnswer, getUnsolvedAnswer and
     * updateRankingData all read this column.
     */
    public synchronized void updateSolvedAnswerData(int categoryId, String solvedAnswer) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_SOLVED_ANSWER_DATA, solvedAnswer);

        db.update(TABLE_QUESTION_INFO, values, COLUMN_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
        db.close();
        this.close();
    }

    /**
     * Writes the adaptive JSON and the source flag in one update, so the flag names the set this
     * call stored.
     */
    public synchronized void setAdaptiveQuestionData(int categoryId, String jsonData, int questionPreference) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_QUESTION_DATA_ADAPTIVE, jsonData);
        values.put(COLUMN_LAST_QUESTION_ATTEMPTED_FROM, questionPreference);

        db.update(TABLE_QUESTION_INFO, values, COLUMN_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
        db.close();
        this.close();
    }

    /**
     * Counterpart of setAdaptiveQuestionData for the non-adaptive column.
     */
    public synchronized void setNonAdaptiveQuestionData(int categoryId, String jsonData, int questionPreference) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_QUESTION_DATA_NON_ADAPTIVE_NORMAL, jsonData);
        values.put(COLUMN_LAST_QUESTION_ATTEMPTED_FROM, questionPreference);

        db.update(TABLE_QUESTION_INFO, values, COLUMN_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
        db.close();
        this.close();
    }

    public synchronized boolean hasUnsolvedAnswer(int categoryId) {
        // The SQL != filter drops rows whose data equals the empty value and, under SQL comparison
        // rules, rows where the column is NULL.
        String selectQuery = "SELECT  " + COLUMN_SOLVED_ANSWER_DATA + " FROM " + TABLE_QUESTION_INFO +
                " WHERE " + COLUMN_SOLVED_ANSWER_DATA + " != '" + CommonUtils.EMPTY + "' AND " +
                COLUMN_CATEGORY_ID + " = '" + categoryId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.getCount() == 0)
                return false;

            cursor.moveToFirst();

            if (cursor.getCount() <= 0)
                return false;

            // Parses each remaining row and returns true at the first whose array
            // CommonUtils.isArrayEmpty does not report as empty; a parse failure leaves array
            // null, which is judged by that same check.
            do {
                String answerData = cursor.getString(cursor.getColumnIndex(COLUMN_SOLVED_ANSWER_DATA));
                JSONArray array = null;
                try {
                    array = new JSONArray(answerData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!CommonUtils.isArrayEmpty(array)) {
                    return true;
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return false;
    }

    /**
     * Adds one prefetched question to the category's queue; repeated calls add further rows rather
     * than replacing earlier ones.
     */
    public synchronized void insertPrefetchQuestion(int categoryId, String jsonQuestionDetails) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(COLUMN_CATEGORY_ID, categoryId);
        values.put(COLUMN_QUESTION_DATA, jsonQuestionDetails);

        db.insert(TABLE_PREFETCH_QUESTION, null, values);

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        this.close();
    }

    /**
     * Returns the first row the query yields for the category, with its ID so the caller can
     * remove exactly that row through deletePrefetchQuestion, or null when the queue is empty.
     * Without ORDER BY, SQL does not fix which row comes first.
     */
    public synchronized PrefetchQuestion getPrefetchQuestion(int categoryId) {
        String selectQuery = "SELECT  * FROM " + TABLE_PREFETCH_QUESTION + " WHERE "
                + COLUMN_CATEGORY_ID + " = '" + categoryId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.getCount() == 0)
                return null;

            cursor.moveToFirst();

            if (cursor.getCount() <= 0)
                return null;

            String questionData = cursor.getString(cursor.getColumnIndex(COLUMN_QUESTION_DATA));
            Integer recId = cursor.getInt(cursor.getColumnIndex(COLUMN_KEY_ID));
            return new PrefetchQuestion(recId, questionData);
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
    }

    /**
     * Binds the category id as a query argument and selects only ID, since only the row count
     * matters.
     */
    public synchronized boolean hasPrefetchQuestion(int categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_KEY_ID + " FROM " + TABLE_PREFETCH_QUESTION + " WHERE "
                + COLUMN_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
    }

    /**
     * Returns the non-adaptive JSON for preference 0 and the adaptive JSON for 1, taken from the
     * first row. Any other preference makes the loop step through every row without returning, so
     * the result is null.
     */
    public synchronized String getQuestionData(int categoryId, int questionPreference) {
        String questionData = null;

        String selectQuery = "SELECT  " + COLUMN_QUESTION_DATA_ADAPTIVE + "," + COLUMN_QUESTION_DATA_NON_ADAPTIVE_NORMAL + " FROM " + TABLE_QUESTION_INFO + " WHERE "
                + COLUMN_CATEGORY_ID + " = '" + categoryId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.getCount() == 0)
                return questionData;

            cursor.moveToFirst();

            if (cursor.getCount() <= 0)
                return questionData;

            do {
                if (questionPreference == 0)
                    return cursor.getString(cursor.getColumnIndex(COLUMN_QUESTION_DATA_NON_ADAPTIVE_NORMAL));
                else if (questionPreference == 1)
                    return cursor.getString(cursor.getColumnIndex(COLUMN_QUESTION_DATA_ADAPTIVE));
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return questionData;
    }

    /**
     * Returns null, not an empty list, when the question table has no rows; otherwise one entry
     * per row, so a category id stored in two rows appears twice.
     */
    public synchronized ArrayList<Integer> getCategoryIds() {
        ArrayList<Integer> ids = new ArrayList<>();

        String selectQuery = "SELECT  " + COLUMN_CATEGORY_ID + " FROM " + TABLE_QUESTION_INFO;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.getCount() == 0)
                return null;

            cursor.moveToFirst();

            if (cursor.getCount() <= 0)
                return null;

            do {
                int categoryId = cursor.getInt(cursor.getColumnIndex(COLUMN_CATEGORY_ID));
                ids.add(categoryId);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return ids;
    }

    /**
     * Maps category id to name for every attempted category, or returns null rather than an empty
     * map when there are none.
     */
    public synchronized Map<Integer, String> getAttemptedCategories() {
        String selectQuery = "SELECT  * FROM " + TABLE_ATTEMPTED_QUESTION_INFO;
        Map<Integer, String> categories = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.getCount() == 0)
                return null;

            cursor.moveToFirst();

            if (cursor.getCount() <= 0)
                return null;

            do {
                int categoryId = cursor.getInt(cursor.getColumnIndex(COLUMN_CATEGORY_ID));
                String categoryName = cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY_NAME));
                categories.put(categoryId, categoryName);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return categories;
    }

    /**
     * Deletes a single queued question by its record ID, the one carried by the PrefetchQuestion
     * that getPrefetchQuestion returns.
     */
    public synchronized void deletePrefetchQuestion(int recId) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_PREFETCH_QUESTION, COLUMN_KEY_ID + " = ?", new String[]{String.valueOf(recId)});
        db.close();
        this.close();
    }

    /**
     * Searches all categories for pending answers and returns the first row whose solved-answer
     * JSON parses into an array not reported as empty, paired with its category id, or null when
     * there is none. hasUnsolvedAnswer applies the same test to one category.
     */
    public synchronized CategoryAnswers getUnsolvedAnswer() {
        String selectQuery = "SELECT  " + COLUMN_SOLVED_ANSWER_DATA + "," + COLUMN_CATEGORY_ID + " FROM " + TABLE_QUESTION_INFO +
                " WHERE " + COLUMN_SOLVED_ANSWER_DATA + " != '" + CommonUtils.EMPTY + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.getCount() == 0)
                return null;

            cursor.moveToFirst();

            if (cursor.getCount() <= 0)
                return null;

            do {
                String answerData = cursor.getString(cursor.getColumnIndex(COLUMN_SOLVED_ANSWER_DATA));
                JSONArray array = null;
                try {
                    array = new JSONArray(answerData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!CommonUtils.isArrayEmpty(array)) {
                    int categoryId = cursor.getInt(cursor.getColumnIndex(COLUMN_CATEGORY_ID));
                    return new CategoryAnswers(answerData, categoryId);
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return null;
    }

    /**
     * Category id is the primary key, so inserting a category that is already stored fails and the
     * original name stays; the transaction still commits.
     */
    public synchronized void insertAttemptedCategory(int categoryId, String categoryName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(COLUMN_CATEGORY_ID, categoryId);
        values.put(COLUMN_CATEGORY_NAME, categoryName);
        db.insert(TABLE_ATTEMPTED_QUESTION_INFO, null, values);

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        this.close();
    }

    /**
     * Writes new ranking values only while the category has no pending solved answers: the stored
     * text must be null or empty, or parse into an array that CommonUtils.isArrayEmpty reports as
     * empty. Otherwise the call leaves the row as it is.
     */
    public synchronized void updateRankingData(int categoryId, double rankPercentile, int rank, double userRating) {
        String solvedAnswer = getSolvedAnswerData(categoryId);
        JSONArray array = null;
        try {
            // A parse failure is swallowed and leaves array null, so the decision then rests on
            // the empty-text check and on how isArrayEmpty treats null.
            array = new JSONArray(solvedAnswer);
        } catch (JSONException e) {
        }

        if (TextUtils.isEmpty(solvedAnswer) || CommonUtils.isArrayEmpty(array)) {
            // The current rank is read before the write so it can be kept as the previous rank:
            // with stored rank 40 and new rank 35, the row ends with RANK 35 and PREVIOUS_RANK 40.
            int prevRank = getRank(categoryId);
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_RANK_PERCENTILE, rankPercentile);
            values.put(COLUMN_RANK, rank);
            values.put(COLUMN_PREVIOUS_RANK, prevRank);
            values.put(COLUMN_USER_RATING_IN_A_CATEGORY, userRating);

            db.update(TABLE_QUESTION_INFO, values, COLUMN_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
            db.close();
            this.close();
        }
    }
}
