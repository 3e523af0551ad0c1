/*
 * Shows the stored instructions for one test and, on Continue, opens QuestionAnswerTest with that
 * test's details from AssessmentTestTable. Test and campaign ids come from the intent; when
 * missing they default to 0.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.PrefKeys;
import com.talvabex.database.test.AssessmentTestTable;
import com.talvabex.model.AssessmentTest;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

public class TestInstructionScreen extends BaseActivity {
    private TextView instructionText;
    private AssessmentTestTable testInfoStore;
    private int testId;
    private int campaignId;

    private void bindViews() {
        instructionText = (TextView) findViewById(R.id.mTxtInstruction);
        Button continueButton = (Button) findViewById(R.id.mContinue);
        continueButton.setOnClickListener(view -> openTest(testId, campaignId));
    }

    /**
     * Forwards fixed-question mode, question counts, category and skill id from the stored test.
     * Finishing afterwards means going back from the test does not return to this screen.
     */
    private void openTest(int testId, int campaignId) {
        AssessmentTest assessedTest = testInfoStore.getTest(testId);
        Intent intent = new Intent(TestInstructionScreen.this, QuestionAnswerTest.class);
        intent.putExtra("intent_test_id", testId);
        intent.putExtra("intent_is_question_fixed", assessedTest.getIsQuestionFixed());
        intent.putExtra("intent_total_questions", assessedTest.getNoOfQuestions());
        intent.putExtra("intent_total_solved_questions", assessedTest.getNoOfQuestionsDone());
        intent.putExtra("intent_campaign_id", campaignId);
        intent.putExtra("intent_test_category", assessedTest.getTestCategory());
        intent.putExtra("intent_skill_id", assessedTest.getSkillId());
        startActivity(intent);
        finish();
    }

    private void showInstruction(String instruction) {
        instructionText.setText(instruction);
    }

    @Override
    public void onError(VolleyError error, String url) {

    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void updatePermissionState(boolean allPermissionGranted, int requestCode) {

    }

    @Override
    public void onDataLoaded(String data, String url) {

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruction_screen);
        testInfoStore = AssessmentTestTable.getInstance(this);
        session = new ApiUrls(this);
        testId = getIntent().getIntExtra("intent_test_id", 0);
        campaignId = getIntent().getIntExtra("intent_campaign_id", 0);
        bindViews();
        // The preference key is the instruction prefix with the test id appended, so each test
        // reads its own text.
        showInstruction(AppPreferences.getPreferenceString(this, PrefKeys.instructionData + testId));
    }
}
