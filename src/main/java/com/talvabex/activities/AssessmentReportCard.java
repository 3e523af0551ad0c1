/*
 * Hosts MyReportCardFragment inside assessment_report_layout under the tag "report", handing the
 * intent extras to the fragment as its arguments. setupViews wires the floating button before the fragment is
 * set up. Both that button and the home item simply close the screen.
 */
package com.talvabex.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.fragments.MyReportCardFragment;

import com.android.volley.VolleyError;

public class AssessmentReportCard extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_report_card);
        setupViews();

        Bundle extras = getIntent().getExtras();
        // The getString result is unused.
        if (extras != null) {
            extras.getString("categoryId");
        }

        Fragment reportFragment = new MyReportCardFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // extras may be null here; it is passed on unchanged.
        reportFragment.setArguments(extras);
        transaction.replace(R.id.assessment_report_layout, reportFragment, "report");
        transaction.commit();

    }

    @Override
    public void onError(VolleyError request, String error) {
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void updatePermissionState(boolean isGranted, int permscode) {
    }

    @Override
    public void onDataLoaded(String response, String tag) {

    }

    private void setupViews() {
        androidx.appcompat.app.ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setTitle("Performance so far");
            ab.setDisplayHomeAsUpEnabled(true);
        }

        ImageButton addSkillButton = (ImageButton) findViewById(R.id.assessment_report_btnAddSkillFloating);
        addSkillButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu selections count as handled, but only home
        // closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        switch (viewId) {
            // The floating button only closes this screen; it starts no other activity.
            case R.id.assessment_report_btnAddSkillFloating:
                finish();
                break;
        }
    }
}
