/*
 * Runs a three-page onboarding pager that ends in Google sign-in, then takes the user to the next
 * screen. The sign-in button starts the Google flow, and its result comes back in
 * onActivityResult. handleSignInResult turns the ID token into a Firebase credential, and
 * firebaseAuthWithCredential uses it to sign in to Firebase. After that, checkMobileAuth may open
 * MobileAuth for a result before proceedAfterMobileAuth hands off to openNextScreen or AppHelper.
 * openNextScreen reads the static ReferrerCatcher fields and resets them, so the routing it chose
 * is consumed once.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import at.markushi.ui.CircleButton;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvabex.R;
import com.talvabex.adapters.OnboardPagerAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.receivers.ReferrerCatcher;
import com.talvabex.util.AppHelper;
import com.talvabex.util.AppPreferences;

import me.relex.circleindicator.CircleIndicator;

/**
 * Implements OnConnectionFailedListener because onCreate passes this activity to enableAutoManage
 * as the failure listener, and OnClickListener because every button in setupViews routes to
 * onClick.
 */
public class GoogleLoginScreen extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    //Google Sign In request code
    private int signInRequestCode = 101;
    //Google Auth object
    private GoogleApiClient googleApiClient;
    //FirebaseAuth object
    private FirebaseAuth firebaseAuth;
    //ProgressDialog object
    private ProgressDialog progressDialog;
    /**
     * Holds pages 0 to 2; page 2 is the only page where the permission or sign-in button can
     * appear.
     */
    private ViewPager onBoardPager;
    //Mobile Auth code
    private int mobileAuthRequestCode = 102;
    private CircleButton forwardButton;
    private CircleButton backButton;
    private AppHelper mAppHelper;
    private Button permissionsButton;
    /**
     * Set only by updatePermissionState. onPageSelected reads it on page 2 to choose between
     * showing the permission button and the sign-in button.
     */
    private boolean permissionsGranted = false;
    private SignInButton signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_login_screen);
        FirebaseRemoteConfig.getInstance();
        mAppHelper = new AppHelper();
        //Build the sign-in options with the web client id
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        //Build the Google API client with the sign-in API
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        // Ties the client's connect and disconnect to this activity's lifecycle; connection
        // failures it cannot resolve are delivered to onConnectionFailed.
        builder.enableAutoManage(this, this);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions);
        googleApiClient = builder.build();
        //Then we will get the instance of the FirebaseAuth
        firebaseAuth = FirebaseAuth.getInstance();
        // Runs after googleApiClient is built, because the sign-in button wired here calls
        // startSignIn, which reads that client.
        setupViews();
    }

    private void setupViews() {
        permissionsButton = findViewById(R.id.btn_login_permissions);
        signInButton = findViewById(R.id.sign_in_button);
        // Hidden at start; only the page-2 branches of onPageSelected, or a granted permission,
        // make it visible.
        signInButton.setVisibility(View.INVISIBLE);
        forwardButton = findViewById(R.id.btn_login_forward);
        backButton = findViewById(R.id.btn_login_back);
        forwardButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        permissionsButton.setOnClickListener(this);
        TextView skipButton = findViewById(R.id.tv_login_skip);
        skipButton.setOnClickListener(this);
        onBoardPager = findViewById(R.id.vp_onBoard);
        OnboardPagerAdapter pagerAdapter = new OnboardPagerAdapter(this);
        onBoardPager.setAdapter(pagerAdapter);
        CircleIndicator circleIndicator = findViewById(R.id.ci_login_indicator);
        circleIndicator.setViewPager(onBoardPager);
        onBoardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Sets button visibility per page. For example, on page 2 when isPreMarshmallow()
                // is false and permissions are not yet granted, the permission and back buttons
                // show and forward is removed.
                switch (position) {
                    case 0:
                        backButton.setVisibility(View.INVISIBLE);
                        signInButton.setVisibility(View.INVISIBLE);
                        permissionsButton.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        backButton.setVisibility(View.VISIBLE);
                        forwardButton.setVisibility(View.VISIBLE);
                        signInButton.setVisibility(View.INVISIBLE);
                        permissionsButton.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        if (!isPreMarshmallow()) {
                            if (!permissionsGranted) {
                                permissionsButton.setVisibility(View.VISIBLE);
                                forwardButton.setVisibility(View.GONE);
                                backButton.setVisibility(View.VISIBLE);
                            } else {
                                permissionsButton.setVisibility(View.GONE);
                                forwardButton.setVisibility(View.GONE);
                                backButton.setVisibility(View.VISIBLE);
                                signInButton.setVisibility(View.VISIBLE);
                            }
                            // The skip link is hidden on the last page, and the early return
                            // bypasses the shared line below that would show it again.
                            skipButton.setVisibility(View.INVISIBLE);
                            return;
                        }
                        // When isPreMarshmallow() is true there is no permission step, so sign-in
                        // shows at once; the break still reaches the line that shows skip.
                        signInButton.setVisibility(View.VISIBLE);
                        forwardButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // Any other position returns without touching the skip link.
                        return;
                }
                skipButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The null check covers the case where no dialog was ever created; isShowing avoids dismissing
     * one that is already closed.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Picks the target activity from ReferrerCatcher.sourceType, comparing it against the AppUtils
     * status constants in order, and the first match wins. Each branch adds at most one extra. For
     * example, with statusHold and both link and contentId set, only originalUrl is added, because
     * link is checked first.
     */
    private void openNextScreen() {
        Intent intent;
        if (ReferrerCatcher.sourceType == AppUtils.statusDone) {
            intent = new Intent(GoogleLoginScreen.this, NormalCaseStartScreen.class);
            if (!ReferrerCatcher.defaultSource.isEmpty())
                intent.putExtra("skillId", ReferrerCatcher.defaultSource);
        } else if (ReferrerCatcher.sourceType == AppUtils.statusHold) {
            intent = new Intent(GoogleLoginScreen.this, NormalCaseStartScreen.class);
            if (!TextUtils.isEmpty(ReferrerCatcher.link))
                intent.putExtra("originalUrl", ReferrerCatcher.link);
            else if (!TextUtils.isEmpty(ReferrerCatcher.contentId))
                intent.putExtra("intent_content_id", ReferrerCatcher.contentId);
        } else if (ReferrerCatcher.sourceType == AppUtils.statusArchived) {
            intent = new Intent(GoogleLoginScreen.this, NormalCaseStartScreen.class);
            if (ReferrerCatcher.video != null && !ReferrerCatcher.video.isEmpty())
                intent.putExtra("intent_video_id", ReferrerCatcher.video);
        } else if (ReferrerCatcher.sourceType == AppUtils.statusClosed) {
            intent = new Intent(GoogleLoginScreen.this, NormalCaseStartScreen.class);
            if (!TextUtils.isEmpty(ReferrerCatcher.testId))
                intent.putExtra("intent_test_id", ReferrerCatcher.testId);
            else if (!TextUtils.isEmpty(ReferrerCatcher.campaignId))
                intent.putExtra("intent_campaign_id", ReferrerCatcher.campaignId);
        } else if (AppPreferences.getSkillRelatedScreenCompleted(GoogleLoginScreen.this)) {
            // Reached only when no referral type matched and the skill screen is marked completed.
            // Stored walk-in job ids go to HomeActivity once and are then cleared, so a later
            // launch does not pass them again.
            String jobsData = AppPreferences.getWalkinAfterInstall(getApplicationContext());
            intent = new Intent(GoogleLoginScreen.this, HomeActivity.class);
            if (!CommonUtils.isBlankOrZero(jobsData)) {
                intent.putExtra("intent_jobs_ids", jobsData);
                AppPreferences.setWalkinAfterInstall(getApplicationContext(), CommonUtils.EMPTY);
            }
        } else {
            // Fallback when there is no referral and the skill screen is not completed; it opens
            // the start screen with the job-detail flag.
            intent = new Intent(GoogleLoginScreen.this, NormalCaseStartScreen.class);
            intent.putExtra("intent_job_detail_open", true);
        }
        // The pending referral has been consumed
        ReferrerCatcher.sourceType = AppUtils.zeroValue;
        // finish() follows, so this onboarding screen is removed from the back stack.
        startActivity(intent);
        finish();
    }

    private void showProgressDialog() {
        // A new dialog is created only when none is showing, so repeated calls do not stack
        // dialogs. Because it is cancelable, the user can close it while the Firebase call keeps
        // running.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(GoogleLoginScreen.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    private void startSignIn() {
        // The intent carries the options from onCreate, which request an ID token for the web
        // client id and the email. The result returns under signInRequestCode.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, signInRequestCode);
    }

    private void proceedAfterMobileAuth() {
        // Both the hasExtra check and the false default mean only an explicit true routes to
        // openNextScreen; otherwise AppHelper chooses the screen.
        if (getIntent().hasExtra("intent_is_from_deferred") && getIntent().getBooleanExtra("intent_is_from_deferred", false)) {
            openNextScreen();
        } else {
            mAppHelper.openNextScreen(GoogleLoginScreen.this);
        }
    }

    private void checkMobileAuth() {
        // A flag of "1", in any letter case, requires the MobileAuth screen; any other stored
        // value goes straight on.
        if (AppPreferences.getMobileAuthFlag(GoogleLoginScreen.this).equalsIgnoreCase("1")) {
            Intent mobileAuthIntent = new Intent(GoogleLoginScreen.this, MobileAuth.class);
            startActivityForResult(mobileAuthIntent, mobileAuthRequestCode);
        } else {
            proceedAfterMobileAuth();
        }
    }

    /**
     * When the result is a success but the account is null, nothing happens: no Firebase call and
     * no toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        //If the login succeed
        if (result.isSuccess()) {
            //Getting google account
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                //Storing email and image
                String token = acct.getIdToken();
                String email = acct.getEmail();
                // String.valueOf turns a missing photo Uri into the text "null", and that text is
                // stored as the profile URL.
                String image = String.valueOf(acct.getPhotoUrl());
                AppPreferences.setEmail(GoogleLoginScreen.this, email);
                AppPreferences.setProfileUrl(GoogleLoginScreen.this, image);
                //authenticating with firebase
                firebaseAuthWithCredential(GoogleAuthProvider.getCredential(token, null));
            }
        } else {
            //If login fails
            Toast.makeText(this, "Google sign-in failed.", Toast.LENGTH_LONG).show();
        }

    }

    private void firebaseAuthWithCredential(AuthCredential authCredential) {
        // The dialog stays up for the Firebase exchange. The listener is registered with this
        // activity, so it is scoped to the activity's lifecycle.
        showProgressDialog();
        firebaseAuth.signInWithCredential(authCredential)
                .addOnCompleteListener(this, task -> {
                    dismissProgress();
                    if (task.isSuccessful()) {
                        // The Google login flag is saved only after Firebase accepts the
                        // credential, before the mobile-auth step runs.
                        AppPreferences.setUserGoogleLogin(this, true);
                        checkMobileAuth();
                    } else {
                        Toast.makeText(GoogleLoginScreen.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The BaseActivity callbacks below are left empty; this flow reports progress through its own
     * dialog and reports errors through toasts.
     */
    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void onDataLoaded(String response, String url) {

    }

    @Override
    public void onError(VolleyError error, String url) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void updatePermissionState(boolean permissionAccepted, int requestCode) {
        // Only a granted result for request code 7 counts. A denial or another code leaves the
        // permission button visible and sign-in hidden.
        if (requestCode == 7 && permissionAccepted) {
            permissionsGranted = true;
            permissionsButton.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Comparing request code
        if (requestCode == signInRequestCode && data != null) {
            //Calling a new function to handle signin
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A sign-in result with null data skips this branch, so nothing happens and no toast
            // appears.
            handleSignInResult(result);
        } else if (requestCode == mobileAuthRequestCode) {
            // A result of OK with data stores the phone number and proceeds, and CANCELED proceeds
            // without a phone number. Any other outcome returns and the user stays here; for
            // example, OK with null data fails the first test and then hits the return.
            if (resultCode == RESULT_OK && data != null) {
                String mobileNumber = data.getStringExtra("user_mobile");
                AppPreferences.setPhone(GoogleLoginScreen.this, mobileNumber);
            } else if (resultCode != RESULT_CANCELED) {
                return;
            }
            proceedAfterMobileAuth();
        }
    }

    @Override
    public void onClick(View v) {
        // Back and forward move one page and do nothing at the ends. Skip jumps to page 2, which
        // fires onPageSelected(2) to set up the sign-in controls.
        switch (v.getId()) {
            case R.id.btn_login_back:
                if (onBoardPager.getCurrentItem() == 2)
                    onBoardPager.setCurrentItem(1, true);
                else if (onBoardPager.getCurrentItem() == 1)
                    onBoardPager.setCurrentItem(0, true);
                break;
            case R.id.btn_login_forward:
                if (onBoardPager.getCurrentItem() == 0)
                    onBoardPager.setCurrentItem(1, true);
                else if (onBoardPager.getCurrentItem() == 1)
                    onBoardPager.setCurrentItem(2, true);
                break;
            case R.id.sign_in_button:
                startSignIn();
                break;
            case R.id.btn_login_permissions:
                requestStorageAndContactsPermission();
                break;
            case R.id.tv_login_skip:
                onBoardPager.setCurrentItem(2, true);
                break;
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open progress dialog when the activity pauses, so it does not stay on screen
        // over other activities.
        dismissProgress();
    }
}
