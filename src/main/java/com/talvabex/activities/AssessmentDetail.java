/*
 * Shows a report card for one skill from a JSON string passed in the intent. onCreate builds the
 * list with its header and footer first, then parses the data. The parser takes the last array
 * element. Its "skill" entry fills the header with the overall percentage and a coloured rank
 * label. Every other key becomes a sub-category row. The floating button starts
 * AdaptiveQuestionAnswers for the same category and closes this screen. The network callbacks are
 * empty, because all data arrives through the intent.
 */
package com.talvabex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.adapters.AssessmentAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.CommonUtils;
import com.talvabex.helpers.ScrollInterfacedListView;
import com.talvabex.model.SubCategoryScore;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentDetail extends BaseActivity implements View.OnClickListener, ScrollInterfacedListView.OnDetectScrollListener {

    private TextView titleBar;
    private TextView skillNameView;
    private TextView differenceView;
    private TextView percentageView;
    private TextView backButton;
    private TextView rankIconView;

    private ImageButton addSkillButton;

    private View headerView;
    private View footerView;
    private ScrollInterfacedListView listView;

    private AssessmentAdapter assessmentAdapter;

    /**
     * One SubCategoryScore per non-"skill" key, in the order the JSON keys iterate.
     */
    private ArrayList<SubCategoryScore> assessmentItems = new ArrayList<SubCategoryScore>();

    /**
     * Defaults to 0 when the extra is absent. It is only forwarded to AdaptiveQuestionAnswers.
     */
    private int skillCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.assessment_details);

        assessmentAdapter = new AssessmentAdapter(this, assessmentItems);
        // Must run before loadAssessmentData, which writes into the header views found here.
        setupViews();

        String assessmentData = getIntent().getStringExtra("intent_assessment_data");
        skillCategoryId = getIntent().getIntExtra("intent_skill_category_id", 0);


        loadAssessmentData(assessmentData);
    }

    private void setupViews() {
        listView = (ScrollInterfacedListView) findViewById(R.id.mListView);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list as parent but not attached, so their layout params resolve
        // against the list; they are then added as header and footer.
        headerView = inflater.inflate(R.layout.assessment_detail_header, listView, false);
        footerView = inflater.inflate(R.layout.assessment_detail_footer, listView, false);

        skillNameView = (TextView) headerView.findViewById(R.id.mTxtSkillName);
        titleBar = (TextView) findViewById(R.id.titleBar);
        backButton = (TextView) findViewById(R.id.backBtn);
        percentageView = (TextView) headerView.findViewById(R.id.mTxtPercentage);
        rankIconView = (TextView) headerView.findViewById(R.id.changeRankIcon);
        differenceView = (TextView) headerView.findViewById(R.id.mSubCategoryDifference);
        addSkillButton = (ImageButton) findViewById(R.id.btnAddSkillFloating);

        // Header and footer are added before setAdapter.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(assessmentAdapter);
        backButton.setVisibility(View.INVISIBLE);

        addSkillButton.setOnClickListener(this);


        titleBar.setText("Report Card");
        listView.setOnDetectScrollListener(this);

    }

    private void loadAssessmentData(String assessmentData) {
        String skillName = CommonUtils.EMPTY;
        double overallPercentage = 0, difference = 0;
        try {
            JSONArray payload = new JSONArray(assessmentData);
            if (payload.length() > 0) {
                // Only the last element is read. With three snapshots in the array, only the third
                // is used.
                JSONObject scoreObject = payload.optJSONObject(payload.length() - 1);

                Iterator<String> keys = scoreObject.keys();

                while (keys.hasNext()) {

                    String key = keys.next();

                    // getJSONObject throws if a value is not an object, which ends the loop. Rows
                    // already added are kept, and the header still shows whatever was read.
                    JSONObject item = scoreObject.getJSONObject(key);
                    String name = item.optString("name");

                    JSONObject scoreItem = item.optJSONObject("correct");
                    if (scoreItem == null) {
                        scoreItem = new JSONObject();
                    }

                    // A missing difference falls back to 0. overall_percentage has no fallback, so
                    // a missing value yields NaN and shows as "NaN%".
                    double correctDifference = scoreItem.optDouble("difference", 0);
                    double percentage = scoreItem.optDouble("overall_percentage");

                    // The "skill" entry holds the overall score; every other key is a sub-category id
                    if (key.equalsIgnoreCase("skill")) {
                        skillName = item.optString("name");
                        overallPercentage = percentage;
                        difference = correctDifference;
                    } else if (!key.equalsIgnoreCase("user")) {
                        // "user" holds all users' score; every other key is a numeric
                        // sub-category id.
                        SubCategoryScore score = new SubCategoryScore(Integer.parseInt(key), name, percentage, correctDifference);
                        assessmentItems.add(score);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        skillNameView.setText(skillName);
        String ranking = CommonUtils.EMPTY;
        int rankColor = 0;
        // The sign of difference picks the label and colour. For example -3.0 gives red and
        // below_line_cheat, 2.5 gives green and above_line_cheat, and 0 gives black with no label.
        if (difference == 0) {
            ranking = CommonUtils.EMPTY;
            rankColor = getResources().getColor(R.color.black);

        } else if (difference < 0) {
            rankColor = getResources().getColor(R.color.red);
            ranking = getString(R.string.below_line_cheat);

        } else {
            rankColor = getResources().getColor(R.color.green);
            ranking = getString(R.string.above_line_cheat);
        }
        differenceView.setText(difference + "%");
        percentageView.setText(overallPercentage + "%");
        differenceView.setTextColor(rankColor);
        // The difference text is set but hidden, so only the rank icon shows the colour.
        differenceView.setVisibility(View.GONE);
        rankIconView.setTextColor(rankColor);
        rankIconView.setText(ranking);

        // The adapter receives the whole parsed list, even if parsing stopped early.
        assessmentAdapter.setAssessments(assessmentItems);

    }

    @Override
    public void onError(VolleyError error, String url) {
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void updatePermissionState(boolean isGranted, int permscode) {

    }

    @Override
    public void onDataLoaded(String response, String tag) {

    }

    @Override
    public void onUpScrolling() {
    }

    @Override
    public void onDownScrolling() {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.btnAddSkillFloating:
                // Opens the question screen for the same category and finishes this one, so going
                // back skips the old report.
                Intent questionsIntent = new Intent(AssessmentDetail.this, AdaptiveQuestionAnswers.class);
                questionsIntent.putExtra("intent_skill_category_id", skillCategoryId);
                startActivity(questionsIntent);
                finish();
                break;
        }
    }
}
