package com.talvabex.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.o;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.fragments.JobDetailFragment;

import d.a.a.u;

public class JobDetailHostActivity extends BaseActivity {
    private String jobId;

    private void showJobFragment() {
        Fragment jobFragment = new JobDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("job_id", jobId);
        jobFragment.m(bundle);
        o fragmentTransaction = l().a();
        fragmentTransaction.a(R.id.job_fragment_container, jobFragment);
        fragmentTransaction.a();
    }

    @Override
    public void onError(u apiRequest, String errorResponse) {

    }

    @Override
    public void showProgress(boolean enable) {

    }

    @Override
    public void updatePermissionState(boolean isGranted, int requestCode) {

    }

    @Override
    public void onDataLoaded(String contactResponse, String reqId) {

    }

    private void retryPolicy() {
        if (getIntent() != null) {
            jobId = getIntent().getStringExtra("job_id");
            showJobFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail_host);

        if (q() != null) {
            setTitle("Chat");
        }

        retryPolicy();
    }
}
