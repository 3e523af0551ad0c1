/*
 * Shows a list of states loaded from the server or from a cached response and returns a state
 * choice to the calling screen. loadStates either replays the cached response or posts a request;
 * both paths end in onSuccess, which builds the adapter, while network failures reach onFailure
 * and swap the list for a retry message. A tapped state is returned as-is when the caller does not
 * want cities chosen. Otherwise it is stored in the local database, after removing the cities
 * mapped to it, or the user picks cities on MultiCitySelection, whose OK result is passed straight
 * back.
 */
package com.talvabex.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.talvabex.R;
import com.talvabex.adapters.StateAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.config.RequestCodes;
import com.talvabex.error.AppError;
import com.talvabex.model.StateItem;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.network.ApiClient;
import com.talvabex.network.ApiUrls;
import com.talvabex.network.ResponseParser;
import com.talvabex.util.AppPreferences;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateList extends BaseActivity implements ApiClient.ApiClientCallback {
    private ListView stateListView;
    private TextView networkIssueText;
    private TextView refreshText;
    private ProgressDialog progressDialog;
    private ApiUrls apiConfig;
    private StateAdapter stateAdapter;
    private AlertDialog cityDialog;
    private CallingDetailsDatabase stateDbHelper;
    /**
     * Holds the city ids mapped to the state last handled by removeStateCities; those are the ids
     * deleted from the database.
     */
    private ArrayList<Integer> stateCityIds = new ArrayList<>();
    /**
     * True when the caller's extra is anything other than the yes value, so a tap returns just the
     * state id and name instead of asking about cities.
     */
    private boolean returnStateOnly = false;

    /**
     * Throws when the extra is absent, so the caller must always say whether cities should be
     * asked for.
     */
    private void readCityPromptExtra() throws AppError {
        if (!getIntent().hasExtra("intent_city_need_to_ask")) {
            throw new AppError("Intent Data needed, Provide 'yes' or 'no' value in 'IntentHelper.INTENT_CITY_NEED_TO_ASK' key");
        } else {
            returnStateOnly = !getIntent().getStringExtra("intent_city_need_to_ask").equalsIgnoreCase(AppUtils.valueYes);
        }
    }

    /**
     * Replays the cached response when it is at most 10 hours old and otherwise posts an
     * empty-parameter request. For example, a response cached 3 hours ago is 10,800,000 ms old,
     * which is within 36,000,000 ms, so onSuccess gets it with no network call.
     */
    private void loadStates() {
        HashMap<String, String> params = new HashMap();
        String url = apiConfig.getAllStatesUrl();
        if (!AppPreferences.getStateData(this).isEmpty()) {
            long cacheAge = System.currentTimeMillis() - AppPreferences.getStateDataEntryTime(this);

            if (cacheAge <= (AlarmManager.INTERVAL_HOUR * 10))
                onSuccess(AppPreferences.getStateData(this));
            else
                new ApiClient(StateList.this, this).postWithParams(url, params);
        } else
            new ApiClient(StateList.this, this).postWithParams(url, params);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void bindViews() {
        networkIssueText = (TextView) findViewById(R.id.networkIssueText);
        refreshText = (TextView) findViewById(R.id.txtRefresh);
        stateListView = (ListView) findViewById(R.id.cityLst);
        loadStates();
        // Positions are taken from the adapter's filtered items, so a tap maps to the row shown
        // while a search filter is applied.
        stateListView.setOnItemClickListener((parent, view, position, id) -> {
            final StateItem stateItem = stateAdapter.getFilteredItems().get(position);
            if (returnStateOnly) {
                Intent intent = new Intent();
                intent.putExtra("state_id", stateItem.getStateId());
                intent.putExtra("state_name", stateItem.getStateName());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // A state already stored in the database ends the screen with OK at once; only a
                // state not yet stored gets the whole-state-or-cities question.
                if (!stateDbHelper.hasCity(Integer.parseInt(stateItem.getStateId()))) {
                    showStateConfirmDialog(stateItem);
                } else {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }

            }
        });
        // Retrying reruns the same cache check, so a fresh cache entry is shown without a request.
        refreshText.setOnClickListener(view -> loadStates());
    }

    private void showLoadingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * A JSONException stops the loop and returns the ids parsed before it, so the list can be
     * partial.
     */
    private ArrayList<Integer> parseCityIds(JSONArray payload) {
        ArrayList<Integer> stateIds = new ArrayList<>();
        try {
            for (int i = 0; i < payload.length(); i++) {
                JSONObject cityJson = payload.getJSONObject(i);
                stateIds.add(Integer.parseInt(cityJson.optString("id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stateIds;
    }

    /**
     * The button labelled for picking cities opens MultiCitySelection, and the button labelled for
     * the whole state stores the state itself. The pre-Lollipop branch builds the dialog without
     * the AppCompat style.
     */
    private void showStateConfirmDialog(final StateItem stateItem) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(this);
        else
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);


        builder.setCancelable(true);
        builder.setMessage
                (String.format(getResources().getString(R.string.select_city_state), stateItem.getStateName()));

        builder.setPositiveButton(getString(R.string.no_whole), new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cityDialog.dismiss();
                Intent intent = new Intent(StateList.this, MultiCitySelection.class);
                intent.putExtra("state_id", stateItem.getStateId());
                // The result comes back in onActivityResult under this request code, which
                // forwards OK to this screen's caller.
                startActivityForResult(intent, RequestCodes.codeThree);
            }
        });


        builder.setNegativeButton(getString(R.string.yes_whole), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                cityDialog.dismiss();
                // Cities saved earlier for this state are deleted before the state itself is
                // inserted, so the database keeps the whole state instead of both.
                removeStateCities(stateItem.getStateId());
                stateDbHelper.insertCity(Integer.parseInt(stateItem.getStateId()), stateItem.getStateName());
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        cityDialog = builder.create();
        cityDialog.show();
    }

    private void removeStateCities(String stateId) {
        try {
            // Emptying the list first means that, when no mapping is found below, nothing is
            // deleted instead of the ids from an earlier call.
            if (!stateCityIds.isEmpty()) {
                //To clear previous values
                stateCityIds.clear();
            }
            // The cached mapping must have type ok and a payload object keyed by state id, each
            // value an array of objects with an id.
            String stateCityResponse = AppPreferences.getAllCitiesMappedWithStates(this);
            if (!stateCityResponse.isEmpty()) {
                JSONObject jsonObject = new JSONObject(stateCityResponse);
                if (jsonObject.optString("type").equalsIgnoreCase("ok")) {
                    JSONObject mappedStateIds = jsonObject.optJSONObject("payload");
                    if (!CommonUtils.isJsonEmpty(mappedStateIds)) {
                        JSONArray stateMappedIdsArray = mappedStateIds.optJSONArray(stateId);
                        if (!CommonUtils.isArrayEmpty(stateMappedIdsArray)) {
                            stateCityIds = parseCityIds(stateMappedIdsArray);
                        }
                    }
                }
            }
            // Each mapped id is deleted one at a time; an empty list deletes nothing.
            for (Integer id : stateCityIds) {
                stateDbHelper.deleteCity(id);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestStarted() {
        showLoadingDialog();
    }

    @Override
    public void onError(VolleyError error, String url) {

    }

    @Override
    public void onFailure(Exception exp) {
        //To handle for any exception case
        if (exp == null)
            return;
            //Check for internet connection failure
        else if (exp instanceof IOException) {
            // An IOException hides the list and shows the retry views but keeps whatever message
            // text is already set.
            stateListView.setVisibility(View.GONE);
            networkIssueText.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.VISIBLE);
        }
        //Check for connection timeout with slow connection
        else if (exp instanceof TimeoutError) {
            stateListView.setVisibility(View.GONE);
            networkIssueText.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.VISIBLE);
            // TimeoutError and NoConnectionError differ from the IOException case only in the
            // message they set.
            networkIssueText.setText(getResources().getString(R.string.connection_slow));
        } else if (exp instanceof NoConnectionError) {
            stateListView.setVisibility(View.GONE);
            networkIssueText.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.VISIBLE);
            networkIssueText.setText(getResources().getString(R.string.noInternetIssue));
        }
        dismissProgress();
    }

    @Override
    public void onSuccess(String response) {
        networkIssueText.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);
        stateListView.setVisibility(View.VISIBLE);
        // An empty response leaves the current adapter in place; a non-empty one replaces it,
        // which also drops any active search filter.
        if (!response.equals("")) {
            ArrayList<StateItem> items = ResponseParser.parseListResponse(response);
            if (stateListView != null) {
                stateAdapter = new StateAdapter(StateList.this, R.layout.mytextview, items);
                stateListView.setAdapter(stateAdapter);
            }
        }
        // Also runs on the cached path, where no dialog was opened; dismissProgress checks for
        // that.
        dismissProgress();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.codeThree && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the window feature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        stateDbHelper = new CallingDetailsDatabase(this);
        setContentView(R.layout.citylist);
        apiConfig = new ApiUrls(this);
        bindViews();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.selectstate);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Runs after bindViews, which is fine because returnStateOnly is only read when a row is
        // tapped.
        readCityPromptExtra();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem settingMenuItem = menu.findItem(R.id.action_settings);
        MenuItem skipMenuItem = menu.findItem(R.id.action_skip);
        // Only search is used here, so the settings and skip items from the shared menu are
        // hidden.
        settingMenuItem.setVisible(false);
        skipMenuItem.setVisible(false);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The adapter is null until the first successful load, so searching before then
                // does nothing.
                if (stateAdapter != null) {
                    stateAdapter.getFilter().filter(query);
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null && stateAdapter != null) {
                    stateAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog so it is not left attached to a destroyed activity.
        dismissProgress();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home)
            finish();
        // Every item is reported as handled; only the home item does anything.
        return true;
    }
}
