/*
 * Tracks which tests belong to a campaign test in TABLE_CAMPAIGN_AND_TEST_MAPPING and rolls their
 * progress up into the campaign's row of CAMPAIGN_TEST_INFORMATION. A mapping starts with
 * TEST_INFO 0; getMapping treats 0 and 2 as still pending and 1 as done. markMappingDone sets one
 * mapping to 1, then calls getMapping and, when no pending mapping remains, calls
 * markCampaignTestDone to set the campaign's TEST_INFO to 1 as well.
 */
package com.talvabex.database.test;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvabex.database.QuestionDatabase;
import com.talvabex.model.TestInfo;

import java.sql.SQLDataException;

public class CampaignTestMappingTable extends QuestionDatabase
{
    /**
     * Created on the first getInstance call; later contexts are ignored.
     */
    private static CampaignTestMappingTable instance;

    public CampaignTestMappingTable(Context context)
    {
        super(context);
    }

    public static synchronized CampaignTestMappingTable getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CampaignTestMappingTable(context);
        }
        return instance;
    }

    //This will insert new mapping
    public synchronized void insertMapping(int campaignTestId, int testId, String testType) throws SQLDataException
    {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("CAMPAIGN_TEST_ID", campaignTestId);
        values.put("TEST_ID", testId);
        values.put("TEST_TYPE", testType);
        // 0 marks the new mapping as pending.
        values.put("TEST_INFO", 0);
        database.insert("TABLE_CAMPAIGN_AND_TEST_MAPPING", null, values);
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        this.close();
    }

    //This method will mark mapping as completed once test is attempted
    public synchronized void markMappingDone(int campaignTestId, int testId, String testType)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("TEST_INFO", 1);
        // All three keys must match, so the same test attached to the campaign under another
        // TEST_TYPE stays pending.
        db.update("TABLE_CAMPAIGN_AND_TEST_MAPPING", values,
                "TEST_ID = ? AND CAMPAIGN_TEST_ID = ? AND TEST_TYPE = ?",
                new String[]{String.valueOf(testId), String.valueOf(campaignTestId), testType});

        //for marking campaign as done
        TestInfo pendingTestMapping = getMapping(campaignTestId);
        // Example: campaign 7 maps tests 1 and 2; marking test 1 leaves test 2 pending, so nothing
        // more happens, and marking test 2 then finds none and marks campaign 7 done. The nested
        // calls take the same monitor, which Java allows from one thread.
        if (pendingTestMapping == null)
        {
            markCampaignTestDone(campaignTestId);
        }
    }

    //This method will give a pending mapping if any
    public synchronized TestInfo getMapping(int campaignTestId)
    {
        // Returns the first pending row only; markMappingDone just checks it for null, which also
        // comes back for a campaign with no mappings at all.
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT  * FROM TABLE_CAMPAIGN_AND_TEST_MAPPING" +
                " WHERE CAMPAIGN_TEST_ID = '" + campaignTestId + "'" +
                " AND (TEST_INFO = '0'" +
                " OR TEST_INFO = '2')", null);
        int testStatus;
        int testId;
        String testType;
        try
        {
            if (cursor.getCount() == 0)
            {
                return null;
            }
            cursor.moveToFirst();
            if (cursor.getCount() <= 0)
            {
                return null;
            } else
            {
                testStatus = cursor.getInt(cursor.getColumnIndex("TEST_INFO"));
                testId = cursor.getInt(cursor.getColumnIndex("TEST_ID"));
                testType = cursor.getString(cursor.getColumnIndex("TEST_TYPE"));

            }
        } finally
        {
            cursor.close();
        }
        return new TestInfo(campaignTestId, testId, testStatus, testType);
    }

    //This method will mark a campaign Test as Done
    public synchronized void markCampaignTestDone(int campaignTestId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("TEST_INFO", 1);
        // Changes the campaign table, not the mapping table; a campaign id with no row there
        // updates nothing.
        db.update("CAMPAIGN_TEST_INFORMATION", values,
                "CAMPAIGN_TEST_ID = ? ",
                new String[]{String.valueOf(campaignTestId)});
    }
}
