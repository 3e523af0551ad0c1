/*
 * Lets the user pick a city in one state and returns it to the caller as an activity result. The
 * state id arrives as the "state_id" extra. initViews first looks for that state's cities in a
 * cached JSON map from AppPreferences, and on any miss or parse error fetchCities posts the id
 * through ApiClient. This activity is the ApiClient callback: onRequestStarted shows a progress
 * dialog, and onSuccess or onFailure either replace the list or show a network notice before
 * dismissing it. A search view filters whichever adapter is current, and a tap returns the tapped
 * city from the filtered rows.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.talvabex.R;
import com.talvabex.adapters.CityAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.CommonUtils;
import com.talvabex.model.CityItem;
import com.talvabex.network.ApiClient;
import com.talvabex.network.ApiUrls;
import com.talvabex.network.ResponseParser;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.talvabex.util.AppPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityList extends BaseActivity implements ApiClient.ApiClientCallback {

    /**
     * Backing list for the first adapter; it is replaced as a whole by results parsed from the
     * cache or the server.
     */
    private ArrayList<CityItem> cities = new ArrayList<>();
    private CityAdapter cityAdapter;
    private ListView cityListView;
    private ProgressDialog progressDialog;
    private TextView networkIssueText, refreshText;
    private ApiUrls serverUrls;
    /**
     * Stays empty if the launching intent has no "state_id" extra; it is both the request
     * parameter and the key into the cached map.
     */
    private String stateId = CommonUtils.EMPTY;

    /**
     * Posts the state id as the only parameter; the reply comes back asynchronously to onSuccess
     * or onFailure on this activity.
     */
    private void fetchCities() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("state_id", stateId);
        ApiClient httpClient = new ApiClient(this, this);
        httpClient.postWithParams(serverUrls.getAssociatedCitiesUrl(), requestParams);
    }

    /**
     * Guarded so it can run from onPause, onDestroy and the callbacks even when no dialog was ever
     * shown.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initViews() {
        networkIssueText = (TextView) findViewById(R.id.networkIssueText);
        refreshText = (TextView) findViewById(R.id.txtRefresh);
        cityListView = (ListView) findViewById(R.id.cityLst);
        cityAdapter = new CityAdapter(this, R.layout.mytextview, cities);
        cityListView.setAdapter(cityAdapter);

        // The click position indexes the adapter's filtered list, so after a search narrows the
        // rows, the returned city matches the row the user saw. The caller receives RESULT_OK with
        // the city id under "id" and its name under "city".
        cityListView.setOnItemClickListener((parent, view, position, id) -> {
                    if (cityAdapter != null) {
                        CityItem cityItem = cityAdapter.getFilteredCities().get(position);
                        Intent intent = new Intent();
                        intent.putExtra("id", cityItem.getCity_id());
                        intent.putExtra("city", cityItem.getName());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

        // Use the cached cities of this state when present, otherwise request them
        String citiesByStateJson = AppPreferences.getAllCitiesMappedWithStates(this);
        if (!TextUtils.isEmpty(citiesByStateJson)) {
            try {
                JSONObject response = new JSONObject(citiesByStateJson);
                // The cache is expected to look like {"type":"ok","payload":{stateId:[...]}}, so
                // with stateId "12" the cities come from payload["12"]. Any other type, an empty
                // payload, a missing or empty array for this state, or malformed JSON all end in a
                // network request.
                if (response.optString("type").equalsIgnoreCase("ok")) {
                    JSONObject payloadObj = response.optJSONObject("payload");
                    if (CommonUtils.isJsonEmpty(payloadObj)) {
                        fetchCities();
                        // Returns early so the array lookup below never runs on an empty payload.
                        return;
                    }

                    JSONArray array = payloadObj.optJSONArray(stateId);
                    if (!CommonUtils.isArrayEmpty(array)) {
                        cities = ResponseParser.parseItems(array);
                        showCities(cities);
                    } else {
                        fetchCities();
                    }
                } else {
                    fetchCities();
                }
            } catch (JSONException e) {
                fetchCities();
            }
        } else {
            fetchCities();
        }
    }

    private void showProgress() {
        // Creates a new dialog each time; the field keeps only the latest one, and that is the one
        // dismissProgress can close.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Builds a fresh adapter instead of updating the old one. The search listener reads the
     * cityAdapter field at query time, so it filters the new rows. A null list leaves the current
     * rows untouched.
     */
    private void showCities(ArrayList<CityItem> cityItems) {
        if (cityItems != null) {
            cityAdapter = new CityAdapter(this, R.layout.mytextview, cityItems);
            cityListView.setAdapter(cityAdapter);
            cityAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onPause() {
        // Closes the dialog before the activity leaves the foreground, so it is not left showing
        // over a paused window.
        dismissProgress();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.citylist);
        // Created before initViews, because fetchCities may be called from there.
        serverUrls = new ApiUrls(this);
        if (getIntent().getStringExtra("state_id") != null) {
            // Read before initViews, which keys both the cache lookup and the request on stateId.
            stateId = getIntent().getStringExtra("state_id");
        }
        initViews();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.selectcity);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem skipMenuItem = menu.findItem(R.id.action_skip);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        // Only search is shown from the shared main menu; skip and settings are hidden here.
        settingsItem.setVisible(false);
        skipMenuItem.setVisible(false);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                cityAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, so submit only repeats the current query. Returning
                // false leaves the default handling in place.
                if (newText != null) {
                    cityAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item. Only home acts, closing the screen without setting a
        // result.
        return true;
    }

    @Override
    public void onRequestStarted() {
        showProgress();
    }

    @Override
    public void onError(VolleyError error, String url) {

    }

    @Override
    public void onFailure(Exception error) {
        if (error == null)
            return;

        // Timeouts and IO errors show the notice and the refresh hint with the layout's text. A
        // NoConnectionError also swaps in the no-internet message. Any other exception only closes
        // the dialog.
        if (error instanceof IOException || error instanceof TimeoutError) {
            cityListView.setVisibility(View.GONE);
            networkIssueText.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.VISIBLE);
        } else if (error instanceof NoConnectionError){
            cityListView.setVisibility(View.GONE);
            networkIssueText.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.VISIBLE);
            networkIssueText.setText(getResources().getString(R.string.noInternetIssue));
        }
        dismissProgress();
    }

    @Override
    public void onSuccess(String response) {
        // Clears a notice left by an earlier failure before drawing the new rows. An empty
        // response keeps the existing list.
        networkIssueText.setVisibility(View.GONE);
        cityListView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(response)) {
            cities = ResponseParser.parseItemsResponse(response);
            showCities(cities);
        }
        dismissProgress();
    }

    @Override
    public void showProgress(boolean status) {
        if (status) {
            showProgress();
        } else {
            dismissProgress();
        }
    }

    @Override
    public void updatePermissionState(boolean status, int permissionCode) {

    }

    @Override
    public void onDataLoaded(String response, String url) {

    }
}
