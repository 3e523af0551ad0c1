/*
 * Stores assessment test definitions in ASSESSMENT_TEST_TABLE of the inherited QuestionDatabase
 * and reads them back as AssessmentTest objects. insertTest creates a row in its starting state,
 * updateTestResult and updateQuestionsDone each change one column of that row, and getTest
 * rebuilds the whole row by TEST_ID. One shared instance is handed out by getInstance, and every
 * data method synchronizes on it, so calls through that instance run one at a time.
 */
package com.talvabex.database.test;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvabex.config.CommonUtils;
import com.talvabex.database.QuestionDatabase;
import com.talvabex.model.AssessmentTest;

import java.sql.SQLDataException;

public class AssessmentTestTable extends QuestionDatabase {
    /**
     * Created on the first getInstance call with that call's context; contexts passed later are
     * ignored.
     */
    private static AssessmentTestTable instance;

    public AssessmentTestTable(Context context) {
        super(context);
    }

    public static synchronized AssessmentTestTable getInstance(Context context) {
        if (instance == null) {
            instance = new AssessmentTestTable(context);
        }
        return instance;
    }

    //This method will insert new Test in table
    public synchronized void insertTest(int testId, String testName, String testType, String startButton, String startMessage,
                                        String startIcon, String endButton, String endMessage, String endIcon, int isQuestionFixed,
                                        int noOfQuestions, String testCategory, int skillId)
            throws SQLDataException {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("TEST_ID", testId);
        values.put("TEST_NAME", testName);
        values.put("TEST_TYPE", testType);
        // Parameters arrive as button, message, icon, but each is written under its own column, so
        // the order of these puts does not matter.
        values.put("START_BUTTON", startButton);
        values.put("START_ICON", startIcon);
        values.put("START_MESSAGE", startMessage);
        values.put("END_BUTTON", endButton);
        values.put("END_ICON", endIcon);
        values.put("END_MESSAGE", endMessage);
        // Every new test starts not completed, with no questions done and an empty result; the
        // caller cannot set these here.
        values.put("IS_TEST_COMPLETED", 0);
        values.put("IS_QUESTION_FIXED",isQuestionFixed);
        values.put("NO_OF_QUESTIONS",noOfQuestions);
        values.put("TEST_CATEGORY",testCategory);
        values.put("TEST_RESULT", CommonUtils.EMPTY);
        values.put("SKILL_ID",skillId);
        values.put("NO_OF_QUESTIONS_DONE",0);
        database.insert("ASSESSMENT_TEST_TABLE", null, values);
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        this.close();
    }
    //This method will update question Result
    public synchronized void updateTestResult(int testId, String testResult) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("TEST_RESULT", testResult);
        // Matches by TEST_ID; an unknown id changes no rows and raises no error.
        db.update("ASSESSMENT_TEST_TABLE", values,
                "TEST_ID = ?", new String[]{String.valueOf(testId)});
    }

    //This method will update questionsDone
    public synchronized void updateQuestionsDone(int testId, int questionsDone) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("NO_OF_QUESTIONS_DONE", questionsDone);
        // Stores the count as given rather than adding to it, so the caller passes the new total,
        // e.g. 4 after the fourth answer.
        db.update("ASSESSMENT_TEST_TABLE", values,
                "TEST_ID = ?", new String[]{String.valueOf(testId)});
    }

    //This method will return the test with the given testId, or null if none is stored
    public synchronized AssessmentTest getTest(int testId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The first matching row is used, and null is returned when no row has this TEST_ID.
        Cursor cursor = db.rawQuery("SELECT  * FROM ASSESSMENT_TEST_TABLE" +
                " WHERE TEST_ID = '" + testId + "'", null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) {
                return null;
            } else {
                int isTestCompleted = cursor.getInt(cursor.getColumnIndex("IS_TEST_COMPLETED"));
                int isQuestionFixed  = cursor.getInt(cursor.getColumnIndex("IS_QUESTION_FIXED"));
                int noOfQuestions  = cursor.getInt(cursor.getColumnIndex("NO_OF_QUESTIONS"));
                int noOfQuestionsDone  = cursor.getInt(cursor.getColumnIndex("NO_OF_QUESTIONS_DONE"));
                int skillId = cursor.getInt(cursor.getColumnIndex("SKILL_ID"));
                String testName = cursor.getString(cursor.getColumnIndex("TEST_NAME"));
                String testType = cursor.getString(cursor.getColumnIndex("TEST_TYPE"));
                String startButton = cursor.getString(cursor.getColumnIndex("START_BUTTON"));
                String startIcon = cursor.getString(cursor.getColumnIndex("START_ICON"));
                String startMessage = cursor.getString(cursor.getColumnIndex("START_MESSAGE"));
                String endButton = cursor.getString(cursor.getColumnIndex("END_BUTTON"));
                String endIcon = cursor.getString(cursor.getColumnIndex("END_ICON"));
                String endMessage = cursor.getString(cursor.getColumnIndex("END_MESSAGE"));
                String testCategory = cursor.getString(cursor.getColumnIndex("TEST_CATEGORY"));
                // AssessmentTest takes the icon before the button and message, unlike insertTest's
                // parameter order, so a new field must be placed by the constructor's order.
                return new AssessmentTest(testId, isTestCompleted, testName, testType, startIcon, startButton, startMessage, endIcon,
                        endButton, endMessage,isQuestionFixed,noOfQuestions,noOfQuestionsDone,testCategory,skillId);
            }
        } finally {
            // Runs after the return value is built, so the object holds plain values and not the
            // cursor.
            cursor.close();
            db.close();
            this.close();
        }
    }
}
