/*
 * Tracks, per test and question category, how many questions are to be asked and how many have
 * been solved, in TEST_CATEGORY_INFORMATION_RELATED. insertTestCategory adds one row per test and
 * category pair, incrementSolved advances the solved count as questions are answered, and
 * getNextCategoryId walks the categories in _ID order to pick the first one not yet used up. The
 * getters read single columns for a pair and fall back to 0 or AppUtils.nullErrorCode when the
 * pair has no row. One shared instance comes from getInstance, and its synchronized methods each
 * open and close the database themselves.
 */
package com.talvabex.database.test;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvabex.config.AppUtils;
import com.talvabex.database.QuestionDatabase;

import java.sql.SQLDataException;

public class TestCategoryTable extends QuestionDatabase {
    /**
     * Created on the first getInstance call with that call's context; later contexts are ignored.
     */
    private static TestCategoryTable testCategoryTable;

    public TestCategoryTable(Context context) {
        super(context);
    }

    public static synchronized TestCategoryTable getInstance(Context context) {
        if (testCategoryTable == null) {
            testCategoryTable = new TestCategoryTable(context);
        }
        return testCategoryTable;
    }

    /**
     * getNextCategoryId serves a test's categories in ascending _ID order, and noOfQuestionSolved
     * is usually 0 for a fresh row.
     */
    public synchronized void insertTestCategory(int testId, int categoryId, int totalQuestions, int noOfQuestionSolved, int testType)
            throws SQLDataException {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("TEST_ID", testId);
        values.put("CATEGORY_ID", categoryId);
        values.put("TOTAL_NO_OF_QUESTION", totalQuestions);
        values.put("NO_OF_QUESTION_SOLVED", noOfQuestionSolved);
        values.put("TEST_TYPE", testType);
        database.insert("TEST_CATEGORY_INFORMATION_RELATED", null, values);
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        this.close();
    }

    //This method wil return testType
    public synchronized int getTestType(int testId, int categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  TEST_TYPE FROM "
                + "TEST_CATEGORY_INFORMATION_RELATED WHERE "
                + "TEST_ID = '" + testId + "' AND CATEGORY_ID = '" + categoryId + "'", null);
        // Stays AppUtils.nullErrorCode when the test and category pair has no row.
        int testType = AppUtils.nullErrorCode;
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    testType = cursor.getInt(cursor.getColumnIndex("TEST_TYPE"));
                }
            }
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return testType;
    }

    //This method wil return Total no of  Question
    public synchronized int getTotalQuestions(int testId, int categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  TOTAL_NO_OF_QUESTION FROM "
                + "TEST_CATEGORY_INFORMATION_RELATED WHERE "
                + "TEST_ID = '" + testId + "' AND CATEGORY_ID = '" + categoryId + "'", null);
        // 0 is returned both for a missing pair and for a category stored with no questions.
        int totalNoOfQuestion = 0;
        try {
            if (cursor.getCount() == 0) {
                return totalNoOfQuestion;
            }
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) {
                return totalNoOfQuestion;
            } else {
                totalNoOfQuestion = cursor.getInt(cursor.getColumnIndex("TOTAL_NO_OF_QUESTION"));
                return totalNoOfQuestion;
            }
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
    }

    ///This method will give no of questions Solved
    public synchronized int getSolvedQuestions(int testId, int categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  NO_OF_QUESTION_SOLVED FROM "
                + "TEST_CATEGORY_INFORMATION_RELATED WHERE "
                + "TEST_ID = '" + testId + "' AND CATEGORY_ID = '" + categoryId + "'", null);
        // A missing pair reads as 0 solved, which incrementSolved relies on as its starting count.
        int noOfQuestionSolved = 0;
        try {
            if (cursor.getCount() == 0) {
                return noOfQuestionSolved;
            }
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) {
                return noOfQuestionSolved;
            } else {
                noOfQuestionSolved = cursor.getInt(cursor.getColumnIndex("NO_OF_QUESTION_SOLVED"));
                return noOfQuestionSolved;
            }
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
    }

    //This method will increment Question Solved By 1
    public synchronized void incrementSolved(int testId, int categoryId) {
        // Read then write: the current count is fetched, which closes the database, and the
        // writable database is reopened to store count plus one, e.g. 2 becomes 3. Holding the
        // monitor across both steps keeps other synchronized calls on this instance from slipping
        // in between.
        int noOfQuestionSolved = getSolvedQuestions(testId, categoryId);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("NO_OF_QUESTION_SOLVED", noOfQuestionSolved + 1);

        // A pair with no row gets no new row: the read gave 0 and this update matches nothing.
        db.update("TEST_CATEGORY_INFORMATION_RELATED", values,
                "TEST_ID = ? AND CATEGORY_ID = ?",
                new String[]{String.valueOf(testId), String.valueOf(categoryId)});
        db.close(); // Closing database connection
        this.close();
    }

    //This method will return next CategoryId from which we wil be asking questions
    public synchronized int getNextCategoryId(int testId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  CATEGORY_ID FROM "
                + "TEST_CATEGORY_INFORMATION_RELATED WHERE "
                + "TEST_ID = '" + testId + "' AND TOTAL_NO_OF_QUESTION > NO_OF_QUESTION_SOLVED ORDER BY _ID ASC ", null);
        int categoryId = AppUtils.nullErrorCode;
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    categoryId = cursor.getInt(cursor.getColumnIndex("CATEGORY_ID"));
                }
            }
        } finally {
            cursor.close();
            db.close();
            this.close();
        }
        return categoryId;
    }
}
