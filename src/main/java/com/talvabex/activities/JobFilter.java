/*
 * Lets the user set job-search filters (experience, locations, skill query tags and job type) and
 * returns RESULT_OK when done. Experience, tags and job type live in AppPreferences, while chosen
 * locations are rows in a CallingDetailsDatabase store mirrored by the cities list. Tapping a
 * section opens StateList, UserExperience or JobSearch for a result, and onActivityResult reloads
 * only the piece that screen changed. The done button writes experience and tags back, clears
 * prefetched details, finishes and then starts GetDataInBackgroundService for indexing.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talvabex.GetDataInBackgroundService;
import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.config.RequestCodes;
import com.talvabex.data.FormState;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.database.PrefetchDbHelper;
import com.talvabex.model.SelectableItem2;
import com.talvabex.util.AppPreferences;
import com.talvabex.widget.TagCloudLinkView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class JobFilter extends BaseActivity implements View.OnClickListener {

    private FloatingActionButton doneFab;

    private TextView selectedExperienceText;

    private Spinner jobTypeSpinner;
    /**
     * Read from preferences in onCreate before initViews shows it, replaced by the UserExperience
     * result, and written back to preferences on done.
     */
    private String selectedExperience;
    private RelativeLayout queryLayout, experienceLayout, citiesLayout;

    private TagCloudLinkView skillTags, cityTags;
    /**
     * Non-null once loadSelectedTags has run, since every branch there assigns it; onCreate runs
     * it before the done button gets its listener.
     */
    private Set<String> selectedTags;

    private CallingDetailsDatabase cityStore;
    /**
     * Holds the city store's rows in the same order the tags are drawn, which lets the city delete
     * listener remove an entry by its tag position.
     */
    private ArrayList<SelectableItem2> cities = new ArrayList<>();

    private void setupDoneButton() {

        doneFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cached prefetch details are cleared so results built for the old filters are not
                // reused after the filters change.
                new PrefetchDbHelper(JobFilter.this).clearDetails();
                Intent intent = new Intent();
                AppPreferences.setCurrentExp(getApplicationContext(), selectedExperience);
                // Runs at click time, so tags removed from selectedTags by the delete listener are
                // left out of the saved query string.
                saveSelectedTags();
                setResult(RESULT_OK, intent);
                finish();

                //start service for indexing
                startIndexingService();
            }
        });
    }
    
    /**
     * load saved location (either city or state) into repository
     **/
    private void loadSavedLocation() {
        // Seeds the store only when it has no rows, so an existing list of locations is never
        // overwritten by the saved preference.
        if (cityStore.getCities().isEmpty()) {
            String cityName = AppPreferences.getCurrentCity(getApplicationContext());
            String cityId = AppPreferences.getCurrentCityId(getApplicationContext());
            String stateName = AppPreferences.getCurrentState(getApplicationContext());
            String stateCode = AppPreferences.getCurrentStateId(getApplicationContext());
            
            // A saved city wins over a saved state; a state is stored as a row in the same city
            // table, keyed by its state id. Integer.parseInt throws NumberFormatException if the
            // stored id is not numeric.
            if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityId))
                cityStore.insertCity(Integer.parseInt(cityId), cityName);
            else if (!TextUtils.isEmpty(stateName) && !TextUtils.isEmpty(stateCode))
                cityStore.insertCity(Integer.parseInt(stateCode), stateName);
        }
    }

    /**
     * Open the job search screen
     **/
    private void openJobSearch() {
        Intent intent = new Intent(JobFilter.this, JobSearch.class);
        // The result arrives in onActivityResult under RequestCodes.codeOne, which reloads the
        // skill tags.
        startActivityForResult(intent, RequestCodes.codeOne);
    }

    private void startIndexingService() {
        Intent serviceIntent = new Intent(getApplicationContext(),
                GetDataInBackgroundService.class);
        // This boolean extra is passed to the service along with the start request.
        serviceIntent.putExtra(
                "intent_app_indexing_for_multiple_jobs",
                Boolean.TRUE);
        startService(serviceIntent);
    }
    
    private void setupJobTypeSpinner() {
        final JSONObject jsonObject = AppUtils.getStoredJson(this);
        final JSONObject jobTypeJsonObj = jsonObject.optJSONObject("jobTypes");
        // With no "jobTypes" object the spinner gets no adapter and no listener, and the stored
        // job type is left untouched.
        if (CommonUtils.isJsonEmpty(jobTypeJsonObj)) return;
        List<String> spinnerArray = new ArrayList<>();
        final List<String> keys = new ArrayList<>();
        // keys and spinnerArray fill in the same loop, so a spinner position indexes the matching
        // key; the labels are shown and the keys are saved.
        final Iterator<String> it = jobTypeJsonObj.keys();
        while (it.hasNext()) {
            final String nextKey = it.next();
            keys.add(nextKey);
            spinnerArray.add(jobTypeJsonObj.optString(nextKey));
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jobTypeSpinner.setAdapter(spinnerArrayAdapter);
        jobTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the key, not the label shown, for the chosen position.
                AppPreferences.setUserJobType(JobFilter.this, keys.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The saved key is matched case-insensitively against the JSON keys, and the first match
        // is selected; a saved key that is no longer present leaves the default selection.
        if (!TextUtils.isEmpty(AppPreferences.getUserJobType(this))) {
            for (int i = 0; i < keys.size(); i++) {
                if (keys.get(i).equalsIgnoreCase(AppPreferences.getUserJobType(this))) {
                    jobTypeSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    private void initViews() {
        doneFab = findViewById(R.id.fab_addfilter);
        doneFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
        selectedExperienceText = findViewById(R.id.txt_sel_exp);
        queryLayout = findViewById(R.id.layoutQuery);
        experienceLayout = findViewById(R.id.layoutExp);
        citiesLayout = findViewById(R.id.layoutCities);
        skillTags = findViewById(R.id.tagsLayout);
        cityTags = findViewById(R.id.cityLayout);
        TextView citiesTip, queryTip;
        citiesTip = findViewById(R.id.searchCities);
        queryTip = findViewById(R.id.searchQuery);
        jobTypeSpinner = findViewById(R.id.spinnerJobType);
        SpannableString spannableStringCities = new SpannableString(
                getString(R.string.add_location));
        citiesTip.setText(spannableStringCities);
        SpannableString spannableStringQuery = new SpannableString(
                getString(R.string.add_query));
        queryTip.setText(spannableStringQuery);

        // Null or empty experience falls back to the generic experience label.
        if (selectedExperience != null && !selectedExperience.isEmpty()) {
            selectedExperienceText.setText(selectedExperience);
        } else {
            selectedExperienceText.setText(R.string.experience);
        }

        queryLayout.setOnClickListener(this);
        citiesLayout.setOnClickListener(this);
        experienceLayout.setOnClickListener(this);
        // The spinner is set up last, once jobTypeSpinner has been found.
        setupJobTypeSpinner();
    }

    /**
     * Joins the tags with CommonUtils.COMMA in HashSet order, which is not fixed: {"java","sql"}
     * can be saved as "java,sql" or "sql,java". An empty set saves CommonUtils.EMPTY.
     */
    private void saveSelectedTags() {
        String tags = CommonUtils.EMPTY;
        for (String value : selectedTags) {
            if (tags.isEmpty())
                tags = value;
            else {
                tags = tags + CommonUtils.COMMA + value;
            }
        }
        AppPreferences.setQueryString(getApplicationContext(), tags);
    }

    private void populateCityTags() {
        // The existing tag list is cleared first so each reload replaces the tags instead of
        // adding to them.
        cityTags.getTags().clear();
        if (!cities.isEmpty()) {
            try {
                for (SelectableItem2 selectableItem : cities) {

                    // Each tag keeps the city's id, so the delete listener can remove the matching
                    // row from the store.
                    FormState tag = new FormState(selectableItem.getId(),
                            selectableItem.getName(), CommonUtils.EMPTY, CommonUtils.EMPTY, true);
                    cityTags.addTag(tag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            cityTags.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {
                @Override
                public void onTagDeleted(FormState tag, int viewId) {
                    // Removes the entry by its tag position and the store row by its id, which
                    // keeps the list and the store in step.
                    cities.remove(viewId);
                    cityStore.deleteCity(tag.getId());
                }
            });
        }

        // Called even with no cities, so tags removed by the clear above also disappear from the
        // view.
        cityTags.drawTags();
    }

    private void populateSkillTags() {
        skillTags.getTags().clear();
        if (!selectedTags.isEmpty()) {
            try {
                for (String selectableItem : selectedTags) {

                    // Every skill tag shares id 1, so deletions are matched by name instead of by
                    // id.
                    FormState tag = new FormState(1, selectableItem, CommonUtils.EMPTY, CommonUtils.EMPTY, true);
                    skillTags.addTag(tag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            skillTags.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {
                @Override
                public void onTagDeleted(FormState tag, int viewId) {
                    // Removal works on the in-memory set only; preferences change when the done
                    // button calls saveSelectedTags.
                    selectedTags.remove(tag.getName());
                }
            });
        }

        skillTags.drawTags();
    }

    @Override
    public void onError(VolleyError errorResponse, String errorMessage) {

    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void updatePermissionState(boolean isGranted, int requestCode) {

    }

    @Override
    public void onDataLoaded(String data, String url) {

    }

    /**
     * Reload cities and redraw the affected views
     **/
    private void reloadCities() {
        // The field is then pointed at the store's list, so tag positions match the current store
        // contents.
        cities.clear();
        cities = cityStore.getCities();
        populateCityTags();
    }

    /**
     * loads selected tags back
     **/
    private void loadSelectedTags() {
        String selectedQuery = AppPreferences.getQueryString(getApplicationContext());
        if (!TextUtils.isEmpty(selectedQuery)) {
            if (selectedQuery.contains(CommonUtils.COMMA)) {
                // Duplicate terms collapse in the HashSet: "java,sql,java" loads as {java, sql}.
                List<String> chunks = Arrays.asList(splitTags(selectedQuery));
                selectedTags = new HashSet<>(chunks);
            } else {
                //add single tag
                selectedTags = new HashSet<>();
                selectedTags.add(selectedQuery);
            }

            populateSkillTags();
        } else {
            // An empty set is created without redrawing, so a saved query cleared elsewhere leaves
            // any existing skill tags on screen.
            selectedTags = new HashSet<>();
        }
    }

    private String[] splitTags(String query) {
        return query.split(CommonUtils.COMMA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the UserExperience result carrying the chosen experience in the "exp"
        // extra.
        if (requestCode == 1 && resultCode
                == RESULT_OK) {
            if (data != null) {
                selectedExperience = data.getStringExtra("exp");
                AppPreferences.setCurrentExp(getApplicationContext(), selectedExperience);
                selectedExperienceText.setText(selectedExperience);
            }
        } else if (requestCode == 2 && resultCode
                == RESULT_OK) {
            if (data != null) {
                reloadCities();
            }

        } else if (requestCode == RequestCodes.codeOne && resultCode == RESULT_OK) {

            if (data != null) {
                loadSelectedTags();
                populateSkillTags();
            }
        }
    }

    @Override
    public void onClick(View clickedView) {
        Intent intent = null;
        int requestCode = 0;

        // openJobSearch starts its own activity, so for the query layout intent stays null and the
        // final start is skipped.
        if (clickedView.equals(citiesLayout)) {
            intent = new Intent(JobFilter.this, StateList.class);
            intent.putExtra("intent_city_need_to_ask", AppUtils.valueYes);
            requestCode = 2;
        } else if (clickedView.equals(experienceLayout)) {
            intent = new Intent(JobFilter.this, UserExperience.class);
            requestCode = 1;
        } else if (clickedView.equals(queryLayout)) {
            openJobSearch();
        }

        if (intent != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walkinfilter);

        // The store is created first because loadSavedLocation and reloadCities both read it.
        cityStore = new CallingDetailsDatabase(this);

        // The saved location is copied into the store only the first time this screen is opened;
        // the flag is set before the copy.
        if (!AppPreferences.getIsJobFilterHasOpened(this)) {
            AppPreferences.markJobFilterOpened(this);
            loadSavedLocation();
        }
        selectedExperience = AppPreferences.getCurrentExp(getApplicationContext());

        // initViews must come before reloadCities, loadSelectedTags and setupDoneButton, which use
        // the views it finds.
        initViews();
        reloadCities();
        loadSelectedTags();
        setupDoneButton();
    }
}
