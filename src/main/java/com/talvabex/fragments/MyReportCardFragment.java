/*
 * Builds a report card of skill and sub-skill scores; tapping a row opens a skill's assessment
 * details or a sub-skill's content list. When nothing has been loaded yet, onResume picks one data
 * source: a batched request for category ids passed in the arguments, the free-test skill score
 * endpoint, or the stored category filter fed straight into onRequestSuccess. onDataReceived
 * parses per-key arrays of score objects, and onRequestSuccess parses a "response" array of skill
 * entries; both turn them into CategoryScore rows appended to reportItems. updateList then shows
 * either the list or the no-reports view, and skillReports keeps each skill's raw JSON for the
 * detail screen.
 */
package com.talvabex.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.activities.AssessmentDetail;
import com.talvabex.activities.ContentList;
import com.talvabex.activities.HomeActivity;
import com.talvabex.adapters.ReportCardAdapter;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.database.QuestionApplyDatabase;
import com.talvabex.database.QuestionDatabase;
import com.talvabex.fragments2.NetworkFragment;
import com.talvabex.model.CategoryScore;
import com.talvabex.model.MenuSection;
import com.talvabex.util.AppPreferences;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReportCardFragment extends NetworkFragment {

    private RelativeLayout errorLayout, noReportLayout;
    private ListView reportList;
    private TextView errorText, noReportsText;
    private ProgressDialog progressDialog;
    /**
     * Rows in display order; both parse paths append to it, nothing here clears it, and the click
     * handler indexes it by list position.
     */
    private ArrayList<CategoryScore> reportItems = new ArrayList<>();
    private String categoryId;
    /**
     * Set when a "categoryId" argument is present; its value is copied into every CategoryScore
     * built by either parse path.
     */
    private Boolean hasCategoryFilter = false;
    private QuestionDatabase skillPrefs;
    /**
     * Raw JSON array of the data points for each skill id, filled in onDataReceived and handed as
     * a string to the assessment detail screen.
     */
    private Map<Integer, String> skillReports = new HashMap<>();

    /**
     * Puts one sub-request per category into a single map and posts the map to the
     * multiple-API-data URL with caching enabled.
     */
    private void loadCategories(List<Integer> categoryIds) {
        Map<String, JSONObject> jsonMap = new HashMap<>();
        buildRequests(categoryIds, jsonMap);
        postJsonMapWithCache(session.getMultipleApiDataUrl(), jsonMap, true, AppUtils.maxItemCount);
    }

    /**
     * Each id becomes {"url": ..., "requestType": "get"} under the key "MyReportCardFreeTest" plus
     * the id, so id 7 gives "MyReportCardFreeTest7". The URL template is filled with the user id,
     * the category id and the fixed values 2 and 30, and a JSONException skips only that id.
     */
    private void buildRequests(List<Integer> categoryIds, Map<String, JSONObject> jsonMap) {
        Iterator<Integer> iterator = categoryIds.iterator();
        while (iterator.hasNext()) {

            JSONObject request = new JSONObject();
            Integer categoryId = iterator.next();
            String url = String.format(session.getSkillPerformanceUrl(),
                    AppPreferences.getUid(getActivity()),
                    String.valueOf(categoryId),
                    String.valueOf(2),
                    String.valueOf(30));
            try {
                request.put("url", url);
                request.put("requestType", "get");
                jsonMap.put("MyReportCardFreeTest" + categoryId, request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when detached. Error types other than stepOne and stepTwo still show the error
     * layout but leave its text as it was.
     */
    private void showErrorState(boolean displayState, int errorType) {
        if (isAdded()) {
            if (displayState) {
                errorLayout.setVisibility(View.VISIBLE);
                reportList.setVisibility(View.GONE);
                if (errorType == AppUtils.stepOne) {
                    errorText.setText(getString(R.string.noInternetIssue));
                } else if (errorType == AppUtils.stepTwo) {
                    errorText.setText(getString(R.string.couldnt_connect_internet));
                }

            } else {
                errorLayout.setVisibility(View.GONE);
                reportList.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindViews(View view) {
        errorLayout = view.findViewById(R.id.rlErrorCase);
        noReportLayout = view.findViewById(R.id.rlNoReport);
        errorText = view.findViewById(R.id.mTxtError);
        noReportsText = view.findViewById(R.id.mTxtNoReports);
        reportList = view.findViewById(R.id.mList);
        // A row with a sub-category id opens the content list for that sub-skill. Otherwise the
        // assessment detail screen opens with the raw data stored for the row's skill, if any; a
        // row with neither does nothing.
        reportList.setOnItemClickListener((parent, vie, position, id) -> {
            Integer subSkillCategoryId = reportItems.get(position).getSubCategoryId();
            if (subSkillCategoryId != null) {

                Intent intent = new Intent(getActivity(), ContentList.class);
                intent.putExtra("intent_sub_skill_category_id", subSkillCategoryId);
                intent.putExtra("intent_sub_skill_category_name", reportItems.get(position).getSubCategoryName());
                startActivity(intent);
            } else if (skillReports.containsKey(reportItems.get(position).getCategoryId())) {
                Intent intent = new Intent(getActivity(), AssessmentDetail.class);
                intent.putExtra("intent_assessment_data", skillReports.get(reportItems.get(position).getCategoryId()));
                intent.putExtra("intent_skill_category_id", reportItems.get(position).getCategoryId());
                startActivity(intent);
            }
        });
    }

    /**
     * Passing true shows the list and hides the no-reports layout; passing false shows the
     * no-reports message instead. The error layout is hidden in both cases.
     */
    private void setEmptyState(boolean emptyState) {
        errorLayout.setVisibility(View.GONE);
        if (emptyState) {
            noReportLayout.setVisibility(View.GONE);
            reportList.setVisibility(View.VISIBLE);
        } else {
            noReportLayout.setVisibility(View.VISIBLE);
            noReportsText.setText(getString(R.string.no_reports_message));
            reportList.setVisibility(View.GONE);
        }
    }

    private void fetchSkillScores() {
        Map<String, String> params = new HashMap<>();
        // When the database returns no category ids, the request falls back to skill ids 1, 2 and
        // 3, sent joined as "1,2,3".
        ArrayList<Integer> categories = skillPrefs.getCategoryIds();
        if (categories == null) {
            categories = new ArrayList<>();
            categories.add(1);
            categories.add(2);
            categories.add(3);
        }

        params.put("skillIds", TextUtils.join(",", categories));
        // Asks for one batch of 30 results for the current user, with caching enabled.
        params.put("numOfBatches", String.valueOf(1));
        params.put("userId", AppPreferences.getUid(getActivity()));
        params.put("batchSize", String.valueOf(30));
        fetchDataWithCache(session.getFreeTestSkillScoreUrl(), params, true);
    }

    /**
     * Can be called before any dialog exists or after it has closed.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Builds a new adapter over reportItems on each call, so it can run again after more rows are
     * appended. Without an activity only the visibility changes and the old adapter stays.
     */
    private void updateList() {
        if (reportItems.isEmpty()) { //Datapoints not found
            setEmptyState(false);
            return;
        } else {
            setEmptyState(true);
        }
        if (getActivity() != null) { // Datapoint found
            ReportCardAdapter adapter = new ReportCardAdapter(reportItems, getActivity());
            reportList.setAdapter(adapter);
        }
    }

    private void initToolbar() {
        boolean isHome = getActivity() instanceof HomeActivity;
    }

    private void showProgressDialog() {
        // Each call creates a new dialog; dismissProgress closes only the latest one held in the
        // field.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_report_card, container, false);
        bindViews(view);
        initToolbar();
        // A categoryId argument turns on filtered mode; onResume later hands this value to
        // onRequestSuccess.
        if (getArguments() != null && getArguments().getString("categoryId") != null) {
            categoryId = getArguments().getString("categoryId");
            hasCategoryFilter = true;
        }

        // fetchSkillScores reads the category ids for the default request from this database.
        skillPrefs = new QuestionDatabase(getActivity());
        new QuestionApplyDatabase(getActivity());
        return view;
    }

    @Override
    public void onRequestError(VolleyError error, String url) {
        // Maps Volley failures to the two error messages; any other failure gets type 111, which
        // shows the error layout without changing its text.
        if(!isAdded())return;
        dismissProgress();
        int errorType;
        if (error instanceof NoConnectionError) {
            errorType = AppUtils.stepOne;
        } else if (error instanceof TimeoutError) {
            errorType = AppUtils.stepTwo;
        } else {
            errorType = 111;
        }
        showErrorState(true, errorType);
    }

    @Override
    public void onDataReceived(Object object, String apiEndPoint) {

        // Each top-level key maps to an array of data points; only the last element of each array
        // is read, and each of its keys can become one row.
        JSONObject response = (JSONObject) object;
        if (CommonUtils.isJsonEmpty(response)) {
            return;
        }

        Iterator<String> iterator = response.keys();
        JSONArray jsonArray;
        JSONObject jsonObject;
        while (iterator.hasNext()) {
            String responseKey = iterator.next();
            jsonArray = response.optJSONArray(responseKey);
            ArrayList<CategoryScore> dataList = new ArrayList<>();
            if (!CommonUtils.isArrayEmpty(jsonArray)) {
                jsonObject = jsonArray.optJSONObject(jsonArray.length() - 1);
                Iterator<String> respIterator = jsonObject.keys();
                // A sub-category entry gets isEnd when the 1-based visit counter equals length -
                // 1; hasMultipleDataPoint is true when that last data point has more than one key.
                int lastIndex = jsonObject.length() - 1;
                int index = 1;
                Boolean hasMultipleDataPoint = jsonObject.length() > 1 ? true : false;
                while (respIterator.hasNext()) {
                    Boolean isEnd = false;
                    try {
                        String key = respIterator.next();
                        JSONObject respObject = jsonObject.getJSONObject(key);
                        String categoryName = respObject.optString("name");
                        Integer categoryId = respObject.optInt("id");
                        JSONObject scoreObj = respObject.optJSONObject("correct");
                        if (scoreObj == null) {
                            scoreObj = new JSONObject();
                        }
                        double difference = scoreObj.optDouble("difference", 0);
                        // optDouble yields NaN when the percentage is missing. "skill" and "user"
                        // entries with NaN produce no row, but sub-category entries are added
                        // anyway.
                        Double percentage = scoreObj.optDouble("overall_percentage");
                        // A "skill" key gives the skill's headline row and stores the whole array
                        // for the detail screen.
                        if (key.equalsIgnoreCase("skill")) {
                            if (!percentage.isNaN()) {
                                skillReports.put(categoryId, jsonArray.toString());
                                Boolean isCategoryData = true;
                                Boolean isSubCategoryData = false;
                                dataList.add(new CategoryScore(categoryId,
                                        null,
                                        null,
                                        null,
                                        null,
                                        categoryName,
                                        percentage,
                                        difference,
                                        isCategoryData,
                                        hasMultipleDataPoint,
                                        isEnd,
                                        isSubCategoryData,
                                        this.hasCategoryFilter));
                            }
                        } else if (key.equalsIgnoreCase("user")) {
                            // A "user" entry becomes a row named after the response key and is
                            // flagged as both category data and sub-category data.
                            if (!percentage.isNaN()) {
                                dataList.add(new CategoryScore(categoryId, null,
                                        null,
                                        null,
                                        null,
                                        responseKey,
                                        percentage,
                                        difference,
                                        true,
                                        hasMultipleDataPoint,
                                        isEnd,
                                        true,
                                        this.hasCategoryFilter));
                            }
                        } else {
                            // Any other key is read as a numeric sub-category id; its score goes
                            // into the sub-category fields, and the category name and score fields
                            // stay null.
                            String subCategoryName = respObject.optString("name");
                            if (index == lastIndex) {
                                isEnd = true;
                            }

                            Integer subCategoryId = Integer.parseInt(key);
                            Boolean isCategoryData = false;
                            Boolean isSubCategoryData = false;
                            dataList.add(new CategoryScore(categoryId,
                                    subCategoryId,
                                    subCategoryName,
                                    percentage,
                                    difference,
                                    null,
                                    null,
                                    null,
                                    isCategoryData,
                                    hasMultipleDataPoint,
                                    isEnd,
                                    isSubCategoryData,
                                    this.hasCategoryFilter));
                        }

                        index++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Collections.sort is stable, so category detail rows move to the front and all other
            // rows keep their iteration order.
            Collections.sort(dataList, (o1, o2) -> Boolean.compare(o2.getIsCategoryDetail(), o1.getIsCategoryDetail()));

            if (dataList.size() > 0) {
                reportItems.addAll(dataList);
            }
        }

        // Runs even when no key produced rows, in which case the no-reports view is shown.
        updateList();
    }

    @Override
    public void onRequestSuccess(String result, String url) {
        if (isAdded()) {
            // The raw result first goes to parsePayloadAndNotify; the skill-score handling below
            // runs only if the fragment is still attached after that.
            parsePayloadAndNotify(result, new JSONObject(), url);
        }
        if (!isAdded()) return;

        // For the skill-score URL the body is an object with a "response" array; if that array is
        // missing, the list view is refreshed with the rows already held.
        if (url.equals(session.getFreeTestSkillScoreUrl())) {
            JSONArray responseArray;
            ArrayList<CategoryScore> dataList = new ArrayList<>();
            try {
                JSONObject obj = new JSONObject(result);
                responseArray = obj.optJSONArray("response");
                if (responseArray == null) {
                    updateList();
                    return;
                }
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject skillObj = responseArray.optJSONObject(i);
                    // Each entry with a "skill" object gives one skill row plus one row per
                    // sub-category. The object's first key is the category id, and its value maps
                    // sub-category ids to answer counts and percentages.
                    if (skillObj.has("skill")) {
                        String categoryName = skillObj.optString("name");
                        JSONObject catObj = skillObj.optJSONObject("skill");
                        String categoryId = catObj.keys().next();
                        JSONObject categoryScores = catObj.optJSONObject(categoryId);
                        // The skill percentage comes from answer counts summed over its
                        // sub-categories, not from averaging their percentages.
                        double percentage = calculatePercentage(categoryScores);
                        double difference = 0;
                        // The difference uses the previous array entry only when that entry has no
                        // "skill" key and its first key is the same category id. It is previous
                        // minus current, so 70.0 followed by 60.0 gives 10.0.
                        if ((i - 1) >= 0) {
                            JSONObject previousObj = responseArray.optJSONObject(i - 1);
                            if (!previousObj.has("skill")) {
                                String previousId = previousObj.keys().next();
                                if (previousId.equals(categoryId)) {
                                    difference = (calculatePercentage(previousObj.optJSONObject(previousId)) - percentage);
                                }
                            }
                        }
                        Boolean isCategoryData = true;
                        Boolean hasMultipleDataPoint = false;
                        Iterator<String> iterator = categoryScores.keys();
                        // hasMultipleDataPoint is true when the skill has at least one
                        // sub-category entry.
                        if (iterator.hasNext()) {
                            hasMultipleDataPoint = true;
                        }
                        dataList.add(new CategoryScore(Integer.valueOf(categoryId),
                                null,
                                null,
                                null,
                                null,
                                categoryName, percentage, difference, true, hasMultipleDataPoint, false, false, hasCategoryFilter));
                        while (iterator.hasNext()) {
                            String subCatCategoryId = iterator.next();
                            JSONObject subCategoryObj = categoryScores.optJSONObject(subCatCategoryId);
                            String subCatScore = subCategoryObj.optString("percentage");
                            String subCatName = subCategoryObj.optString("subCategory");
                            double subCatScore1 = Double.valueOf(subCatScore);
                            // Locale.US keeps '.' as the decimal separator so Double.valueOf can
                            // parse the formatted text; 66.666 becomes "66.67".
                            DecimalFormat df = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.US));
                            String parsedString = df.format(subCatScore1);
                            double difference1 = 0;
                            if ((i - 1) >= 0) {
                                JSONObject previousObj = responseArray.optJSONObject(i - 1);
                                if (!previousObj.has("skill")) {
                                    String previousId = previousObj.keys().next();
                                    if (previousId.equals(categoryId)) {
                                        JSONObject previousSkills = previousObj.optJSONObject(previousId);
                                        if (previousSkills.has(subCatCategoryId)) {
                                            JSONObject previousScore = previousSkills.optJSONObject(subCatCategoryId);
                                            // The sub-category difference uses the same previous
                                            // entry, looked up by sub-category id, and stays 0
                                            // when that id is absent there.
                                            difference1 = Double.valueOf(previousScore.optString("percentage")) - Double.valueOf(subCatScore);
                                        }
                                    }
                                }
                            }

                            Boolean last = false;
                            // The last sub-category of a skill is flagged as the end of its group.
                            if (!iterator.hasNext()) {
                                last = true;
                            }
                            dataList.add(new CategoryScore(Integer.valueOf(categoryId), Integer.valueOf(subCatCategoryId), subCatName,
                                    Double.valueOf(parsedString), difference1, null, null, null, false, hasMultipleDataPoint, last, false, hasCategoryFilter));
                        }


                    }
                }
            } catch (JSONException e) {
                // A parse error ends the loop, but rows built before it are still appended below.
                e.printStackTrace();
            }


            if (dataList.size() > 0) {
                reportItems.addAll(dataList);
            }

            updateList();
        }
    }

    /**
     * Category score is total right answers over total answers across all entries, times 100,
     * rounded to two decimals; 7 of 10 plus 5 of 10 gives 12/20 = 60.0.
     */
    private double calculatePercentage(JSONObject categoryScores) {
        Iterator<String> iterator = categoryScores.keys();
        double sum = 0.0;
        double noOfQues = 0.0;
        while (iterator.hasNext()) {
            String subCategoryId = iterator.next();
            JSONObject categoryObj = categoryScores.optJSONObject(subCategoryId);
            String totalAnswers = categoryObj.optString("totalAnswers");
            String totalCorrectAnswer = categoryObj.optString("totalRightAnswers");
            noOfQues = noOfQues + Double.valueOf(totalAnswers);
            sum = sum + Double.valueOf(totalCorrectAnswer);
        }
        double catScore = (sum / noOfQues) * 100;
        DecimalFormat df = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.US));
        String parsedString = df.format(catScore);
        return Double.valueOf(parsedString);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen(getString(R.string.com_talvabex_FragmentPac_MyReportCard));
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setSelectedSection(MenuSection.MY_REPORT_CARD);
        }

        // Data is fetched only while reportItems is empty; returning to a filled fragment just
        // rebuilds the list from the rows already held.
        if (reportItems.isEmpty()) {
            if (getArguments() != null && getArguments().containsKey("intent_category_ids")) {
                // Category ids arrive as one delimited string, which is split and parsed into
                // integers before the batched request.
                loadCategories(parseIntArray(splitByDelimiter(getArguments().getString("intent_category_ids", CommonUtils.EMPTY))));
            } else if (hasCategoryFilter) {
                // In filtered mode the stored category id string is passed as the result body for
                // the skill-score URL, so the same code parses it as it would a network response.
                onRequestSuccess(categoryId, session.getFreeTestSkillScoreUrl());
            } else {
                fetchSkillScores();
            }
        } else {
            updateList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showProgress(boolean show) {
        // true creates and shows a new dialog; false closes the current one if it is showing.
        if (show) {
            showProgressDialog();
        } else {
            dismissProgress();
        }
    }
}
