/*
 * The leaderboard of one skill: the users' ranks and names for intent_skill_category_id, fetched
 * from the user rating URL and listed with RankAdapter. Opened from the report card's leaderboard
 * link, the home screen and a leaderboard push.
 */
package com.talvabex.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.VolleyError;
import com.talvabex.R;
import com.talvabex.adapters.RankAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.model.RankedUser;
import com.talvabex.util.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsersRating extends BaseActivity {

    private RankAdapter rankAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_rating);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getIntent().getStringExtra("intent_skill_category_name"));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        rankAdapter = new RankAdapter(this, new ArrayList<RankedUser>());
        ((ListView) findViewById(R.id.mLstRank)).setAdapter(rankAdapter);

        Map<String, String> params = new HashMap<>();
        params.put("uid", AppPreferences.getUid(this));
        params.put("skillId", String.valueOf(getIntent().getIntExtra("intent_skill_category_id", 0)));
        postRequest(session.getUserRatingUrl(), params);
    }

    @Override
    public void onDataLoaded(String response, String url) {
        List<RankedUser> ranks = new ArrayList<>();
        JSONArray payload = null;
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.optString("type").equalsIgnoreCase("OK")) {
                payload = responseObject.optJSONArray("payload");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; payload != null && i < payload.length(); i++) {
            JSONObject user = payload.optJSONObject(i);
            ranks.add(new RankedUser(user.optString("userName"), user.optDouble("userRating"), user.optInt("userId"),
                    user.optInt("skillId"), user.optString("skillName"), user.optInt("userRank")));
        }
        rankAdapter.updateRanks(ranks);
    }

    @Override
    public void onError(VolleyError error, String url) {
    }

    @Override
    public void showProgress(boolean show) {
    }

    @Override
    public void updatePermissionState(boolean isGranted, int requestCode) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
