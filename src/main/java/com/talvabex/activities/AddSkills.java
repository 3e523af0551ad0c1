/*
 * Lets the user pick extra skills from a server list and post them. onCreate reads the ids the
 * user already has, sets up the views and requests the skill list. onDataLoaded then fills
 * allSkills and marks known ids as preselected. Taps toggle the other skills and record them in
 * selectedIds. The done button joins those ids and posts them with the user's uid. When that post
 * answers, the screen returns RESULT_OK to its caller and closes. Both responses arrive through
 * onDataLoaded and are told apart by their tag, which is the request URL.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import com.talvabex.R;
import com.talvabex.adapters.SkillAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.model.SelectionItem;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSkills extends BaseActivity implements View.OnClickListener {


    /**
     * PRESELECTED marks skills the user already has. Taps never change it, so only UNSELECTED and
     * SELECTED alternate.
     */
    public static int STATE_UNSELECTED = 0;
    public static int STATE_PRESELECTED = 1;
    public static int STATE_SELECTED = 2;


    private ListView skillListView;
    private AutoCompleteTextView searchView;

    private ProgressDialog progressDialog;
    private SkillAdapter skillAdapter;
    private ApiUrls apiUrls;
    private Button doneButton;

    /**
     * allSkills holds every fetched skill. filteredSkills holds the current search matches and is
     * empty while the search text is empty.
     */
    private ArrayList<SelectionItem> allSkills = new ArrayList<SelectionItem>();
    private ArrayList<SelectionItem> filteredSkills = new ArrayList<SelectionItem>();
    /**
     * Only skills ticked on this screen go here. The list drives the done button's visibility and
     * becomes the skill_id parameter.
     */
    private List<Integer> selectedIds = new ArrayList<Integer>();

    /**
     * Ids kept as strings, because they are compared with the string id of each fetched skill.
     */
    private List<String> selectedSkillIds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_skill);
        apiUrls = new ApiUrls(AddSkills.this);

        skillAdapter = new SkillAdapter(this, allSkills);
        //setup data
        Intent intent = getIntent();

        String selectedSkillString = intent.getStringExtra("intent_selected_skills");
        // The extra must be present, since split is called on it directly. For example "4,9" gives
        // ["4", "9"].
        selectedSkillIds = Arrays.asList(selectedSkillString.split(CommonUtils.COMMA));

        setupViews();
        fetchUrl(apiUrls.getSkillCategoriesUrl());
    }

    /**
     * Joins selectedIds with commas, so [3, 7] gives "3,7". The isEmpty check keeps a leading
     * comma out. The done button is the only caller, and it is visible only while something is
     * selected.
     */
    private void submitSelectedSkills() {
        String skillIds = CommonUtils.EMPTY;
        for (Integer skillId : selectedIds) {
            if (skillIds.isEmpty()) {
                skillIds = String.valueOf(skillId);
            } else {
                skillIds = skillIds + CommonUtils.COMMA + skillId;
            }
        }
        sendSkillsRequest(skillIds);
    }


    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void setupViews() {
        skillListView = (ListView) findViewById(R.id.mLstSkill);
        doneButton = (Button) findViewById(R.id.mBtnDone);
        searchView = (AutoCompleteTextView) findViewById(R.id.searchSkill);

        skillListView.setAdapter(skillAdapter);
        skillListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes whichever list the adapter shows: filteredSkills while a
                // search has matches, otherwise allSkills.
                ArrayList<SelectionItem> skills = filteredSkills.isEmpty() ? allSkills : filteredSkills;
                SelectionItem skill = skills.get(position);
                // Preselected skills match neither branch, so tapping them changes nothing.
                if (skill.getSelectionType() == STATE_UNSELECTED) {
                    skill.setSelectionType(STATE_SELECTED);
                    setSkillSelected(skill.getId(), true);
                } else if (skill.getSelectionType() == STATE_SELECTED) {
                    skill.setSelectionType(STATE_UNSELECTED);
                    setSkillSelected(skill.getId(), false);
                }
                skillAdapter.notifyDataSetChanged();
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                filterSkills(searchView.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitSelectedSkills();
            }
        });
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        // The dialog can be cancelled by the user; it is also dismissed in onDestroy so it does
        // not outlive the activity.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void setSkillSelected(int skillId, boolean isSelected) {
        if (isSelected) {
            selectedIds.add(skillId);
        } else {
            // The cast makes remove match by value. With a plain int, List.remove would treat the
            // id as an index.
            selectedIds.remove((Integer) skillId);
        }
        // The button is hidden whenever nothing is selected, so an empty skill list cannot be
        // posted.
        doneButton.setVisibility(selectedIds.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void sendSkillsRequest(String skillIds) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppPreferences.getUid(this));
        params.put("skill_id", skillIds);
        String addSkillUrl = apiUrls.getAddUserSkillUrl();
        postRequest(addSkillUrl, params);
    }

    /**
     * Matching is a case-insensitive substring test, so "jav" matches "Java". An empty search puts
     * the full list back in the adapter.
     */
    private void filterSkills(String search) {
        filteredSkills.clear();
        if (!search.isEmpty()) {
            if (allSkills != null && !allSkills.isEmpty()) {
                for (SelectionItem skill : allSkills) {
                    if (skill.getName().toLowerCase().contains(search.toLowerCase())) {
                        filteredSkills.add(skill);
                    }
                }
            }
            skillAdapter.setSkills(filteredSkills);
        } else {
            skillAdapter.setSkills(allSkills);
        }
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        switch (viewId) {

            case R.id.backBtn:
                finish();
                break;

        }
    }

    @Override
    public void onError(VolleyError error, String url) {
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            showProgress();
        } else {
            dismissProgress();
        }
    }

    @Override
    public void updatePermissionState(boolean isGranted, int permscode) {
    }

    @Override
    public void onDataLoaded(String response, String tag) {

        // Empty responses are ignored for both requests.
        if (!response.isEmpty()) {

            if (tag.equals(apiUrls.getSkillCategoriesUrl())) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String status = responseObject.optString("type");

                    // Only a type of "OK", in any case, fills the list; otherwise it stays empty.
                    if (status.equalsIgnoreCase("OK")) {

                        JSONArray payload = responseObject.optJSONArray("payload");
                        SelectionItem skillItem;
                        for (int i = 0; i < payload.length(); i++) {
                            JSONObject item = payload.optJSONObject(i);
                            String id = item.optString("id");
                            String name = item.optString("name");
                            String type = item.optString("type");
                            int selectionState = selectedSkillIds.contains(id) ? STATE_PRESELECTED : STATE_UNSELECTED;
                            skillItem = new SelectionItem(Integer.parseInt(id), name, type, selectionState);
                            allSkills.add(skillItem);
                        }
                        skillAdapter.setSkills(allSkills);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (tag.equals(apiUrls.getAddUserSkillUrl())) {
                // Only a response whose type is "OK", in any case, counts as success. The caller
                // gets RESULT_OK with intent_is_new_skills_added.
                try {
                    if (new JSONObject(response).optString("type").equalsIgnoreCase("OK")) {
                        Intent intent = new Intent();
                        intent.putExtra("intent_is_new_skills_added", AppUtils.valueYes);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
