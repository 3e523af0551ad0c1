/*
 * Lets the user pick up to ten cities of one state and saves the picks when Done is tapped.
 * onCreate reads the stored selection from CallingDetailsDatabase, then initViews looks up the
 * state's cities in the cities-by-state JSON cached in AppPreferences. If that cache is empty,
 * unparsable or has no array for the state, the cities are posted for and arrive in onSuccess or
 * onFailure. Both parse paths mark a city SELECTED when its id is already in selectedCities, so
 * stored picks show as ticked. Taps go through toggleCity, which rebuilds selectedCities, and Done
 * replaces the stored cities with that list before returning RESULT_OK.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvabex.R;
import com.talvabex.adapters.CityListAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.CommonUtils;
import com.talvabex.customviews.MessageBanner;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.model.SelectableItem2;
import com.talvabex.network.ApiClient;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiCitySelection extends BaseActivity  implements ApiClient.ApiClientCallback {

    /**
     * Values held in an item's selected type; a tapped item whose type is neither value is left
     * unchanged by the click handler.
     */
    public static int SELECTED=1;
    public static int UNSELECTED=0;

    /**
     * Cities of the current state, in the order given to the adapter; click positions index
     * straight into this list, so it must stay the list passed to showCities.
     */
    private ArrayList<SelectableItem2> cities;
    /**
     * Picks so far, seeded from the store in onCreate; it may hold stored cities that are not in
     * cities, which is why toggleCity merges instead of replacing, and Done writes exactly this
     * list back.
     */
    private ArrayList<SelectableItem2> selectedCities;

    private CityListAdapter adapter;
    private CallingDetailsDatabase selectionStore;
    private ListView cityList;
    private Button doneButton;
    /**
     * Scratch union of cities and selectedCities, rebuilt on every toggle.
     */
    private ArrayList<SelectableItem2> mergedCities = new ArrayList<>();

    /**
     * Stays CommonUtils.EMPTY unless the intent carries state_id; used both as the key into the
     * cached payload and as the state_id request parameter.
     */
    private String stateId=CommonUtils.EMPTY;
    private ProgressDialog progressDialog;

    private MessageBanner toaster;
    private ApiUrls apiUrls;

    private TextView networkIssueView;

    @Override
    public void onError(VolleyError error, String url) {

    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void updatePermissionState(boolean granted, int requestCode) {

    }

    @Override
    public void onRequestStarted() {
        showProgress();
    }

    @Override
    public void onFailure(Exception exception) {
        // Returns before dismissing the progress dialog.
        if (exception == null)
            return;
        // Only I/O failures swap the list for the network-issue text; any other failure just
        // closes the dialog.
        if (exception instanceof IOException) {
        cityList.setVisibility(View.GONE);
        networkIssueView.setVisibility(View.VISIBLE);
        }
        dismissProgress();

    }

    /**
     * Posts state_id to the associated-cities URL, with this activity as the callback for
     * onRequestStarted, onSuccess and onFailure.
     */
    public void fetchCities() {
        Map<String,String> map = new HashMap<>();
        map.put("state_id",stateId);
        new ApiClient(this,this).postWithParams(apiUrls.getAssociatedCitiesUrl(),map);
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onDataLoaded(String response, String apiUrl) {
    }

    @Override
    public void onSuccess(String response) {
        // Brings the list back in case an earlier I/O failure hid it.
        networkIssueView.setVisibility(View.GONE);
        cityList.setVisibility(View.VISIBLE);
        // An empty body keeps whatever cities are already shown.
        if(!response.isEmpty()){
            cities = parseCitiesResponse(response);
            showCities(cities);
        }
        dismissProgress();
    }
    /**
     * Selecting is refused with a message once ten cities are picked. Example: with 10 picks,
     * tapping an eleventh unselected city shows the message, its type stays UNSELECTED, and the
     * rebuild below still yields the same 10.
     */
    private void toggleCity(SelectableItem2 city, boolean isSelected) {
        if (isSelected) {
            if(selectedCities.size()>=10)
                toaster.show("You can't select more than 10", Toast.LENGTH_SHORT);
            else
                city.setSelectedItemType(SELECTED);

        } else
            city.setSelectedItemType(UNSELECTED);
        adapter.notifyDataSetChanged();
        mergedCities.clear();
        // remove/toggle the city from selectedCities
        for (int j = 0; j < selectedCities.size(); j++) {
            if (city.getId() == selectedCities.get(j).getId()) {
                // Only deselection removes by id here; a newly selected city is added by the
                // rebuild below through its SELECTED type.
                if (!isSelected)
                    selectedCities.remove(j);
                break;
            }
        }
        // merge all cities with the selected ones, then rebuild the selection from the merged list
        Set<SelectableItem2> set = new HashSet<>(cities);
        set.addAll(selectedCities);
        mergedCities = new ArrayList<>(set);

        selectedCities.clear();

        // Every merged item still marked SELECTED goes back in, so stored picks absent from cities
        // survive and a deselected listed city drops out.
        for(int i = 0;i<mergedCities.size();i++){
            if(mergedCities.get(i).getSelectedItemType() == SELECTED)
                selectedCities.add(mergedCities.get(i));
        }
    }

    /**
     * A null list keeps the current adapter; adapter stays null until the first list arrives, and
     * clicks can only happen after that.
     */
    private void showCities(ArrayList<SelectableItem2> cities) {
        if (cities != null) {
            adapter = new CityListAdapter(MultiCitySelection.this, cities);
            cityList.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citylist);
        apiUrls = new ApiUrls(this);
        selectionStore = new CallingDetailsDatabase(this);
        // Loaded before initViews because both parse methods check selectedCities to mark stored
        // picks.
        selectedCities = selectionStore.getCities();
        toaster = new MessageBanner(this);
        if(getIntent().getStringExtra("state_id")!=null){
            stateId = getIntent().getStringExtra("state_id");
        }
        initViews();
    }

    public void initViews() {
        networkIssueView = (TextView) findViewById(R.id.networkIssueText);
        cityList = ((ListView) findViewById(R.id.cityLst));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.selectcity);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        doneButton = (Button) findViewById(R.id.mBtnDone);
        doneButton.setVisibility(View.VISIBLE);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int pos,
                                    long id) {
                // pos indexes cities, the same list backing the adapter.
                SelectableItem2 city = cities.get(pos);

                if (city.getSelectedItemType() == UNSELECTED)
                    toggleCity(city, true);
                else if (city.getSelectedItemType() == SELECTED)
                    toggleCity(city, false);


            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing first makes the store hold exactly selectedCities, including stored
                // picks that were never in this state's list.
                selectionStore.clearCities();
                for (SelectableItem2 city : selectedCities) {
                    selectionStore.insertCity(city.getId(), city.getName());
                }
                Intent data = new Intent();
                setResult(RESULT_OK,data);
                finish();
            }

        });

        // The cached JSON is read as {type, payload} with payload keyed by state id, each value an
        // array of {id, name}. A type other than ok, a missing key for the state or an empty array
        // leaves needsServerFetch true, so the server is asked.
        String citiesResult = AppPreferences.getAllCitiesMappedWithStates(this);
        boolean needsServerFetch = true;
        if(!TextUtils.isEmpty(citiesResult)){
            try{
                JSONObject jsonResult = new JSONObject(citiesResult);
                String type = jsonResult.optString("type");
                if(type.equalsIgnoreCase("ok")){
                    JSONArray citiesArray =  jsonResult.optJSONObject("payload").optJSONArray(stateId);
                    if(!CommonUtils.isArrayEmpty(citiesArray)){
                        needsServerFetch=false;
                        cities = parseCities(citiesArray);
                        showCities(cities);
                    }
                }

            } catch (JSONException e) {
                // Malformed cached JSON falls back to the server request.
                needsServerFetch = true;
            }
        }
        if(needsServerFetch)
            fetchCities();
    }

    public void showProgress() {
        // A new dialog is made on each call and only the latest is referenced, so dismissProgress
        // closes just that one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Builds an item from each cached {id, name}, marked SELECTED when its id matches a stored
     * pick. A missing id reaches Integer.parseInt as an empty string and throws
     * NumberFormatException, which this catch does not take; a JSONException returns the items
     * parsed so far.
     */
    public ArrayList<SelectableItem2> parseCities(JSONArray citiesArray) {
        ArrayList<SelectableItem2> cities = new ArrayList<>();
        try {
            for (int i = 0; i < citiesArray.length(); i++) {
                JSONObject cityJson = citiesArray.getJSONObject(i);
                String id = cityJson.optString("id");
                int selectType = UNSELECTED;
                int cityId = Integer.parseInt(id);
                for(SelectableItem2 item : selectedCities){
                    if(item.getId() == cityId)
                        selectType = SELECTED;
                }
                SelectableItem2 city = new SelectableItem2(cityJson
                        .optString("name"), selectType, cityId);
                cities.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cities;
    }

    /**
     * Same mapping as parseCities, for a server body of {type, payload:[...]}. A type other than
     * OK (any case) yields an empty list, and a missing type or payload throws JSONException,
     * which also returns an empty list.
     */
    public ArrayList<SelectableItem2> parseCitiesResponse(String response) {
        ArrayList<SelectableItem2> cities = new ArrayList<>();
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.getString("type").equalsIgnoreCase("OK")) {
                JSONArray citiesArray = responseJson.getJSONArray("payload");

                for (int i = 0; i < citiesArray.length(); i++) {
                    JSONObject cityJson = citiesArray.getJSONObject(i);
                    String id = cityJson.optString("id");
                    int selectType = UNSELECTED;
                    int cityId = Integer.parseInt(id);
                    for(SelectableItem2 item : selectedCities){
                        if(item.getId() == cityId)
                            selectType = SELECTED;
                    }
                    SelectableItem2 city = new SelectableItem2(cityJson
                            .optString("name"), selectType, cityId);
                    cities.add(city);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cities;
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the window it is attached to goes away.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes without saving, and every menu item is reported as handled.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
