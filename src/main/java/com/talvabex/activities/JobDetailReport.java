/*
 * Asks the server for a feedback form configuration for one walk-in and shows it in a
 * FeedbackReportFragment, finishing when the request fails or the reply is unusable. onCreate
 * copies the walk-in id, call tracking id, phone number and share values from the intent, then
 * fetchFeedbackConfig posts the request. On an OK reply the config JSON and the same extras go
 * into the fragment's arguments. isActive, set in onCreate and onResume and cleared in onStop and
 * onDestroy, keeps the fragment from being shown once the activity has stopped.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.talvabex.R;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.fragments.FeedbackReportFragment;
import com.talvabex.network.ApiService;
import com.talvabex.network.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailReport extends FragmentActivity {
    private ProgressDialog progressDialog;
    public String walkinId;
    private String shareWhatsApp, shareFacebook, shareAs, shareCtcb;
    public String feedbackType;
    private ApiUrls apiUrls;
    private String phoneNumber;
    public int callTrackId;
    private boolean isActive;

    /**
     * These defaults are replaced in onCreate by getStringExtra, which yields null for any extra
     * the intent lacks.
     */
    public JobDetailReport() {
        walkinId = CommonUtils.EMPTY;
        feedbackType = CommonUtils.EMPTY;
        phoneNumber = CommonUtils.EMPTY;
        isActive = false;
        shareWhatsApp = CommonUtils.EMPTY;
        shareFacebook = CommonUtils.EMPTY;
        shareCtcb = CommonUtils.EMPTY;
        shareAs = CommonUtils.EMPTY;
    }

    /**
     * Puts the fragment in the report frame and records the change on the back stack.
     */
    public void showFragment(Fragment fragment, Bundle data) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragment.setArguments(data);
        transaction.replace(R.id.main_frame_report, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * While the feedback form is shown, back submits it instead of leaving; other screens keep the
     * usual behaviour.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame_report);
        if (fragment instanceof FeedbackReportFragment) {
            ((FeedbackReportFragment) fragment).submitFeedback();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walkinreport);
        apiUrls = new ApiUrls(this);
        isActive = true;

        // Touches outside the window do not finish the activity.
        setFinishOnTouchOutside(false);

        walkinId = getIntent().getStringExtra("walkinId");
        // A missing call track id falls back to AppUtils.nullErrorCode.
        callTrackId = getIntent().getIntExtra("intent_call_track_id", AppUtils.nullErrorCode);
        feedbackType = getIntent().getStringExtra("intent_feed_back_type");
        phoneNumber = getIntent().getStringExtra("intent_call_phone_number");
        shareWhatsApp = getIntent().getStringExtra("intent_share_wa");
        shareFacebook = getIntent().getStringExtra("intent_share_fb");
        shareAs = getIntent().getStringExtra("intent_share_as");
        shareCtcb = getIntent().getStringExtra("intent_share_ctcb");

        fetchFeedbackConfig();
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        isActive = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        isActive = true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        isActive = false;
        super.onStop();
    }

    /**
     * Posts the walk-in id and feedback type to the config URL; every outcome other than an OK
     * reply while active ends in finish().
     */
    public void fetchFeedbackConfig() {
        ApiService service = new ApiService(this, new ApiService.ApiServiceCallback() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onFailure(Exception exception) {
                hideProgress();
                finish();
            }

            @Override
            public void onSuccess(String response) {
                hideProgress();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String status = jsonResponse.getString("type");
                        // Showing the fragment after onStop is skipped, since a fragment commit
                        // after state is saved throws; the activity then finishes.
                        if (status.equalsIgnoreCase("OK") && isActive) {
                            String feedbackConfig = jsonResponse.getJSONObject("feedbackConfig").toString();
                            Bundle data = new Bundle();
                            data.putString("intent_feed_back_data", feedbackConfig);
                            data.putString("intent_feed_back_type", feedbackType);
                            data.putInt("intent_call_track_id", callTrackId);
                            data.putString("intent_call_phone_number", phoneNumber);
                            data.putString("intent_share_wa", shareWhatsApp);
                            data.putString("intent_share_as", shareAs);
                            data.putString("intent_share_fb", shareFacebook);
                            data.putString("intent_share_ctcb", shareCtcb);
                            showFragment(new FeedbackReportFragment(), data);
                            // Returning here is what keeps the activity open; every other path
                            // falls through to finish().
                            return;
                        }
                    } catch (JSONException e) {
                        // A missing type or feedbackConfig key lands here and also ends in
                        // finish().
                        e.printStackTrace();
                    }
                }
                finish();
            }
        });

        service.postConfig(apiUrls.getFeedbackConfigUrl(), walkinId, feedbackType);
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each call makes a new dialog, so hideProgress only dismisses the most recent one.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
