package com.talvabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class QuestionApplyDatabase extends SQLiteOpenHelper {

    public static String startedState = "started";
    public static String completeState = "complete";

    private static final int DATABASE_VERSION = 7;

    public QuestionApplyDatabase(Context context) {
        super(context, "walkInDataQuestionApply.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String QUESTION_ANSWER_DATA_PERSONALITY = "CREATE TABLE QUESTION_ANSWER_DATA_PERSONALITY ( " +
                "SKILL_ID INTEGER PRIMARY KEY, " +
                "QUESTION_DATA STRING, " +
                "SOLVED_ANSWER_DATA STRING, " +
                "BUNDLE_ANSWER STRING, " +
                "IMAGE_URL STRING, " +
                "CURRENT_QUESTION_NUMBER INTEGER, " +
                "IS_ANY_ANSWER_SEND_TO_SERVER INTEGER, " +
                "ALL_QUESTIONS_SOLVED INTEGER, " +
                "JOB_TEST_STATE STRING)";

        String QUESTION_ANSWER_DATA_TEST = "CREATE TABLE QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL ( " +
                "TEST_ID INTEGER PRIMARY KEY, " +
                "QUESTION_DATA STRING, " +
                "SOLVED_ANSWER_DATA STRING, " +
                "TOTAL_SOLVED_QUESTIONS INTEGER, " +
                "TIME_TAKEN_FOR_LAST_QUESTION INTEGER, " +
                "IS_QUESTIONS_FIXED INTEGER, " +
                "TOTAL_NO_OF_QUESTION INTEGER, " +
                "TEST_STATE STRING, " +
                "bundled STRING)";

        String TEST_INFO = "CREATE TABLE TEST_INFORMATION ( " +
                "TEST_ID INTEGER PRIMARY KEY, " +
                "TEST_DESCRIPTION STRING)";

        String TEST_CATEGORY_INFORMATION_RELATED = "CREATE TABLE TEST_CATEGORY_INFORMATION_RELATED ( " +
                "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "TEST_ID INTEGER, CATEGORY_ID INTEGER, " +
                "TOTAL_NO_OF_QUESTION INTEGER, " +
                "TEST_TYPE INTEGER, " +
                "DATA_ENTRY_TIME INTEGER, " +
                "NO_OF_QUESTION_SOLVED INTEGER, " +
                "UNIQUE(TEST_ID , CATEGORY_ID))";

        db.execSQL(QUESTION_ANSWER_DATA_PERSONALITY);
        db.execSQL(QUESTION_ANSWER_DATA_TEST);
        db.execSQL(TEST_INFO);
        db.execSQL(TEST_CATEGORY_INFORMATION_RELATED);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            db.execSQL("CREATE TABLE QUESTION_ANSWER_DATA_PERSONALITY ( " +
                    "SKILL_ID INTEGER PRIMARY KEY, " +
                    "QUESTION_DATA STRING, " +
                    "SOLVED_ANSWER_DATA STRING, " +
                    "BUNDLE_ANSWER STRING, " +
                    "IMAGE_URL STRING, " +
                    "CURRENT_QUESTION_NUMBER INTEGER, " +
                    "IS_ANY_ANSWER_SEND_TO_SERVER INTEGER, " +
                    "ALL_QUESTIONS_SOLVED INTEGER, " +
                    "JOB_TEST_STATE STRING)");

            db.execSQL("DROP TABLE IF EXISTS QUESTION_ANSWER_DATA_TEST");

            db.execSQL("DROP TABLE IF EXISTS QUESTION_ANSWER_DATA_APPLY");

            db.execSQL("CREATE TABLE TEST_INFORMATION ( " +
                    "TEST_ID INTEGER PRIMARY KEY, " +
                    "TEST_DESCRIPTION STRING)");

            db.execSQL("CREATE TABLE TEST_CATEGORY_INFORMATION_RELATED ( " +
                    "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "TEST_ID INTEGER, " +
                    "CATEGORY_ID INTEGER, " +
                    "TOTAL_NO_OF_QUESTION INTEGER, " +
                    "TEST_TYPE INTEGER, " +
                    "DATA_ENTRY_TIME INTEGER, " +
                    "NO_OF_QUESTION_SOLVED INTEGER, " +
                    "UNIQUE(TEST_ID , CATEGORY_ID))");

            db.execSQL("CREATE TABLE QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL ( " +
                    "TEST_ID INTEGER PRIMARY KEY, " +
                    "QUESTION_DATA STRING, " +
                    "SOLVED_ANSWER_DATA STRING, " +
                    "TOTAL_SOLVED_QUESTIONS INTEGER, " +
                    "TIME_TAKEN_FOR_LAST_QUESTION INTEGER, " +
                    "IS_QUESTIONS_FIXED INTEGER, " +
                    "TOTAL_NO_OF_QUESTION INTEGER, " +
                    "TEST_STATE STRING, " +
                    "bundled STRING)");

        } else if (oldVersion == 2) {
            db.execSQL("DROP TABLE IF EXISTS QUESTION_ANSWER_DATA_TEST");

            db.execSQL("DROP TABLE IF EXISTS QUESTION_ANSWER_DATA_APPLY");

            db.execSQL("CREATE TABLE TEST_INFORMATION ( " +
                    "TEST_ID INTEGER PRIMARY KEY, " +
                    "TEST_DESCRIPTION STRING)");

            db.execSQL("CREATE TABLE TEST_CATEGORY_INFORMATION_RELATED ( " +
                    "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "TEST_ID INTEGER, " +
                    "CATEGORY_ID INTEGER, " +
                    "TOTAL_NO_OF_QUESTION INTEGER, " +
                    "TEST_TYPE INTEGER, " +
                    "DATA_ENTRY_TIME INTEGER, " +
                    "NO_OF_QUESTION_SOLVED INTEGER, " +
                    "UNIQUE(TEST_ID , CATEGORY_ID))");

            db.execSQL("CREATE TABLE QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL ( " +
                    "TEST_ID INTEGER PRIMARY KEY, " +
                    "QUESTION_DATA STRING, " +
                    "SOLVED_ANSWER_DATA STRING, " +
                    "TOTAL_SOLVED_QUESTIONS INTEGER, " +
                    "TIME_TAKEN_FOR_LAST_QUESTION INTEGER, " +
                    "IS_QUESTIONS_FIXED INTEGER, " +
                    "TOTAL_NO_OF_QUESTION INTEGER, " +
                    "TEST_STATE STRING, " +
                    "bundled STRING)");

        } else if (oldVersion == 3) {
            db.execSQL("DROP TABLE IF EXISTS QUESTION_ANSWER_DATA_APPLY");

            db.execSQL("DROP TABLE IF EXISTS QUESTION_ANSWER_DATA_TEST");

            db.execSQL("CREATE TABLE TEST_INFORMATION ( " +
                    "TEST_ID INTEGER PRIMARY KEY, " +
                    "TEST_DESCRIPTION STRING)");

            db.execSQL("CREATE TABLE TEST_CATEGORY_INFORMATION_RELATED ( " +
                    "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "TEST_ID INTEGER, " +
                    "CATEGORY_ID INTEGER, " +
                    "TOTAL_NO_OF_QUESTION INTEGER, " +
                    "TEST_TYPE INTEGER, " +
                    "DATA_ENTRY_TIME INTEGER, " +
                    "NO_OF_QUESTION_SOLVED INTEGER, " +
                    "UNIQUE(TEST_ID , CATEGORY_ID))");

            db.execSQL("CREATE TABLE QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL ( " +
                    "TEST_ID INTEGER PRIMARY KEY, " +
                    "QUESTION_DATA STRING, " +
                    "SOLVED_ANSWER_DATA STRING, " +
                    "TOTAL_SOLVED_QUESTIONS INTEGER, " +
                    "TIME_TAKEN_FOR_LAST_QUESTION INTEGER, " +
                    "IS_QUESTIONS_FIXED INTEGER, " +
                    "TOTAL_NO_OF_QUESTION INTEGER, " +
                    "TEST_STATE STRING, " +
                    "bundled STRING)");

        } else if (oldVersion == 4) {
            db.execSQL("DROP TABLE IF EXISTS QUESTION_ANSWER_DATA_TEST");

            db.execSQL("CREATE TABLE TEST_CATEGORY_INFORMATION_RELATED ( " +
                    "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "TEST_ID INTEGER, " +
                    "CATEGORY_ID INTEGER, " +
                    "TOTAL_NO_OF_QUESTION INTEGER, " +
                    "TEST_TYPE INTEGER, " +
                    "DATA_ENTRY_TIME INTEGER, " +
                    "NO_OF_QUESTION_SOLVED INTEGER, " +
                    "UNIQUE(TEST_ID , CATEGORY_ID))");

            db.execSQL("CREATE TABLE QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL ( " +
                    "TEST_ID INTEGER PRIMARY KEY, " +
                    "QUESTION_DATA STRING, " +
                    "SOLVED_ANSWER_DATA STRING, " +
                    "TOTAL_SOLVED_QUESTIONS INTEGER, " +
                    "TIME_TAKEN_FOR_LAST_QUESTION INTEGER, " +
                    "IS_QUESTIONS_FIXED INTEGER, " +
                    "TOTAL_NO_OF_QUESTION INTEGER, " +
                    "TEST_STATE STRING, " +
                    "bundled STRING)");

        } else if (oldVersion == 5) {
            db.execSQL("DROP TABLE IF EXISTS TEST_CATEGORY_INFORMATION");

            db.execSQL("CREATE TABLE TEST_CATEGORY_INFORMATION_RELATED ( " +
                    "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "TEST_ID INTEGER, " +
                    "CATEGORY_ID INTEGER, " +
                    "TOTAL_NO_OF_QUESTION INTEGER, " +
                    "TEST_TYPE INTEGER, " +
                    "DATA_ENTRY_TIME INTEGER, " +
                    "NO_OF_QUESTION_SOLVED INTEGER, " +
                    "UNIQUE(TEST_ID , CATEGORY_ID))");

            db.execSQL("ALTER TABLE QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL ADD COLUMN bundled " +
                    "STRING DEFAULT " + AppUtils.normalType + ";");

        } else if (oldVersion == 6) {
            db.execSQL("ALTER TABLE QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL ADD COLUMN bundled " +
                    "STRING DEFAULT " + AppUtils.normalType + ";");
        }
    }

    public synchronized void insertPersonality(int skillId, String questionData, String solvedAnswerData,
                                               int currentQuestionNumber, int isAnyAnswerSendToServer, int allQuestionsSolved,
                                               String jobTestState) {
        SQLiteDatabase db = this.getWritableDatabase(); // Open database for writing
        db.beginTransaction(); // Begin transaction

        ContentValues values = new ContentValues(); // Content values
        values.put("SKILL_ID", skillId); // Skill ID
        values.put("QUESTION_DATA", questionData); // Question data
        values.put("SOLVED_ANSWER_DATA", solvedAnswerData); // Solved answer data
        values.put("CURRENT_QUESTION_NUMBER", currentQuestionNumber); // Current question number
        values.put("IS_ANY_ANSWER_SEND_TO_SERVER", isAnyAnswerSendToServer); // Any answer send to server or not
        values.put("ALL_QUESTIONS_SOLVED", allQuestionsSolved); // All questions solved
        values.put("JOB_TEST_STATE", jobTestState); // Job test state
        values.put("BUNDLE_ANSWER", CommonUtils.EMPTY); // Bundle answer
        values.put("IMAGE_URL", CommonUtils.EMPTY); // Image URL

        db.insert("QUESTION_ANSWER_DATA_PERSONALITY", null, values); // insert row
        db.setTransactionSuccessful(); // Set transaction successful for last functions
        db.endTransaction(); // End transaction
        db.close(); // Close database
        close(); // release database resources
    }

    public synchronized void insertTestAnswer(int testId, String questionData, String solvedAnswerData, String testState,
                                              int isTestQuestionFixed, int totalNumberOfQuestions, int totalQuestionsSolved, String bundled) {

        SQLiteDatabase db = this.getWritableDatabase(); // Open database for writing
        db.beginTransaction(); // Begin transaction

        ContentValues values = new ContentValues(); // Content values
        values.put("TEST_ID", testId); // Test id
        values.put("QUESTION_DATA", questionData); // Question data
        values.put("SOLVED_ANSWER_DATA", solvedAnswerData); // Solved answer data
        values.put("TIME_TAKEN_FOR_LAST_QUESTION", 0); // Time taken for last question
        values.put("TOTAL_SOLVED_QUESTIONS", totalQuestionsSolved); // Total solved question
        values.put("TOTAL_NO_OF_QUESTION", totalNumberOfQuestions); // Total number of questions for the test
        values.put("TEST_STATE", testState); // Current test state
        values.put("IS_QUESTIONS_FIXED", isTestQuestionFixed); // Are questions for test fixed?
        values.put("bundled", bundled);

        db.insert("QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL", null, values); // Insert
        db.setTransactionSuccessful(); // Set transaction successful for last functions
        db.endTransaction(); // End transaction
        db.close(); // Close database
        close(); // Release resources

    }

    public synchronized void insertTestInformation(int testId, String testDescription) {
        SQLiteDatabase db = this.getWritableDatabase(); // Open database for writing
        db.beginTransaction(); // begin transaction

        ContentValues values = new ContentValues(); // Content values
        values.put("TEST_ID", testId); // Test id
        values.put("TEST_DESCRIPTION", testDescription); // Test description

        db.insert("TEST_INFORMATION", null, values); // Insert into test information
        db.setTransactionSuccessful(); // Set transaction successful
        db.endTransaction(); // End transaction
        db.close(); // Close database
        close(); // Release resources
    }

    public synchronized void insertTestCategory(int testId, int categoryId, int totalNumberOfQuestions, int questionsSolved, int testType) {

        SQLiteDatabase db = this.getWritableDatabase(); // Open database
        db.beginTransaction(); // Begin transaction

        ContentValues values = new ContentValues(); // Content values
        values.put("TEST_ID", testId); // Test id
        values.put("CATEGORY_ID", categoryId); // Category id
        values.put("TOTAL_NO_OF_QUESTION", totalNumberOfQuestions); // Total number of questions
        values.put("NO_OF_QUESTION_SOLVED", questionsSolved); // Number of questions solved
        values.put("TEST_TYPE", testType); // Current test type

        db.insert("TEST_CATEGORY_INFORMATION_RELATED", null, values); // Insert value
        db.setTransactionSuccessful(); // Set transaction successful for last functions
        db.endTransaction(); // End transaction
        db.close(); // Close database
        close(); // Release resources

    }

    public synchronized String getCurrentQuestionNumber(int skillId) {
        String currentQuestionNumber = CommonUtils.EMPTY; // Current question number
        String selectQuery = "SELECT  * FROM QUESTION_ANSWER_DATA_PERSONALITY WHERE SKILL_ID = '" + skillId + "'"; // Get current question number
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // move to first
                if (cursor.getCount() > 0) {
                    currentQuestionNumber = String.valueOf(cursor.getInt(cursor.getColumnIndex("CURRENT_QUESTION_NUMBER"))); // Get question number
                }
            }
        } finally {
            cursor.close(); // Close cursor
            db.close(); // Close database
            close(); // Release resources
        }
        return currentQuestionNumber; // Return current question number
    }

    public synchronized void updateCurrentQuestionNumber(int skillId, int currentQuestionNumber) {
        SQLiteDatabase db = this.getWritableDatabase(); // Get writable database
        ContentValues values = new ContentValues(); // Content values
        values.put("CURRENT_QUESTION_NUMBER", currentQuestionNumber); // Current question number
        db.update("QUESTION_ANSWER_DATA_PERSONALITY", values, "SKILL_ID = ?", new String[]{String.valueOf(skillId)}); // update current question number
        db.close(); // Close database
        close(); // Release resources
    }

    public synchronized String getPersonalityJobState(int skillId) {
        String jobTestState = CommonUtils.EMPTY; // Job test state
        String selectQuery = "SELECT  * FROM QUESTION_ANSWER_DATA_PERSONALITY WHERE SKILL_ID = '" + skillId + "'"; // Get job test state
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // Move to first
                if (cursor.getCount() > 0) {
                    jobTestState = cursor.getString(cursor.getColumnIndex("JOB_TEST_STATE")); // Job test state
                }
            }

        } finally {
            cursor.close(); // cursor close
            db.close(); // close database
            close(); // Release resources
        }
        return jobTestState; // Return job test state
    }

    public synchronized void updatePersonalityJobState(int skillId, String jobTestState) {
        SQLiteDatabase db = this.getWritableDatabase(); // Get writable database
        ContentValues values = new ContentValues(); // Content values
        values.put("JOB_TEST_STATE", jobTestState); // Job test state
        db.update("QUESTION_ANSWER_DATA_PERSONALITY", values, "SKILL_ID = ?", new String[]{String.valueOf(skillId)}); // Update job test state
        db.close(); // Close database
        close(); // Release resources
    }

    public synchronized String getPersonalityBundleAnswer(int skillId) {
        String bundleAnswer = CommonUtils.EMPTY; // Get bundle answer
        String selectQuery = "SELECT  * FROM QUESTION_ANSWER_DATA_PERSONALITY WHERE SKILL_ID = '" + skillId + "'"; // Get bundle answer
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // Move to first
                if (cursor.getCount() > 0) {
                    bundleAnswer = cursor.getString(cursor.getColumnIndex("BUNDLE_ANSWER")); // Bundle answer
                }
            }
        } finally {
            cursor.close(); // cursor close
            db.close(); // close database
            close(); // Release resources
        }
        return bundleAnswer; // Return bundle answer
    }

    public synchronized String getPersonalityImageUrl(int skillId) {
        String imageUrl = CommonUtils.EMPTY; // image url
        String selectQuery = "SELECT  * FROM QUESTION_ANSWER_DATA_PERSONALITY WHERE SKILL_ID = '" + skillId + "'"; // For image url of skill
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // Move to first
                if (cursor.getCount() > 0) {
                    imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL")); // Get image url of skill test
                }
            }
        } finally {
            cursor.close(); // cursor close
            db.close(); // close database
            close(); // Release resources
        }

        return imageUrl; // Return image url
    }

    public synchronized void updatePersonalityBundle(int skillId, String bundleAnswer, String skillImageUrl) {
        SQLiteDatabase db = this.getWritableDatabase(); // Open database
        ContentValues values = new ContentValues(); // Content values
        values.put("BUNDLE_ANSWER", bundleAnswer); // Bundle answer
        values.put("IMAGE_URL", skillImageUrl); // Image url of skill
        db.update("QUESTION_ANSWER_DATA_PERSONALITY", values, "SKILL_ID = ?", new String[]{String.valueOf(skillId)}); // Update bundle answer and skill image url
        db.close(); // Close database
        close(); // Release resources
    }

    public synchronized int getTotalQuestions(int testId, int categoryId) {
        int totalNumberOfQuestions = 0; // Total number of questions
        String selectQuery = "SELECT  TOTAL_NO_OF_QUESTION FROM TEST_CATEGORY_INFORMATION_RELATED WHERE TEST_ID = '" + testId + "' AND CATEGORY_ID = '" + categoryId + "'";
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // Move to first
                if (cursor.getCount() > 0) {
                    // Assign total number of questions
                    totalNumberOfQuestions = cursor.getInt(cursor.getColumnIndex("TOTAL_NO_OF_QUESTION"));
                }
            }
        } finally {
            cursor.close(); // cursor close
            db.close(); // close database
            close(); // Release resources
        }

        return totalNumberOfQuestions; // Return total number of questions
    }

    public synchronized String getTestQuestionData(int testId) {
        String questionData = null; // Question data
        String selectQuery = "SELECT  QUESTION_DATA FROM QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL WHERE TEST_ID = '" + testId + "'"; // For question data
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // Move to first
                if (cursor.getCount() > 0) {
                    questionData = cursor.getString(cursor.getColumnIndex("QUESTION_DATA")); // Get question data
                }
            }
        } finally {
            cursor.close(); // cursor close
            db.close(); // close database
            close(); // Release resources
        }
        return questionData; // Return question data
    }

    public synchronized String getPersonalitySolvedAnswer(int skillId) {
        String solvedAnswerData = CommonUtils.EMPTY; // Get solved answer data
        String selectQuery = "SELECT  * FROM QUESTION_ANSWER_DATA_PERSONALITY WHERE SKILL_ID = '" + skillId + "'"; // For personality
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // Move to first
                if (cursor.getCount() > 0) {
                    solvedAnswerData = cursor.getString(cursor.getColumnIndex("SOLVED_ANSWER_DATA")); // Get solved answer data
                }
            }
        } finally {
            cursor.close(); // cursor close
            db.close(); // close database
            close(); // Release resources
        }
        return solvedAnswerData; // Return solved answer
    }

    public synchronized String getTestSolvedAnswer(int testId) {
        String solvedAnswerData = null; // For solved answer data
        String selectQuery = "SELECT  SOLVED_ANSWER_DATA FROM QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL WHERE TEST_ID = '" + testId + "'"; // For test
        SQLiteDatabase db = this.getReadableDatabase(); // get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // Move to first
                if (cursor.getCount() > 0) {
                    solvedAnswerData = cursor.getString(cursor.getColumnIndex("SOLVED_ANSWER_DATA")); // Get solved answer data
                }
            }
        } finally {
            cursor.close(); // cursor close
            db.close(); // close database
            close(); // Release resources
        }
        return solvedAnswerData; // For solved answer data
    }

    public synchronized int getTimeTakeForLastQuestion(int testId) {
        int timeTaken = 0; // For time taken
        String selectQuery = "SELECT  TIME_TAKEN_FOR_LAST_QUESTION FROM QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL WHERE TEST_ID = '" + testId + "'"; // For time taken
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // Move to first
                if (cursor.getCount() > 0) {
                    timeTaken = cursor.getInt(cursor.getColumnIndex("TIME_TAKEN_FOR_LAST_QUESTION")); // Get time taken
                }
            }
        } finally {
            cursor.close(); // cursor close
            db.close(); // close database
            close(); // Release resources
        }
        return timeTaken; // Return time taken
    }

    public synchronized void updateTestQuestionData(int testId, String questionData) {
        SQLiteDatabase db = this.getWritableDatabase(); // Get writable database
        ContentValues values = new ContentValues(); // Content values
        values.put("QUESTION_DATA", questionData); // Question data
        db.update("QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL", values, "TEST_ID = ?", new String[]{String.valueOf(testId)}); // Update question data
        db.close(); // Close database
        close(); // Release resources
    }

    public synchronized void updateTestState(int testId, String testState) {
        SQLiteDatabase db = this.getWritableDatabase(); // Get writable database
        ContentValues values = new ContentValues(); // Content values
        values.put("TEST_STATE", testState); // Test state
        db.update("QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL", values, "TEST_ID = ?", new String[]{String.valueOf(testId)}); // Update test state
        db.close(); // Close database
        close(); //Release resources
    }

    public synchronized void updateTestSolvedAnswer(int testId, String solvedAnswerData) {
        SQLiteDatabase db = this.getWritableDatabase(); // Get writable database
        ContentValues values = new ContentValues(); // Content values
        values.put("SOLVED_ANSWER_DATA", solvedAnswerData); // Solved answer data
        db.update("QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL", values, "TEST_ID = ?", new String[]{String.valueOf(testId)}); // Update Solved answer data
        db.close(); // Close database
        close(); // Release resources
    }

    public synchronized void updateTotalSolved(int testId, int totalSolved) {
        SQLiteDatabase db = this.getWritableDatabase(); // Get writable database
        ContentValues values = new ContentValues(); // Content values
        values.put("TOTAL_SOLVED_QUESTIONS", totalSolved); // Total solved questions
        db.update("QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL", values, "TEST_ID = ?", new String[]{String.valueOf(testId)}); // Update total solved questions
        db.close(); // Close database
        close(); // Release resources

    }

    public synchronized int getQuestionsSolved(int testId, int categoryId) {
        int numberOfQuestionsSolved = 0;
        String selectQuery = "SELECT  NO_OF_QUESTION_SOLVED FROM TEST_CATEGORY_INFORMATION_RELATED WHERE TEST_ID = '" + testId + "' AND CATEGORY_ID = '" + categoryId + "'";
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // Move to first
                if (cursor.getCount() > 0) {
                    // Number of questions solved
                    numberOfQuestionsSolved = cursor.getInt(cursor.getColumnIndex("NO_OF_QUESTION_SOLVED")); // Get value for number of questions solved
                }
            }
        } finally {
            cursor.close(); // cursor close
            db.close(); // close database
            close(); // Release resources
        }
        return numberOfQuestionsSolved; // Return number of questions solved
    }

    public synchronized void incrementCategorySolved(int testId, int categoryId) {
        int questionsSolved = getQuestionsSolved(testId, categoryId); // Get questions solved
        SQLiteDatabase db = this.getWritableDatabase(); // Get writable database
        ContentValues values = new ContentValues(); // Content values
        values.put("NO_OF_QUESTION_SOLVED", ++questionsSolved); // Assign questions solved. Increment by 1
        db.update("TEST_CATEGORY_INFORMATION_RELATED", values, "TEST_ID = ? AND CATEGORY_ID = ?", new String[]{String.valueOf(testId), String.valueOf(categoryId)}); // Update test category information
        db.close(); // Close database
        close(); // Release resources
    }

    public synchronized int getUnsolvedCategoryId(int testId) {
        int categoryId = AppUtils.nullErrorCode; // Take null error code
        String selectQuery = "SELECT  CATEGORY_ID FROM TEST_CATEGORY_INFORMATION_RELATED WHERE TEST_ID = '" + testId + "' AND TOTAL_NO_OF_QUESTION > NO_OF_QUESTION_SOLVED ORDER BY _ID ASC "; // For unsolved category id
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // Move to first
                if (cursor.getCount() > 0) {
                    categoryId = cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")); // Category id is not solved
                }
            }
        } finally {
            cursor.close(); // cursor close
            db.close(); // close database
            close(); // Release resources

        }

        return categoryId;
    }

    public synchronized int getFirstUnsolvedTestId() {
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        String selectQuery = "SELECT  TEST_ID,SOLVED_ANSWER_DATA FROM QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL WHERE SOLVED_ANSWER_DATA != '" + CommonUtils.EMPTY + "' and bundled != '" + AppUtils.bundledType + "'";
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // Move to first
                if (cursor.getCount() > 0) {
                    do {
                        String solvedAnswerData = cursor.getString(cursor.getColumnIndex("SOLVED_ANSWER_DATA")); // Solved answer data
                        try {
                            JSONArray solvedAnswers = new JSONArray(solvedAnswerData);
                            if (!CommonUtils.isArrayEmpty(solvedAnswers)) {
                                return cursor.getInt(cursor.getColumnIndex("TEST_ID"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());

                }
            }
            return AppUtils.nullErrorCode;
        } finally {
            cursor.close(); // cursor close
            db.close(); // close database
            close(); // Release resources
        }
    }


    public synchronized boolean hasTestData(int testId) {
        String selectQuery = "SELECT  QUESTION_DATA FROM QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL WHERE TEST_ID = '" + testId + "'"; // For question data Check entry in database
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close(); // cursor close
            db.close(); // close database
            close(); // Release resources
        }
    }

    public synchronized String getTestQuestionDataValue(int testId) {
        String questionData = null;
        String selectQuery = "SELECT  QUESTION_DATA FROM QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL WHERE TEST_ID = '" + testId + "'"; // For question data
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // Move to first
                if (cursor.getCount() > 0) {
                    questionData = cursor.getString(cursor.getColumnIndex("QUESTION_DATA")); // Question data
                }
            }
        } finally {
            cursor.close(); // cursor close
            db.close(); // close database
            close(); // Release resources
        }

        return questionData;
    }

    public synchronized void updatePersonalityAnyAnswerSent(int skillId, int isAnyAnswerSendToServer) {
        SQLiteDatabase db = this.getWritableDatabase(); // Get writable database
        ContentValues values = new ContentValues(); // Content values
        values.put("IS_ANY_ANSWER_SEND_TO_SERVER", isAnyAnswerSendToServer); // Any answer send to server or not
        db.update("QUESTION_ANSWER_DATA_PERSONALITY", values, "SKILL_ID = ?", new String[]{String.valueOf(skillId)}); // Update answer send to server
        db.close(); // Close database
        close(); // Release resources
    }

    public synchronized void deletePersonality(int skillId) {
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        db.delete("QUESTION_ANSWER_DATA_PERSONALITY", "SKILL_ID = ?", new String[]{String.valueOf(skillId)}); // Delete skill id
        db.close(); // Close database
        close(); // Release resources

    }

    public synchronized void addTimeTaken(int testId, int timeTaken) {
        int previousTimeTaken = getLastQuestionTime(testId); // Get bonus
        int totalTimeTaken = previousTimeTaken + timeTaken; // Time taken
        SQLiteDatabase db = this.getWritableDatabase(); // Get writable database
        ContentValues values = new ContentValues(); // Content values
        values.put("TIME_TAKEN_FOR_LAST_QUESTION", totalTimeTaken); // Time taken for last question
        db.update("QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL", values, "TEST_ID = ?", new String[]{String.valueOf(testId)}); // Update time taken
        db.close(); // Close database
        close(); // Release resources
    }

    public synchronized void resetTimeTaken(int testId) {
        SQLiteDatabase db = this.getWritableDatabase(); // Get writable database
        ContentValues values = new ContentValues(); // Content values
        values.put("TIME_TAKEN_FOR_LAST_QUESTION", 0); // Reset time taken
        db.update("QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL", values, "TEST_ID = ?", new String[]{String.valueOf(testId)}); // Update time taken
        db.close(); // Close database
        close(); // Release resources
    }


    public synchronized void resetPersonality(int skillId) {
        SQLiteDatabase db = this.getWritableDatabase(); // Get writable database
        ContentValues values = new ContentValues(); // Content values
        values.put("SOLVED_ANSWER_DATA", CommonUtils.EMPTY); // Solved answer data
        values.put("QUESTION_DATA", CommonUtils.EMPTY); // Question data
        db.update("QUESTION_ANSWER_DATA_PERSONALITY", values, "SKILL_ID = ?", new String[]{String.valueOf(skillId)}); // Update personality
        db.close(); // Close DB
        close(); // Release resources
        updatePersonalityAnyAnswerSent(skillId, 1); // Mark answer as sent to server
    }

    public synchronized void resetPersonalityAnswer(int skillId, String bundledAnswer) {
        SQLiteDatabase db = this.getWritableDatabase(); // Get writable database
        ContentValues values = new ContentValues(); // Content values
        values.put("SOLVED_ANSWER_DATA", bundledAnswer); // Bundled answer
        db.update("QUESTION_ANSWER_DATA_PERSONALITY", values, "SKILL_ID = ?", new String[]{String.valueOf(skillId)}); // Update bundled answer
        db.close(); // CLose DB
        close(); // Release resources
        updatePersonalityAnyAnswerSent(skillId, 0); // Mark answer as not sent to server
    }

    public synchronized int getTotalSolvedQuestions(int testId) {
        int totalNumberSolved = 0; // Total number of questions solved
        String selectQuery = "SELECT  TOTAL_SOLVED_QUESTIONS FROM QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL WHERE TEST_ID = '" + testId + "'"; // For test id
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // Move to first
                if (cursor.getCount() > 0) {
                    totalNumberSolved = cursor.getInt(cursor.getColumnIndex("TOTAL_SOLVED_QUESTIONS")); // Get total questions solved
                }
            }
        } finally {
            cursor.close(); // Cursor close
            db.close(); // Close database
            close(); // Release resources
        }
        return totalNumberSolved; // Return total number of questions solved
    }

    public synchronized void incrementTotalSolved(int testId) {
        int numberOfQuestionsSolved = getTotalSolvedQuestions(testId); // Get total number of questions solved
        SQLiteDatabase db = this.getWritableDatabase(); // Get writable database
        ContentValues values = new ContentValues(); // Content values
        values.put("TOTAL_SOLVED_QUESTIONS", ++numberOfQuestionsSolved); // Total number of solved questions
        db.update("QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL", values, "TEST_ID = ?", new String[]{String.valueOf(testId)}); // Update total solved
        db.close(); // Close database
        close(); // Release resources
    }

    public synchronized int getTestType(int testId, int categoryId) {
        int testType = AppUtils.nullErrorCode; // Test type
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        String selectQuery = "SELECT  TEST_TYPE FROM TEST_CATEGORY_INFORMATION_RELATED WHERE TEST_ID = '" + testId + "' AND CATEGORY_ID = '" + categoryId + "'"; // For test category
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // move to first
                if (cursor.getCount() > 0) {
                    testType = cursor.getInt(cursor.getColumnIndex("TEST_TYPE")); // Get test type
                }
            }
        } finally {
            cursor.close(); // Cursor close
            db.close(); // Close DB
            close(); // Release resources
        }
        return testType; // Return test type
    }

    public synchronized String getTestDescription(int testId) {
        String testDescription = CommonUtils.EMPTY; // Get test description
        String selectQuery = "SELECT  TEST_DESCRIPTION FROM TEST_INFORMATION WHERE TEST_ID = '" + testId + "'"; // For test description of test
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // move to first
                if (cursor.getCount() > 0) {
                    testDescription = cursor.getString(cursor.getColumnIndex("TEST_DESCRIPTION")); // Assign test details
                }
            }
        } finally {
            cursor.close(); // Cursor close
            db.close(); // Close database
            close(); // Release resources
        }
        return testDescription; // test details of the test
    }

    public synchronized String getTestState(int testId) {
        String testState = CommonUtils.EMPTY; // assign empty test state
        String selectQuery = "SELECT  TEST_STATE FROM QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL WHERE TEST_ID = '" + testId + "'"; // For test state
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // move to first
                if (cursor.getCount() > 0) {
                    testState = cursor.getString(cursor.getColumnIndex("TEST_STATE")); // Test state of the current test
                }
            }
        } finally {
            cursor.close(); // Cursor close
            db.close(); // Close database
            close(); // Release resources
        }
        return testState; // Return test state
    }

    public synchronized int getLastQuestionTime(int testId) {
        int timeTaken = 0; // bonus time is zero by default
        SQLiteDatabase db = this.getReadableDatabase(); // Get readable database
        String selectQuery = "SELECT  TIME_TAKEN_FOR_LAST_QUESTION FROM QUESTION_ANSWER_DATA_TEST_FOR_ADAPTIVE_NORMAL WHERE TEST_ID = '" + testId + "'"; // For last question time
        Cursor cursor = db.rawQuery(selectQuery, null); // Raw query execution
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst(); // move to first
                if (cursor.getCount() > 0) {
                    timeTaken = cursor.getInt(cursor.getColumnIndex("TIME_TAKEN_FOR_LAST_QUESTION")); // Last question time
                }
            }
        } finally {
            cursor.close(); // Cursor close
            db.close(); // Close DB
            close(); // Release resources
        }
        return timeTaken; // return bonus time
    }

}
