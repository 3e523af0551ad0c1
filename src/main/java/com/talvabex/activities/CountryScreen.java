/*
 * Runs the country selection step before login: it shows the chosen country, saves it in
 * AppPreferences and requests configuration data for it. onCreate selects a fixed default country
 * at once, so a configuration request starts on every creation. Opening CountryList for a result
 * lets the user replace the country, which repeats the save and the request. The configuration
 * reply is stored as functionalities data and starts the city and state data services. The
 * continue button moves on to GoogleLoginScreen, and a "hi" language setting skips straight to
 * login.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.util.AppPreferences;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class CountryScreen extends BaseActivity implements View.OnClickListener{

    private TextView selectedCountryText;
    private Button continueButton;
    private ProgressDialog progressDialog;

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    private void openLogin() {
        Intent intent = new Intent(this, GoogleLoginScreen.class);
        // Forwards the deferred flag only when the launching intent carried it. The screen then
        // finishes, so back does not return to it.
        if (getIntent().hasExtra("intent_is_from_deferred")) {
            intent.putExtra("intent_is_from_deferred",
                    getIntent().getBooleanExtra("intent_is_from_deferred", false));
        }
        startActivity(intent);
        finish();
    }

    private void initViews() {
        RelativeLayout countryPicker = (RelativeLayout) findViewById(R.id.relCountry);
        selectedCountryText = (TextView) findViewById(R.id.txtHintAndSelection);
        continueButton = (Button)findViewById(R.id.btnContinueFloating);
        // Hidden here, but onCreate calls saveCountry right away with the default country.
        continueButton.setVisibility(View.GONE);
        countryPicker.setOnClickListener(this);
        continueButton.setOnClickListener(this);

    }

    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Saves both name and id to AppPreferences before the request, which reads the id back from
     * there as "countryId". It runs again after each pick in CountryList, so every choice sends a
     * new configuration request.
     */
    private void saveCountry(String countryName, String countryId) {
        setButtonVisible(true, continueButton);
        AppPreferences.setCurrentCountryId(this, countryId);
        AppPreferences.setCurrentCountryName(this, countryName);
        selectedCountryText.setText(countryName);

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("countryId", AppPreferences.getCurrentCountryId(this));
        postRequest(session.getConfigurationDataUrl(), requestParams);
    }

    private void saveFunctionalitiesData(String response) {
        AppPreferences.setFunctionalitiesData(this, response);
    }

    @Override
    public void onError(VolleyError error, String url) {
        // Only a missing connection is reported, as a toast; other errors pass silently.
        if (error instanceof NoConnectionError) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResponse(Object response, String url) {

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
        // Matches only the configuration URL. The services start after the reply is saved, one for
        // cities and one for states.
        if (url.equalsIgnoreCase(session.getConfigurationDataUrl())) {
            saveFunctionalitiesData(response);
            startCityDataService();
            startStateDataService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only a RESULT_OK reply with data from the country picker; everything else goes
        // to the base class.
        if (requestCode == AppUtils.countryListRequestCode && resultCode == RESULT_OK && data != null) {
            String countryName = data.getStringExtra("country_name");
            String countryId = data.getStringExtra("country_id");
            saveCountry(countryName, countryId);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinueFloating:
                openLogin();
                break;
            case R.id.relCountry:
                Intent intent = new Intent(this, CountryList.class);
                startActivityForResult(intent, AppUtils.countryListRequestCode);
                break;
            default:
                    break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On KitKat and later, lets the window lay out past the usual screen bounds, under the
        // system bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
        }

        setContentView(R.layout.country_screen);
        initViews();
        // Must follow initViews, since saveCountry writes into the text view and button found
        // there.
        saveCountry("India", "1");

        String currentLang = AppPreferences.getLanguageOrDefault(this, "locale");
        // When the stored language is "hi", the login screen opens at once; the default request
        // above has already been sent.
        if (currentLang.equalsIgnoreCase("hi")) {
            openLogin();
        }
    }
}
