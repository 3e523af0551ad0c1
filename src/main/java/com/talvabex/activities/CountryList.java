/*
 * Lets the user pick a country and returns it to the caller as an activity result. loadCountries
 * either feeds the country list cached in AppPreferences straight to onDataLoaded, or posts a
 * request for all countries whose reply reaches the same method through BaseActivity. onDataLoaded
 * parses the reply, hands it to the adapter and stores the raw text as the cache, so only the
 * first load needs the network. The screen reuses the city list layout, and its search view
 * filters the adapter, whose filtered list also resolves taps.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.talvabex.R;
import com.talvabex.adapters.CountryAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.CommonUtils;
import com.talvabex.model.CountryItem;
import com.talvabex.network.ApiUrls;
import com.talvabex.network.ResponseParser;
import com.talvabex.util.AppPreferences;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryList extends BaseActivity {

    private ArrayList<CountryItem> countries = new ArrayList<>();
    private ListView countryListView;
    private CountryAdapter countryAdapter;
    private ApiUrls serverUrls;
    private ProgressDialog progressDialog;
    private TextView networkIssueText;

    /**
     * Needs serverUrls and both views set up first, because the cached path calls onDataLoaded
     * synchronously inside onCreate.
     */
    private void loadCountries() {
        HashMap<String, String> requestParams = new HashMap<>();

        // Use the cached country list when present, otherwise request it
        if (!AppPreferences.getCountryData(this).isEmpty()) {
            // Passes an empty URL, which onDataLoaded never inspects.
            onDataLoaded(AppPreferences.getCountryData(this), CommonUtils.EMPTY);
        } else {
            // The request carries no parameters.
            postRequest(serverUrls.getAllCountriesUrl(), requestParams);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initViews() {
        networkIssueText = (TextView) findViewById(R.id.networkIssueText);
        countryListView = (ListView) findViewById(R.id.cityLst);
        countryAdapter = new CountryAdapter(this, R.layout.mytextview, countries);
        countryListView.setAdapter(countryAdapter);
        // Loading starts before the click listener is attached; taps can only arrive after
        // onCreate returns.
        loadCountries();
        countryListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int position, long id) {
                        if (countryAdapter != null) {
                            // Indexes the filtered list, so a tap after a search returns the
                            // visible row. The caller gets RESULT_OK with "country_id" and
                            // "country_name".
                            CountryItem countryItem = countryAdapter.getFilteredCountries().get(position);
                            Intent intent = new Intent();
                            intent.putExtra("country_id", countryItem.getCountryId());
                            intent.putExtra("country_name", countryItem.getCountryName());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }



    @Override
    public void onError(VolleyError error, String url) {
        if (error == null)
            return;

        // Only no-connection and timeout errors hide the list and show the notice; other errors
        // just close the dialog.
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            countryListView.setVisibility(View.GONE);
            networkIssueText.setVisibility(View.VISIBLE);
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
        // Resets the views first, so a successful load clears a notice left by an earlier error.
        networkIssueText.setVisibility(View.GONE);
        countryListView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(response)) {
            // This local shadows the countries field, so only the adapter receives the parsed
            // list.
            ArrayList<CountryItem> countries = ResponseParser.parseMapResponse(response);
            if (countryListView != null)
                countryAdapter.setCountries(countries);
            // Writing the response back lets later openings skip the request. On a cached load it
            // stores the same text again.
            AppPreferences.setCountryData(this, response);
        }
        dismissProgress();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.citylist);
        serverUrls = new ApiUrls(this);
        initViews();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Sets only the title; unlike the city list, the up button is not enabled here.
            actionBar.setTitle("SELECT COUNTRY");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        MenuItem skipMenuItem = menu.findItem(R.id.action_skip);
        // Hides skip and settings from the shared menu, leaving search.
        skipMenuItem.setVisible(false);
        settingsItem.setVisible(false);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                countryAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null) {
                    // Every keystroke refilters, so submit repeats the last query.
                    countryAdapter.getFilter().filter(newText);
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
}
