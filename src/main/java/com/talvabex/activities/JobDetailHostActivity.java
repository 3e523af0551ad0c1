/*
 * Shows one job's details by placing a JobDetailFragment, given the job_id from the launching
 * intent, into the job fragment container. onCreate sets the layout, titles the screen "Chat" when
 * an action bar exists, then reads the id and swaps the fragment in, while the network and
 * permission callbacks do nothing.
 */
package com.talvabex.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.fragments.JobDetailFragment;

import com.android.volley.VolleyError;

public class JobDetailHostActivity extends BaseActivity {
    private String jobId;

    /**
     * Replaces rather than adds and skips the back stack, so back leaves the activity directly.
     */
    private void showJobFragment() {
        Fragment jobFragment = new JobDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("job_id", jobId);
        jobFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.job_fragment_container, jobFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onError(VolleyError error, String url) {

    }

    @Override
    public void showProgress(boolean enable) {

    }

    @Override
    public void updatePermissionState(boolean isGranted, int requestCode) {

    }

    @Override
    public void onDataLoaded(String data, String url) {

    }

    private void loadJobFromIntent() {
        if (getIntent() != null) {
            jobId = getIntent().getStringExtra("job_id");
            showJobFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail_host);

        if (getSupportActionBar() != null) {
            setTitle("Chat");
        }

        loadJobFromIntent();
    }
}
