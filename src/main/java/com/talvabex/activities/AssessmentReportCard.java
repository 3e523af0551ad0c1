/*
 * Hosts MyReportCardFragment inside assessment_report_layout under the tag "report", handing the
 * intent extras to reportFragment.m. retryPolicy wires the floating button before the fragment is
 * set up. Both that button and the home item simply close the screen.
 */
package com.talvabex.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.o;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.fragments.MyReportCardFragment;

import d.a.a.u;

public class AssessmentReportCard extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_report_card);
        retryPolicy();

        Bundle extras = getIntent().getExtras();
        // The getString result is unused.
        if (extras != null) {
            extras.getString("categoryId");
        }

        Fragment reportFragment = new MyReportCardFragment();
        o transaction = l().a();
        // extras may be null here; it is passed on unchanged.
        reportFragment.m(extras);
        transaction.b(R.id.assessment_report_layout, reportFragment, "report");
        transaction.a();

    }

    @Override
    public void onError(u request, String error) {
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

    private void retryPolicy() {
        androidx.appcompat.app.a_2 ab = this.q();
        if (ab != null) {
            ab.b("Performance so far");
            ab.d(true);
        }
        RelativeLayout assessReportLayout = (RelativeLayout) findViewById(R.id.assessment_report_layout);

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
