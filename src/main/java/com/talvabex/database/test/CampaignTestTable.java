/*
 * Stores campaign test descriptions in CAMPAIGN_TEST_INFORMATION and reads them back as
 * CampaignInfo objects or as their TEST_INFO status alone. insertCampaignTest adds a row stamped
 * with the insert time, updateTestInfo sets the status on every row of a campaign id,
 * getCampaignTest returns the newest row for an id and getTestInfo returns just the status. The
 * same TEST_INFO column is also set to 1 from CampaignTestMappingTable once all of a campaign's
 * tests are done. getInstance hands out one shared instance whose data methods are synchronized.
 */
package com.talvabex.database.test;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvabex.config.AppUtils;
import com.talvabex.database.QuestionDatabase;
import com.talvabex.model.CampaignInfo;

public class CampaignTestTable extends QuestionDatabase {
    /**
     * Created on the first getInstance call with that call's context; later contexts are ignored.
     */
    private static CampaignTestTable instance;

    public CampaignTestTable(Context context) {
        super(context);
    }

    public static synchronized CampaignTestTable getInstance(Context context) {
        if (instance == null) {
            instance = new CampaignTestTable(context);
        }
        return instance;
    }

    //This method will insert in tables
    public synchronized void insertCampaignTest(int campaignTestId, String campaignName, String startIcon,
                                                String endIcon, String startButton, String endButton,
                                                String startMessage, String endMessage, String imageUrl) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("CAMPAIGN_TEST_ID", campaignTestId);
        values.put("CAMPAIGN_TEST_NAME", campaignName);
        // A new campaign starts with status 0.
        values.put("TEST_INFO", 0);
        values.put("START_ICON", startIcon);
        values.put("END_ICON", endIcon);
        values.put("START_BUTTON", startButton);
        values.put("END_BUTTON", endButton);
        values.put("START_MESSAGE", startMessage);
        values.put("END_MESSAGE", endMessage);
        values.put("IMAGE_URL", imageUrl);
        // The insert time in milliseconds, saved as text; getCampaignTest sorts on it to find the
        // latest row when one id was inserted more than once.
        values.put("ENTER_TIME", String.valueOf(System.currentTimeMillis()));
        database.insert("CAMPAIGN_TEST_INFORMATION", null, values);
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        this.close();
    }

    //This method will update testInformation
    public synchronized void updateTestInfo(int campaignTestId, int testInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("TEST_INFO", testInfo);
        // Every row with this campaign id gets the new value, older duplicates included.
        db.update("CAMPAIGN_TEST_INFORMATION", values,
                "CAMPAIGN_TEST_ID = ? ",
                new String[]{String.valueOf(campaignTestId)});
    }

    //this method will give the latest saved campaignTest
    public synchronized CampaignInfo getCampaignTest(int campaignTestId) {
        // Descending ENTER_TIME puts the most recent insert first, and only that first row is
        // read; millisecond strings of equal length sort the same as the numbers they spell.
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT  * FROM CAMPAIGN_TEST_INFORMATION" +
                " WHERE CAMPAIGN_TEST_ID = '" + campaignTestId + "'" +
                " ORDER BY ENTER_TIME DESC", null);
        String campaignTestName;
        int testStatus;
        String startIcon;
        String endIcon;
        String startButton;
        String endButton;
        String startMessage;
        String endMessage;
        String imageUrl;
        try {
            // No row yields null rather than an empty CampaignInfo.
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) {
                return null;
            } else {
                campaignTestName = cursor.getString(cursor.getColumnIndex("CAMPAIGN_TEST_NAME"));
                testStatus = cursor.getInt(cursor.getColumnIndex("TEST_INFO"));
                startIcon = cursor.getString(cursor.getColumnIndex("START_ICON"));
                endIcon = cursor.getString(cursor.getColumnIndex("END_ICON"));
                startButton = cursor.getString(cursor.getColumnIndex("START_BUTTON"));
                endButton = cursor.getString(cursor.getColumnIndex("END_BUTTON"));
                startMessage = cursor.getString(cursor.getColumnIndex("START_MESSAGE"));
                endMessage = cursor.getString(cursor.getColumnIndex("END_MESSAGE"));
                imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
            }
        } finally {
            cursor.close();
        }
        return new CampaignInfo(campaignTestId, testStatus, campaignTestName, startIcon, endIcon, startButton, endButton,
                startMessage, endMessage, imageUrl);
    }

    //This method will give test Info for a campaign
    public synchronized int getTestInfo(int campaignTestId) {
        // Reads TEST_INFO from the first row SQLite returns for the id.
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT TEST_INFO FROM CAMPAIGN_TEST_INFORMATION " +
                "WHERE CAMPAIGN_TEST_ID = '" + campaignTestId + "'", null);
        // Returned when the id has no row, so callers can tell a missing campaign apart from a
        // stored status.
        int testInfo = AppUtils.negativeLargeNumberAlt;
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    testInfo = cursor.getInt(cursor.getColumnIndex("TEST_INFO"));
                }
            }
        } finally {
            cursor.close();
        }
        return testInfo;
    }
}
