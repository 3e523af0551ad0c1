/*
 * Shows a campaign's start or end message screen around a campaign test, and opens the test or an
 * external video app from one action button. onCreate reads the campaign id from the intent and
 * looks the campaign up in the local campaign table. If it is not there, the campaign details are
 * requested over the network; the reply handled in onDataLoaded writes the campaign, its tests,
 * categories and question counts to local tables and preferences, then renders. showCampaignStatus
 * picks the icon, HTML message, button label and image from the stored test status (0, 1 or 2),
 * and onClick acts on the button's current label. campaignId and currentTest are set while loading
 * and read by the click handlers.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvabex.R;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.config.PrefKeys;
import com.talvabex.database.test.AssessmentTestTable;
import com.talvabex.database.test.CampaignTestMappingTable;
import com.talvabex.database.test.CampaignTestTable;
import com.talvabex.database.test.TestCategoryTable;
import com.talvabex.error.AppError;
import com.talvabex.helpers.FeedImageView;
import com.talvabex.model.AssessmentTest;
import com.talvabex.model.CampaignInfo;
import com.talvabex.model.TestInfo;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppPreferences;
import com.talvabex.util.BitmapCache;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.sql.SQLDataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignMessageScreenAfterAndBeforeTest extends BaseActivity implements View.OnClickListener {

    private TextView tvMsgIcon, tvErrorMsg;
    private WebView tvMessage;
    private Button btnAction;
    private RelativeLayout mRlError, mRlWholeScreen;
    private LinearLayout llImage;
    private ImageLoader imageLoader;
    private FeedImageView mImgPromotion;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private ProgressDialog dialog;
    private CampaignTestTable mCampaignTestTable;
    private AssessmentTestTable mAssessmentTestTable;
    private TestCategoryTable mTestCategoryTable;
    private CampaignTestMappingTable mCampaignTestMappingTable;
    /**
     * Read from the intent in loadCampaign; it keys every table lookup, preference key and
     * outgoing intent on this screen.
     */
    private int campaignId;
    /**
     * Set only in showCampaignStatus, when a test mapping exists and the status is not 1; the
     * START branch of onClick hands it to handleTestStatus, and it stays null when no mapping was
     * found.
     */
    private TestInfo currentTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // to remove title bar from activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCampaignTestTable = CampaignTestTable.getInstance(this);
        mAssessmentTestTable = AssessmentTestTable.getInstance(this);
        mTestCategoryTable = TestCategoryTable.getInstance(this);
        this.mCampaignTestMappingTable = CampaignTestMappingTable.getInstance(this);
        //initialize for firebase remote config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The ImageLoader combines the app's shared request queue with a new in-memory bitmap
        // cache; showCampaignContent hands it to FeedImageView for the promotion image.
        BitmapCache cache = new BitmapCache();
        imageLoader = new ImageLoader(RequestQueueManager.getInstance(this).getRequestQueue(), cache);
        // Must come after requestWindowFeature above, which Android rejects once content has been
        // set; initViews and loadCampaign then rely on the inflated views.
        setContentView(R.layout.campaign_message_screen_after_apply);
        initViews();
        // Runs after initViews because both of its branches end by writing into the views.
        loadCampaign();
    }

    private void loadCampaign() {
        Intent intent = getIntent();
        // A missing extra is treated as a programming error: AppError is thrown out of onCreate
        // instead of falling back to id 0.
        if (intent == null || !intent.hasExtra("intent_campaign_id")) {
            throw new AppError("Please send the campaign id in IntentHelper.INTENT_CAMPAIGN_ID key");
        }

        campaignId = intent.getIntExtra("intent_campaign_id", 0);
        // Null when this campaign has not been stored locally; the network path then stores it and
        // reaches showCampaignStatus through handleCampaignJson.
        CampaignInfo campaignInfo = mCampaignTestTable.getCampaignTest(campaignId);
        if (campaignInfo == null) {
            fetchCampaignDetails();
        } else {
            showCampaignStatus(campaignInfo);
        }
    }

    private void fetchCampaignDetails() {
        // The session's detail URL is a format pattern filled with the campaign id and then the
        // user id; the same call is repeated when the error panel is tapped, so a failed request
        // can be retried.
        fetchUrl(String.format(session.getCampaignTestDetailUrl(), Integer.valueOf(campaignId), AppPreferences.getUid(this)));
    }

    private void initViews() {
        tvMsgIcon = (TextView) findViewById(R.id.txtMessageIcon);
        tvMessage = (WebView) findViewById(R.id.txtMessage);
        tvErrorMsg = (TextView) findViewById(R.id.mTxtErrorMsg);
        btnAction = (Button) findViewById(R.id.buttonAction);
        mRlError = (RelativeLayout) findViewById(R.id.mRlError);

        llImage = (LinearLayout) findViewById(R.id.llImage);
        mImgPromotion = (FeedImageView) findViewById(R.id.mImgPromotion);

        mRlWholeScreen = (RelativeLayout) findViewById(R.id.mRlWholeScreen);
        btnAction.setOnClickListener(this);

        // The error panel that onError shows doubles as a retry button (see onClick).
        mRlError.setOnClickListener(this);
    }

    /**
     * Status 1 goes straight to the end content. With a mapped test, status 0 shows the campaign's
     * start content and status 2 shows the assessment test's own start content; any other status
     * returns without rendering. With no mapping, the status is written as 1 and the end content
     * is shown.
     */
    private void showCampaignStatus(CampaignInfo campaignInfo) {
        if (campaignInfo.getTestStatus() != 1) {
            TestInfo testInfo = mCampaignTestMappingTable.getMapping(campaignId);
            if (testInfo != null) {
                currentTest = testInfo;
                if (campaignInfo.getTestStatus() == 0) {
                    showCampaignContent(
                            campaignInfo.getStartIcon(),
                            campaignInfo.getStartMessage(),
                            campaignInfo.getStartButton(),
                            campaignInfo.getImgUrl()
                    );
                } else if (campaignInfo.getTestStatus() == 2) {
                    //test already started: show the test's own start message
                    String testType = testInfo.getTestType();
                    int testId = testInfo.getAnyTestId();
                    // Only assessment tests render here; a mapping of another type leaves the
                    // views as they were.
                    if (testType.equalsIgnoreCase("ASSESSMENT_TEST")) {
                        AssessmentTest assessmentTest = mAssessmentTestTable.getTest(testId);
                        showCampaignContent(
                                assessmentTest.getStartIcon(),
                                assessmentTest.getStartMessage(),
                                assessmentTest.getStartButton(),
                                campaignInfo.getImgUrl()
                        );
                    }
                }
                // Returning keeps the end content below from overwriting the start content just
                // shown.
                return;
            } else {
                // A campaign with no mapped test is recorded as status 1 and falls through to the
                // end content.
                mCampaignTestTable.updateTestInfo(campaignId, 1);
            }
        }
        showCampaignContent(
                campaignInfo.getEndIcon(),
                campaignInfo.getEndMessage(),
                campaignInfo.getEndButton(),
                campaignInfo.getImgUrl()
        );
    }

    /**
     * Marks the campaign test as started and opens the test
     */
    private void handleTestStatus(TestInfo testInfo) {
        // Status 1 is never lowered: only a campaign not already at 1 is moved to 2 before the
        // test opens.
        int status = mCampaignTestTable.getTestInfo(campaignId);
        if (status != 1) {
            mCampaignTestTable.updateTestInfo(campaignId, 2);
        }
        String testType = testInfo.getTestType();
        int testId = testInfo.getAnyTestId();
        if (testType.equalsIgnoreCase("ASSESSMENT_TEST")) {
            startTest(testId);
        } else {
            mCampaignTestTable.updateTestInfo(campaignId, 1);
            CampaignInfo campaignInfo = mCampaignTestTable.getCampaignTest(campaignId);
            showCampaignStatus(campaignInfo);
        }
    }

    private void showCampaignContent(String icon, String message, String button, String imageUrl) {
        // A non-empty imageUrl hides the text icon and loads the image; an empty one sets the icon
        // text and hides the image container.
        if (TextUtils.isEmpty(imageUrl)) {
            tvMsgIcon.setText(icon);
            llImage.setVisibility(View.GONE);
        } else {
            llImage.setVisibility(View.VISIBLE);
            mImgPromotion.setImageUrl(imageUrl, imageLoader);
            tvMsgIcon.setVisibility(View.GONE);
        }
        // The message is HTML: JavaScript is enabled, and AppUtils.wrapHtmlBody wraps the text
        // before WebView.loadData.
        tvMessage.getSettings().setJavaScriptEnabled(true);
        tvMessage.loadData(AppUtils.wrapHtmlBody(message), "text/html", "charset=utf-8");
        // This label is what onClick later compares with DOWNLOAD, START, COMPLETE or DONE.
        btnAction.setText(button);
    }

    /**
     * For each test object this stores a campaign-to-test mapping typed ASSESSMENT_TEST, the test
     * row, any instruction HTML, per-skill category rows and a count of questions done. A
     * SQLDataException from an insert is printed and skipped, so the later steps and tests still
     * run.
     */
    private void saveTestsFromJson(JSONArray tests) {
        for (int i = 0; i < tests.length(); i++) {
            JSONObject test = tests.optJSONObject(i);
            String testName = test.optString("name");
            int testId = test.optInt("id");
            try {
                mCampaignTestMappingTable.insertMapping(campaignId, testId, "ASSESSMENT_TEST");
            } catch (SQLDataException e) {
                e.printStackTrace();
            }

            int isQuesFixed = test.optInt("is_question_fixed");
            int numberOfQues = test.optInt("number_of_questions");
            String startIcon = test.optString("start_icon");
            String endIcon = test.optString("end_icon");
            String startButton = test.optString("start_button");
            String endButton = test.optString("end_button");
            String startMessage = test.optString("start_msg");
            String endMessage = test.optString("end_msg");
            String testType = test.optString("test_type");
            String testCategory = test.optString("test_category");
            JSONArray test_skills = test.optJSONArray("test_skills");
            String instructionData = test.optString("instruction_data");
            if (!TextUtils.isEmpty(instructionData)) {
                // Keyed by test id; startTest reads this key to decide whether the instruction
                // screen comes before the questions.
                AppPreferences.saveString(this, PrefKeys.instructionData + testId, instructionData);
            }

            // The first entry of test_skills becomes the test's skill id; optInt yields 0 for an
            // empty array.
            int skillId = test_skills.optInt(0);
            try {
                mAssessmentTestTable.insertTest(testId, testName, testType, startButton, startMessage, startIcon,
                        endButton, endMessage, endIcon, isQuesFixed, numberOfQues, testCategory, skillId);
            } catch (SQLDataException e) {
                e.printStackTrace();
            }

            // Counts are updated only when test_type is non-empty. With is_question_fixed 0 the
            // total sums num_ques_done over the composition entries (3 and 2 give 5); with 1 it is
            // the length of quesion_ids_done; any other value stores 0.
            int totalQuesDone = 0;
            if (!TextUtils.isEmpty(testType)) {
                if (isQuesFixed == 0) {
                    // this is question template test
                    JSONArray compositions = test.optJSONArray("composition");
                    for (int j = 0; compositions != null && j < compositions.length(); j++) {
                        JSONObject category = compositions.optJSONObject(j);
                        // skillId is reused for each composition entry's skill, replacing the
                        // value already written with the test row.
                        skillId = category.optInt("skill");
                        int noOfQuestion = category.optInt("questioncount");
                        int questionDone = category.optInt("num_ques_done");
                        String questionType = category.optString("questionsType");
                        // Stored as 1 when questionsType equals adaptive, ignoring case, and as 0
                        // otherwise.
                        boolean isAdaptive = questionType.equalsIgnoreCase("adaptive");
                        try {
                            mTestCategoryTable.insertTestCategory(testId, skillId, noOfQuestion, questionDone,
                                    isAdaptive ? 1 : 0);
                        } catch (SQLDataException e) {
                            e.printStackTrace();
                        }
                        totalQuesDone = totalQuesDone + questionDone;
                    }
                } else if (isQuesFixed == 1) {
                    // this is fixed template test
                    JSONArray questionIds = test.optJSONArray("quesion_ids_done");
                    totalQuesDone = questionIds == null ? 0 : questionIds.length();
                }
                mAssessmentTestTable.updateQuestionsDone(testId, totalQuesDone);
            }
        }
    }

    private void handleCampaignJson(JSONObject response) {
        // An empty reply, or one whose type is not ok, stores nothing and renders nothing.
        if (CommonUtils.isJsonEmpty(response)) return;

        String type = response.optString("type");
        if (type.equalsIgnoreCase("ok")) {
            String name = response.optString("name");
            String startIcon = response.optString("start_icon");
            String endIcon = response.optString("end_icon");
            String startButton = response.optString("start_button");
            String endButton = response.optString("end_button");
            String startMessage = response.optString("start_msg");
            String endMessage = response.optString("end_msg");
            String imgUrl = response.optString("img_url");
            JSONArray normalTests = response.optJSONArray("tjobtests");
            JSONArray videoTest = response.optJSONArray("tvideotests");
            // The campaign row is written first so that the re-read below can find it; rendering
            // then goes through local storage, as it does for a cached campaign.
            mCampaignTestTable.insertCampaignTest(campaignId, name, startIcon, endIcon, startButton, endButton, startMessage, endMessage, imgUrl);
            if (!CommonUtils.isArrayEmpty(normalTests)) {
                saveTestsFromJson(normalTests);
            }
            if (!CommonUtils.isArrayEmpty(videoTest)) {
                // Video tests are not stored as rows; only a per-campaign preference flag records
                // that the campaign has one.
                AppPreferences.saveBoolean(this, "is_campaign_has_video_test_" + campaignId, true);
            }
            CampaignInfo campaignInfo = mCampaignTestTable.getCampaignTest(campaignId);
            showCampaignStatus(campaignInfo);
        }
    }

    @Override
    public void onError(VolleyError error, String url) {
        // Swaps the content for the tappable error panel; a timeout gets the slow-connection text,
        // and any other error gets the no-internet text.
        setContentVisible(false);
        String message = getString(R.string.noInternetIssue);
        if (error instanceof TimeoutError) {
            message = getString(R.string.connection_slow);
        }
        tvErrorMsg.setText(message);
    }

    private void setContentVisible(boolean isContentVisible) {
        if (isContentVisible) {
            mRlWholeScreen.setVisibility(View.VISIBLE);
            mRlError.setVisibility(View.GONE);
        } else {
            mRlWholeScreen.setVisibility(View.GONE);
            mRlError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showProgress(boolean show) {
        // true creates and shows a new dialog; false dismisses the current one.
        if (show) {
            showProgressDialog();
        } else {
            dismissProgress();
        }
    }

    @Override
    public void updatePermissionState(boolean isGranted, int permissionCode) {

    }

    @Override
    public void onDataLoaded(String responseString, String url) {
        // The content area is shown before parsing, so an empty or unparseable reply leaves it
        // visible but unfilled; parse errors are only printed.
        setContentVisible(true);
        if (!TextUtils.isEmpty(responseString)) {
            try {
                JSONObject response = new JSONObject(responseString);
                handleCampaignJson(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonAction:
                // The action is chosen by the button's label, ignoring case. DOWNLOAD marks the
                // video part done, sets status 1 and opens the deferred URL from remote config, or
                // the deep URL when com.videoresume is installed, then finishes. START opens the
                // test, COMPLETE and DONE only finish, and any other label does nothing.
                if (btnAction.getText().toString().equalsIgnoreCase("DOWNLOAD")) {
                    // update campaign is_video test done
                    AppPreferences.saveBoolean(this, "is_campaign_video_test_done_" + campaignId, true);
                    // update campaign table as is_test_done as 1
                    mCampaignTestTable.updateTestInfo(campaignId, 1);
                    String videoAppUrl = mFirebaseRemoteConfig.getString(ApiUrls.CAMPAIGN_VIDEO_RESUME_DEFERRED_URL_KEY);
                    if (isPackageInstalled("com.videoresume")) {
                        // the video resume app is installed
                        videoAppUrl = mFirebaseRemoteConfig.getString(ApiUrls.CAMPAIGN_VIDEO_RESUME_DEEP_URL_KEY);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoAppUrl));
                    startActivity(intent);
                } else if (btnAction.getText().toString().equalsIgnoreCase("START")) {
                    handleTestStatus(currentTest);
                    return;
                } else if (!btnAction.getText().toString().equalsIgnoreCase("COMPLETE") && !btnAction.getText().toString().equalsIgnoreCase("DONE")) {
                    return;
                }
                finish();
                break;
            case R.id.mRlError:
                fetchCampaignDetails();
                break;
        }
    }

    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // reaching the return means it is present.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /*
   * Dismiss progress dialog if already shown
   * */
    public void dismissProgress() {
        // Does nothing when no dialog was ever created or when it is already hidden.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /*
  * Create and show a new progress dialog
  * */
    public void showProgressDialog() {
        // to show the loading
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.please_wait));
        // Cancelable, so the user can close it with back while the request continues.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Passes the test and campaign ids on and finishes this screen, so back does not return to it.
     */
    private void startInstructionScreen(int testId) {
        Intent intent = new Intent(this, TestInstructionScreen.class);
        intent.putExtra("intent_test_id", testId);
        intent.putExtra("intent_campaign_id", campaignId);
        startActivity(intent);
        finish();
    }

    private void startTest(int testId) {
        // Instruction HTML saved by saveTestsFromJson sends the user through the instruction
        // screen; without it, the question screen opens directly with the stored test settings and
        // progress counts.
        String html = AppPreferences.getPreferenceString(this, PrefKeys.instructionData + testId);
        if (CommonUtils.isEmptyOrNull(html)) {
            AssessmentTest test = mAssessmentTestTable.getTest(testId);
            Intent intent = new Intent(this, QuestionAnswerTest.class);
            intent.putExtra("intent_test_id", testId);
            intent.putExtra("intent_is_question_fixed", test.getIsQuestionFixed());
            intent.putExtra("intent_total_questions", test.getNoOfQuestions());
            intent.putExtra("intent_total_solved_questions", test.getNoOfQuestionsDone());
            intent.putExtra("intent_campaign_id", campaignId);
            intent.putExtra("intent_test_category", test.getTestCategory());
            intent.putExtra("intent_skill_id", test.getSkillId());
            startActivity(intent);
            finish();
        } else {
            startInstructionScreen(testId);
        }
    }
}
