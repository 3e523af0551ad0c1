/*
 * Shows the user's skill tests (practice, custom and campaign) fetched from the network and merged
 * with progress kept in local stores. loadTests sends the request; onRequestSuccess resets the
 * shared list and skill-id string, parses the three payload arrays into TestRanking rows, then
 * sorts and binds them, while onRequestError shows an error panel that retries when tapped. The
 * parsing reads and writes QuestionDatabase, QuestionApplyDatabase and CampaignTestTable, which
 * are created in onCreateView, so responses must arrive after the view exists. onResume reloads
 * only when nothing is cached or the static needsReload flag is set, and tapping a row opens a
 * screen chosen by that row's test type.
 */
package com.talvabex.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvabex.R;
import com.talvabex.activities.AdaptiveQuestionAnswers;
import com.talvabex.activities.AddSkills;
import com.talvabex.activities.CampaignMessageScreenAfterAndBeforeTest;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.MessageScreenAfterAndBeforeTest;
import com.talvabex.adapters.SkillInfoAdapter;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.database.QuestionApplyDatabase;
import com.talvabex.database.QuestionDatabase;
import com.talvabex.database.test.CampaignTestTable;
import com.talvabex.fragments2.NetworkFragment;
import com.talvabex.helpers.ScrollInterfacedListView;
import com.talvabex.model.TestRanking;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppPreferences;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySkillInfoFragment extends NetworkFragment implements View.OnClickListener,
        ScrollInterfacedListView.OnDetectScrollListener,
        SwipeRefreshLayout.OnRefreshListener {
    private ScrollInterfacedListView skillList;
    private TextView networkIssueText;
    /**
     * Static and public, so it is shared by every instance and can be set from outside; onResume
     * clears it before reloading.
     */
    public static boolean needsReload;
    private RelativeLayout errorLayout;
    private ImageButton addSkillButton;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Filled by the three parse methods and handed to the adapter itself, so sorting in showTests
     * reorders this list and list positions in the click handler index it directly.
     */
    private ArrayList<TestRanking> testItems = new ArrayList<>();
    private QuestionApplyDatabase customTestStore;
    private QuestionDatabase testProgressStore;
    private CampaignTestTable skillTestRepository;
    /**
     * Static, comma-joined ids of the practice tests from the last successful response, rebuilt
     * from empty on each one and passed to AddSkills.
     */
    private static String selectedSkillIds = CommonUtils.EMPTY;
    private FirebaseRemoteConfig remoteConfig;

    public static MySkillInfoFragment newInstance() {
        return new MySkillInfoFragment();
    }

    /**
     * Orders rows by ascending getListShowPriority; that slot holds each row's status value
     * (statusActive, statusApproved, statusDraft or statusExpired), so rows group by status.
     */
    static class PriorityComparator implements Comparator<TestRanking> {
        @Override
        public int compare(TestRanking a, TestRanking b) {
            return Integer.valueOf(a.getListShowPriority()).compareTo(b
                    .getListShowPriority());
        }
    }

    /**
     * A new cancellable dialog is built on every call and replaces the stored reference.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void showTests(ArrayList<TestRanking> testsList) {
        // Collections.sort is stable, so rows with equal priority keep the order they were added
        // in: practice, then custom, then campaign.
        Collections.sort(testsList, new PriorityComparator());
        SkillInfoAdapter mAdapter = new SkillInfoAdapter(getActivity(), testsList);
        skillList.setAdapter(mAdapter);
    }

    private void parseCampaignTests(JSONArray campaigns) {
        for (int k = 0; k < campaigns.length(); k++) {
            JSONObject campaignObj = campaigns.optJSONObject(k);
            int testId = campaignObj.optInt("testId");
            String testName = campaignObj.optString("testName");
            // Status 1 from the campaign table marks the test approved; any other value leaves it
            // active.
            int isComplete = skillTestRepository.getTestInfo(testId);
            boolean isTestApproved = isComplete == 1;
            int state;
            if (isTestApproved) {
                state = AppUtils.statusApproved;
            } else {
                state = AppUtils.statusActive;
            }

            // Campaign rows carry no rank, change or progress, only name, status and id.
            TestRanking campaignTest = new TestRanking(testName, String.valueOf(0), String.valueOf(0),
                    String.valueOf(0), 0, state, testId,
                    TestRanking.TestType.campaign);
            testItems.add(campaignTest);
        }
    }

    private void showState(boolean status, int statusCase) {
        // Network callbacks can arrive after the fragment is detached, when getString and the
        // views can no longer be used.
        if (!isAdded()) return;
        // The refresh spinner is stopped in both the error and the success case.
        swipeRefresh.post(() -> swipeRefresh.setRefreshing(false));
        if (status) {
            errorLayout.setVisibility(View.VISIBLE);
            skillList.setVisibility(View.GONE);
            // A statusCase matching neither step leaves the previous message text in place.
            if (statusCase == AppUtils.stepOne) {
                networkIssueText.setText(getString(R.string.noInternetIssue));
            } else if (statusCase == AppUtils.stepTwo) {
                networkIssueText.setText(getString(R.string.couldnt_connect_internet));
            }
        } else {
            errorLayout.setVisibility(View.GONE);
            skillList.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(View view) {
        skillList = (ScrollInterfacedListView) view
                .findViewById(R.id.mLsvSkillInfo);
        networkIssueText = (TextView) view.findViewById(R.id.networkIssueText);
        addSkillButton = (ImageButton) view.findViewById(R.id.btnAddSkillFloating);
        addSkillButton.setVisibility(View.GONE);
        errorLayout = (RelativeLayout) view.findViewById(R.id.rlErrorCase);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        addSkillButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);

        final boolean fromHome = getActivity() instanceof HomeActivity;

        skillList.setOnItemClickListener((parent, v, position, id) -> {
            // Custom tests go through openTestMessage, which checks the stored completion state
            // first.
            if (testItems.get(position).getTestType() == TestRanking.TestType.custom) {
                int testId = testItems.get(position).getAnyTestId();
                openTestMessage(testId);
            } else if (testItems.get(position).getTestType() == TestRanking.TestType.campaign) {
                // An approved campaign, whose status sits in the priority slot, shows the
                // completion toast instead of opening.
                if (testItems.get(position).getListShowPriority() == AppUtils.statusApproved) {
                    Toast.makeText(getActivity(), getString(R.string.tst_cplt_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                int testId = testItems.get(position).getAnyTestId();
                Intent intent = new Intent(getActivity(), CampaignMessageScreenAfterAndBeforeTest.class);
                intent.putExtra("intent_campaign_id", testId);
                startActivity(intent);
            } else {
                int testId = testItems.get(position).getAnyTestId();
                Intent startCategoryTest = new Intent(getActivity(),
                        AdaptiveQuestionAnswers.class);
                startCategoryTest
                        .putExtra("intent_skill_category_id", testId);
                startActivity(startCategoryTest);
            }

        });

        skillList.setOnDetectScrollListener(this);
    }

    @Override
    public void onUpScrolling() {

    }

    @Override
    public void onDownScrolling() {
        // Reads the list's scroll position; the values are not used yet.
        int itemLastPosition = skillList.getChildCount() - 1;
        int lastItem = skillList.getChildAt(itemLastPosition).getBottom();
        int listHeight = skillList.getHeight();
        int scrollDAta = skillList.getScrollY();
    }

    private void parseCustomTests(JSONArray customTests) {
        for (int k = 0; k < customTests.length(); k++) {
            JSONObject customTest = customTests.optJSONObject(k);

            int testId = customTest.optInt("testId");
            int totalSolved = customTest.optInt("totalSolved");
            int totalQuestion = customTest.optInt("totalQuestion");
            String testName = customTest.optString("testName");

            // Takes the larger of the local and server solved counts, e.g. local 7 and server 5
            // gives 7.
            int totalInDB = customTestStore.getTotalSolvedQuestions(testId);
            int totalSolvedQuestions = Math.max(totalInDB, totalSolved);

            int priority = AppUtils.statusDraft;
            // A full count marks the test complete in the store and gives it statusExpired; with
            // totalQuestion 10, 10 solved qualifies. A test with zero questions and zero solved
            // also matches.
            if (totalSolvedQuestions == totalQuestion) {
                customTestStore.updateTestState(testId, QuestionApplyDatabase.completeState);
                priority = AppUtils.statusExpired;
            }

            TestRanking frAndCsTests = new TestRanking(
                    testName,
                    String.valueOf(0),
                    String.valueOf(0),
                    String.valueOf(totalSolvedQuestions),
                    totalQuestion,
                    priority,
                    testId,
                    TestRanking.TestType.custom);
            testItems.add(frAndCsTests);
        }
    }

    private void parsePracticeTests(JSONArray practiceTests) {
        for (int i = 0; i < practiceTests.length(); i++) {
            JSONObject frObj = practiceTests.optJSONObject(i);
            int testId = frObj.optInt("testId");
            int totalSolved = frObj.optInt("totalSolved");
            String testName = frObj.optString("testName");
            int totalQuestion = frObj.optInt("totalQuestion");
            String testCertMin = frObj.optString("certificationMin");

            // The local variable shadows the static field and is written back on the next line;
            // ids 4 then 9 yield "4" and then 4 and 9 joined by CommonUtils.COMMA.
            String selectedSkillIds = getSelectedSkillIds();
            selectedSkillIds = selectedSkillIds.isEmpty() ? String.valueOf(testId) : selectedSkillIds + CommonUtils.COMMA + testId;
            MySkillInfoFragment.selectedSkillIds = selectedSkillIds;
            double percentile = frObj.optDouble("percentile");
            int rank = frObj.optInt("ratingRank", 0);
            // Read before saveRankingData, so it is the rank stored by the previous load and the
            // difference below compares old with new.
            int prevRank = testProgressStore.getRank(testId);
            double rating = frObj.optDouble("userRating");
            // Server ranking data is only stored when the local store holds no unsolved answer for
            // this test.
            if (!testProgressStore.hasUnsolvedAnswer(testId)) {
                testProgressStore.saveRankingData(testId, percentile, rank, rating);
            }

            int totalSolvedQuestions = testProgressStore.getTotalSolvedQuestions(testId);
            // When the server count is at least the local one, the store is raised to it; a higher
            // local count is kept as it is.
            if (totalSolvedQuestions <= totalSolved) {
                testProgressStore
                        .updateTotalSolvedQuestions(testId, totalSolved);
                totalSolvedQuestions = totalSolved;
            }
            // Only tests with at least one solved question are recorded as attempted.
            if (totalSolvedQuestions > 0) {
                testProgressStore.insertAttemptedCategory(testId, testName);
            }

            // No stored rank gives 0; stored 12 and new 8 give 4, so a positive value means the
            // rank number dropped.
            int difference = (prevRank == 0) ? 0 : prevRank - rank;
            TestRanking practiceTest = new TestRanking(testName,
                    String.valueOf(rank),
                    String.valueOf(difference), String.valueOf(totalSolvedQuestions),
                    totalQuestion,
                    AppUtils.statusActive, testId,
                    TestRanking.TestType.practice);
            // The remote-config template takes the remaining question count as its only format
            // argument.
            String certMsg = remoteConfig.getString(ApiUrls.CERT_MSG_KEY);
            if (!TextUtils.isEmpty(testCertMin)) {
                // With certificationMin "20" and 15 solved, 5 remain and the message is set; at 0
                // or fewer no message is attached.
                int qRemaining = Integer.parseInt(testCertMin) - totalSolvedQuestions;
                if (qRemaining > 0) {
                    practiceTest.setCertificationMinMsg(String.format(certMsg,
                            String.valueOf(qRemaining)));
                }
            }
            testItems.add(practiceTest);
        }
    }

    private void openTestMessage(int testId) {
        // The state comes from QuestionApplyDatabase, where parseCustomTests marks fully solved
        // tests complete.
        String state = customTestStore.getTestState(testId);
        if (state.equals(QuestionApplyDatabase.completeState)) {
            Toast.makeText(getActivity(), getString(R.string.tst_cplt_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), MessageScreenAfterAndBeforeTest.class);

        intent.putExtra("intent_test_id", testId);
        intent.putExtra("intent_previous_screen_gave_data_for_messages", false);
        intent.putExtra("intent_is_start_screen", true);
        startActivity(intent);
    }

    /**
     * Static, so other screens can read the ids collected by the last successful load.
     */
    public static String getSelectedSkillIds() {
        return selectedSkillIds;
    }

    private void hideProgressDialog() {
        // The dialog exists only after showProgress(true), and dismissing it after the fragment is
        // detached is skipped.
        if (progressDialog != null && progressDialog.isShowing() && isAdded()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_skill_info, container, false);
        // The stores are built with each new view, before any request can be made from onResume or
        // a refresh.
        testProgressStore = new QuestionDatabase(getActivity());
        customTestStore = new QuestionApplyDatabase(getActivity());
        skillTestRepository = CampaignTestTable.getInstance(getActivity());
        remoteConfig = FirebaseRemoteConfig.getInstance();
        initViews(view);
        // Posted so the spinner is turned on after the view is attached and laid out rather than
        // during inflation.
        swipeRefresh.post(() -> swipeRefresh.setRefreshing(true));
        return view;
    }

    @Override
    public void onRequestError(VolleyError error, String url) {
        if (!isAdded()) return;
        hideProgressDialog();
        int caseType;
        // No connection maps to stepOne; a timeout and every other Volley error map to stepTwo,
        // whose message differs.
        if (error instanceof NoConnectionError) {
            caseType = AppUtils.stepOne;
        } else if (error instanceof TimeoutError) {
            caseType = AppUtils.stepTwo;
        } else {
            caseType = AppUtils.stepTwo;
        }
        showState(true, caseType);
    }

    @Override
    public void onRequestSuccess(String response, String url) {
        if (!isAdded()) return;
        // The error panel is hidden even when the body turns out empty.
        showState(false, AppUtils.defaultCount);
        hideProgressDialog();
        // An empty body returns before anything is cleared, so the previous list and skill ids
        // stay as they were.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        // Both are reset before parsing so repeated loads do not append duplicate rows or ids.
        selectedSkillIds = CommonUtils.EMPTY;
        testItems.clear();
        try {
            JSONObject jsonObj = new JSONObject(response);
            String type = jsonObj.optString("type");
            // A type other than "ok" leaves the list empty, and an empty list is still bound
            // below.
            if (type.equalsIgnoreCase("ok")) {
                JSONObject payloadObj = jsonObj.optJSONObject("payload");

                JSONArray freeTest = payloadObj.optJSONArray("freeTest");
                if (!CommonUtils.isArrayEmpty(freeTest)) {
                    parsePracticeTests(freeTest);
                }
                JSONArray customTest = payloadObj.optJSONArray("customTest");
                if (!CommonUtils.isArrayEmpty(customTest)) {
                    parseCustomTests(customTest);
                }
                JSONArray campaignsTest = payloadObj.optJSONArray("campaigns");
                if (!CommonUtils.isArrayEmpty(campaignsTest)) {
                    parseCampaignTests(campaignsTest);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showTests(testItems);

        animateAddButton(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen(getString(R.string.com_talvabex_FragmentPac_MySkillsTestInformation));
        // Returning to the screen reuses the cached rows without a network call unless the list is
        // empty or a reload was requested.
        if (!testItems.isEmpty() && !needsReload) {
            showState(false, AppUtils.defaultCount);
            addSkillButton.setVisibility(View.GONE);
            showTests(testItems);
        } else {
            // The flag is cleared before the request so a single request answers one reload
            // request.
            needsReload = false;
            loadTests();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            showProgressDialog();
        } else {
            hideProgressDialog();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe listener can fire while the fragment is detaching, and loadTests needs its
        // activity for the uid.
        if (isAdded()) {
            loadTests();
        }
    }

    public void animateAddButton(boolean show) {
        if (show) {
            addSkillButton.setVisibility(View.GONE);
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(addSkillButton);
            viewPropertyAnimatorCompat.scaleX(1.0F);
            viewPropertyAnimatorCompat.scaleY(1.0F);
            viewPropertyAnimatorCompat.start();
        } else {
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(addSkillButton);
            viewPropertyAnimatorCompat.scaleX(0.0F);
            viewPropertyAnimatorCompat.scaleY(0.0F);
            viewPropertyAnimatorCompat.start();
            addSkillButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddSkillFloating:
                Intent intent = new Intent(getActivity(), AddSkills.class);
                intent.putExtra("intent_selected_skills", selectedSkillIds);
                // Started through the host activity, so the result is delivered to the activity's
                // onActivityResult rather than to this fragment.
                getActivity().startActivityForResult(intent, AppUtils.requestCode);
                break;
            case R.id.rlErrorCase:
                // Tapping the error panel retries the same request.
                loadTests();
                break;
        }
    }

    void loadTests() {
        Map<String, String> params = new HashMap<>();
        // The user id from preferences is the only request parameter.
        params.put("uid", AppPreferences.getUid(getActivity()));

        // Results come back asynchronously through onRequestSuccess or onRequestError, both
        // supplied by NetworkFragment's request handling.
        fetchDataWithCache(session.getTestsListUrl(), params, true);
    }
}
