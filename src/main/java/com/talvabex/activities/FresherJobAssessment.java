/*
 * Shows a job count for the chosen roles and two buttons. Only the show-jobs button acts: it opens
 * HomeActivity with any walk-in job ids queued after install, then closes this screen. No request
 * is made here, so the network and permission callbacks are left empty.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.receivers.ReferrerCatcher;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

public class FresherJobAssessment extends BaseActivity implements View.OnClickListener {
    private void openHomeScreen() {
        String walkInJobIds = AppPreferences.getWalkinAfterInstall(this.getApplicationContext());
        Intent actionIntent = new Intent(this, HomeActivity.class);
        // Stored ids are forwarded once and then cleared, unless CommonUtils.isBlankOrZero rejects
        // them, in which case nothing is forwarded or cleared.
        if (!CommonUtils.isBlankOrZero(walkInJobIds)) {
            actionIntent.putExtra("intent_jobs_ids", walkInJobIds);
            AppPreferences.setWalkinAfterInstall(this.getApplicationContext(), CommonUtils.EMPTY);
        }
        // ReferrerCatcher.sourceType is reset to AppUtils.zeroValue before leaving, whether or not
        // any ids were forwarded.
        ReferrerCatcher.sourceType = AppUtils.zeroValue;
        this.startActivity(actionIntent);
        this.finish();
    }

    private void setupButtons() {
        Button showJobsButton = (Button) this.findViewById(R.id.fresher_show_jobs_button);
        // The total shown is the fixed string 1000 formatted into the resource template, not a
        // count from any data.
        Button assessmentButton = (Button) this.findViewById(R.id.fresher_assesment_button);
        ((TextView) this.findViewById(R.id.fresher_assesment_total_jobs)).setText(String.format(this.getResources().getString(R.string.fresher_job_total_job_for_selected_roles), new Object[]{"1000"}));
        showJobsButton.setOnClickListener(this);
        assessmentButton.setOnClickListener(this);
    }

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
    public void onDataLoaded(String response, String requestUrl) {
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.fresher_assesment_button:
                // The assessment button has a click listener, but pressing it does nothing.
                break;
            case R.id.fresher_show_jobs_button:
                this.openHomeScreen();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fresher_job_assesment);
        this.setupButtons();
    }
}
