package com.talvabex.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talvabex.GetDataInBackgroundService;
import com.talvabex.customviews.MessageBanner;
import com.talvabex.network.ApiUrls;

/**
 * Base activity that sets up the shared ApiUrls session.
 */
public class DataActivity extends FragmentActivity {

    public ApiUrls session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Session class instance
        session = new ApiUrls(this);
        // Created only for what its constructor does with this activity
        new MessageBanner(this);

    }

    public String getDefaultSettingsJson() {
        return "{" + '\n' +
                "\"isJobsNeedToShow\":false" + '\n' +
                "}";
    }

    public void startCountryDataService() {
        Intent intent = new Intent(DataActivity.this, GetDataInBackgroundService.class);
        intent.putExtra("intent_country_data", Boolean.TRUE);
        startService(intent);
    }

}
