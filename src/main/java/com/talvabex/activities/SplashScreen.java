/*
 * Launch screen that prepares app state and then hands off to the next screen. onCreate applies
 * the saved locale, initializes the Facebook SDK, and imports registration data from a
 * same-signature app's content provider. It also requests a deferred app link, reports a
 * notification click, seeds and refreshes the feature configuration, starts the user-data service
 * when needed, and fetches Firebase remote config. Each onResume starts a one-second delay thread
 * that then calls dismissDialogs, which may let AppHelper open the next screen. A local broadcast
 * receiver, registered between onResume and onPause, restarts that delay when connectivity returns
 * and looks up city details when a city id arrives.
 */
package com.talvabex.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.applinks.AppLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvabex.R;
import com.talvabex.base.DataActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.helpers.ApiRequester;
import com.talvabex.helpers.LocaleHelper;
import com.talvabex.network.ApiClient;
import com.talvabex.network.ApiService;
import com.talvabex.receivers.ReferrerCatcher;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.services.ServiceClassSendDataInBackgroundForStats;
import com.talvabex.util.AppHelper;
import com.talvabex.util.AppPreferences;
import com.talvabex.util.SkillContentProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends DataActivity implements ApiClient.ApiClientMarker {


    /**
     * Fetched in onCreate; fetched values are activated only after a successful fetch.
     */
    private FirebaseRemoteConfig remoteConfig;


    private AlertDialog cityDialog;
    private AlertDialog progressDialog;
    private AppHelper appHelper;
    /**
     * Kept so that startSplashDelay can tell whether a delay is still running and avoid starting a
     * second one.
     */
    private Thread splashThread;
    /**
     * Registered for both set_data and internet_active in onResume. internet_active closes open
     * dialogs and restarts the delay, and any other broadcast that carries a cityId triggers
     * fetchCityInfo.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("internet_active")) {
                cancelDialogs();

                startSplashDelay();
            } else if (intent.hasExtra("cityId")) {
                String cityId = intent.getStringExtra("cityId");
                fetchCityInfo(cityId, SplashScreen.this);
            }
        }
    };

    private void handleDeepLink(Uri appLinkData) {
        // Expects path segments like [a-type, walkinId, phone, code]: the first must contain the
        // letter a, the second is parsed as a walk-in id, and the third and fourth are optional.
        // For example, segments ["a","42","<phone>","xyz"] store walk-in 42, the phone if it
        // passes validation, and referral code xyz.
        if (appLinkData.toString().contains("/")) {


            List<String> deepLinkValues = appLinkData.getPathSegments();

            if (deepLinkValues.size() > 1) {
                String linkType = deepLinkValues.get(0);
                if (linkType.contains("a")) {
                    String walkinIdStr = deepLinkValues.get(1);

                    // A non-numeric id leaves the value at 0, which is treated as absent, so an id
                    // that is literally 0 is ignored as well.
                    int walkinPossibleId = 0;

                    try {
                        walkinPossibleId = Integer.parseInt(walkinIdStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (walkinPossibleId != 0) {
                        AppPreferences.setWalkinAfterInstall(getApplicationContext(), String.valueOf(walkinPossibleId));
                        ReferrerCatcher.hasReferralData = true;
                    }

                    // The referral flag is set whenever a third segment exists, even if the phone
                    // fails validation. A phone that passes the trimmed check is stored as it was
                    // given.
                    if (deepLinkValues.size() >= 3) {
                        String phoneNumber = deepLinkValues.get(2);

                        if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber.trim())
                                && AppUtils.isValidPhoneNumber(phoneNumber.trim())) {
                            AppPreferences.setPhone(getApplicationContext(), phoneNumber);
                        }
                        ReferrerCatcher.hasReferralData = true;
                    }

                    // The referral code is read only when there are exactly four segments, so a
                    // link with five or more segments skips it.
                    if (deepLinkValues.size() == 4) {
                        String hashCode = deepLinkValues.get(3);
                        AppPreferences.setReferredFromCode(this, hashCode);
                    }
                }
            }

        }
    }

    /**
     * Runs when the splash delay ends. The next screen is opened only when progressDialog is null;
     * if a progress dialog exists, it is cancelled and this call does not hand off.
     */
    private void dismissDialogs() {
        if (cityDialog != null) {
            cityDialog.cancel();
        }

        if (progressDialog != null) {
            progressDialog.cancel();
        } else {
            appHelper.openNextScreen(this);
        }

    }

    private void fetchRemoteConfig() {

        // AppUtils.defaultTimeout is passed to fetch as the cache expiration. Values are activated
        // only if the fetch succeeds, so a failure keeps the previously activated values.
        Task<Void> fetch = remoteConfig.fetch(AppUtils.defaultTimeout);

        fetch.addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
            }
        });
    }


    private void startUserDataService() {

        // The stats service is started with the user-data config flag only when no user detail
        // data is stored yet.
        String allUserDetail = AppPreferences.getUserDetailData(this);
        if (allUserDetail.isEmpty()) {
            Intent startServiceForUserData = new Intent(this, ServiceClassSendDataInBackgroundForStats.class);
            startServiceForUserData.putExtra("intent_to_get_user_data_config", Boolean.TRUE);
            startService(startServiceForUserData);

        }

    }

    /**
     * Returns at once for a registered user. Otherwise it probes authorities <name>.1 through
     * <name>.100 and keeps only providers whose package signature matches this app's. Each one is
     * asked for the MIME type of its userRegistered URI, which carries a flag string rather than a
     * type, and the first provider answering "1" is used.
     */
    private void syncProviderData() {

        boolean isUserRegistered = AppPreferences.getIsRegistered(this);
        if (isUserRegistered) {
            return;
        }


        String providerAuthority = getString(R.string.common_content_provider_name_among_all_app);
        Uri registerUserData;
        String registeredUserAuthority = null;
        String isRegistered = null;
        for (int index = 1; index <= 100; index++) {
            String providerName = providerAuthority + "." + index;
            ProviderInfo providerInfo = getPackageManager().resolveContentProvider(providerName, 0);
            if (providerInfo == null || getPackageManager().checkSignatures(getPackageName(), providerInfo.packageName) != PackageManager.SIGNATURE_MATCH) {
                continue;
            }
            String uriCheck = "content://" + providerName + "/userData/userRegistered";
            registerUserData = Uri.parse(uriCheck);
            isRegistered = getContentResolver().getType(registerUserData);

            if (isRegistered != null && !TextUtils.isEmpty(isRegistered)) {
                if (isRegistered.equalsIgnoreCase("1")) {
                    registeredUserAuthority = providerName;
                    break;
                }


            }

        }


        // If no provider answered "1", nothing is imported and the user stays unregistered
        // locally.
        if (TextUtils.isEmpty(registeredUserAuthority)) {
            return;
        }

        // The allImpData URI likewise returns a JSON string through getType. optString yields an
        // empty string for an absent key, so missing fields are written to preferences as empty
        // values.
        String uriAllData = "content://" + registeredUserAuthority + "/userData/allImpData";
        Uri allImportantData = Uri.parse(uriAllData);

        String allImpData = getContentResolver().getType(allImportantData);


        try {
            // Malformed JSON throws here, before any preference is written, so nothing is imported
            // and the registered flag is not set.
            JSONObject allUserData = new JSONObject(allImpData);
            String uid = allUserData.optString(SkillContentProvider.userIdKey);
            String fullName = allUserData.optString(SkillContentProvider.userNameKey);
            String phoneNumber = allUserData.optString(SkillContentProvider.userPhoneNoKey);

            String cityName = allUserData.optString(SkillContentProvider.userCurrentCityKey);
            String stateName = allUserData.optString(SkillContentProvider.userCurrentStateKey);
            String cityId = allUserData.optString(SkillContentProvider.userCurrentCityIdKey);
            String stateId = allUserData.optString(SkillContentProvider.userCurrentStateIdKey);
            String emailAdd = allUserData.optString(SkillContentProvider.userEmailKey);
            String emailAddUser = allUserData.optString(SkillContentProvider.userEnteredEmailKey);
            String qualificationName = allUserData.optString(SkillContentProvider.userQualificationNameKey);
            String qualificationId = allUserData.optString(SkillContentProvider.userQualificationIdKey);
            String queryString = allUserData.optString(SkillContentProvider.userSelectedQueryKey);
            String workExp = allUserData.optString(SkillContentProvider.userExperienceKey);
            String country = allUserData.optString(SkillContentProvider.userCurrentCountryNameKey);
            String countryCode = allUserData.optString(SkillContentProvider.userCurrentCountryIdKey);
            String configAnswers = allUserData.optString(SkillContentProvider.userConfigDataKey);
            String userEnteredKey = allUserData.optString(SkillContentProvider.userEnteredLastKeyInUserDataKey);
            String referral = allUserData.optString(SkillContentProvider.userReferralIdKey);

            AppPreferences.setUid(this, uid);
            AppPreferences.setName(this, fullName);
            AppPreferences.setPhone(this, phoneNumber);
            AppPreferences.setCurrentCity(this, cityName);
            AppPreferences.setCurrentState(this, stateName);
            AppPreferences.setCurrentCityId(this, cityId);
            AppPreferences.setCurrentStateId(this, stateId);
            AppPreferences.setEmail(this, emailAdd);
            AppPreferences.setUserEnteredEmail(this, emailAddUser);
            AppPreferences.setUserQualificationName(this, qualificationName);
            AppPreferences.setUserQualification(this, qualificationId);

            AppPreferences.setQueryString(this, queryString);
            AppPreferences.setCurrentExp(this, workExp);
            AppPreferences.setCurrentCountryName(this, country);
            AppPreferences.setCurrentCountryId(this, countryCode);
            AppPreferences.setUserConfigurationAnswers(this, configAnswers);
            AppPreferences.setUserEnteredLastKey(this, userEnteredKey);
            AppPreferences.setReferral(this, referral);


            // Once this flag is set, later launches return early from this method.
            AppPreferences.setIsRegistered(this);

            // Non-empty imported config answers mark the skill-related screens as completed.
            if (!TextUtils.isEmpty(configAnswers)) {
                AppPreferences.markSkillRelatedScreenCompleted(this);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    private void fetchDeferredDeepLink() {
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {

                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

                        // A null result means there is no deferred link. Otherwise the target URI
                        // is handed to the UI thread before it is parsed.
                        if (appLinkData == null) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleDeepLink(appLinkData.getTargetUri());
                            }
                        });


                    }
                });
    }

    private void startSplashDelay() {
        // Avoids a second overlapping delay, for example when onResume and an internet_active
        // broadcast arrive within the same second.
        if (splashThread != null && splashThread.isAlive()) {
            return;
        }
        splashThread = new Thread() {
            public void run() {
                try {
                    synchronized (this) {
                        // Waits one second on the thread's own monitor, which nothing notifies, so
                        // it acts as a one-second sleep; the finally block calls dismissDialogs
                        // even after an interrupt.
                        wait(1000);
                    }
                } catch (InterruptedException e) {
                    Toast.makeText(SplashScreen.this, "Error occurred " + e.getMessage(), Toast.LENGTH_SHORT).show();
                } finally {
                    dismissDialogs();
                }
            }
        };
        splashThread.start();
    }

    /**
     * Requests city details for the given id and stores the city and state names and the state id
     * from the JSON reply. Empty replies and failures leave preferences unchanged.
     */
    public void fetchCityInfo(String cityId, final Context context) {

        ApiService apiService = new ApiService(context, new ApiService.ApiServiceCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {


                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject cityJson = new JSONObject(response);
                        // city_name is required; if it is missing, getString throws, the outer
                        // catch runs, and nothing is stored.
                        String cityName = cityJson.getString("city_name");
                        try {
                            // If state_name is missing, the city name is stored as the state and
                            // the city is set to CommonUtils.EMPTY. For example, {"city_name":"X"}
                            // gives state X and an empty city.
                            String stateName = cityJson.getString("state_name");
                            AppPreferences.setCurrentState(context, stateName);
                            AppPreferences.setCurrentCity(context, cityName);

                        } catch (Exception e) {
                            AppPreferences.setCurrentState(context, cityName);
                            AppPreferences.setCurrentCity(context, CommonUtils.EMPTY);
                        }

                        try {
                            // A missing state_id throws and leaves the stored state id unchanged.
                            // A value containing CommonUtils.COMMA keeps only the part before the
                            // first separator.
                            String stateId = cityJson.getString("state_id");
                            if (stateId == null) {
                                AppPreferences.setCurrentStateId(context, cityId);
                            } else if (stateId.contains(CommonUtils.COMMA)) {
                                stateId = stateId.split(CommonUtils.COMMA)[0];
                                AppPreferences.setCurrentStateId(context, stateId);
                            } else {
                                AppPreferences.setCurrentStateId(context, stateId);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });

        apiService.fetchCityDetails(cityId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat onward, FLAG_LAYOUT_NO_LIMITS lets the splash layout extend beyond the
            // normal window bounds, under the system bars.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.splash_screen);


        // The stored language is applied to the base context's resources before the rest of setup
        // runs.
        String defaultLocale = AppPreferences.getLanguageOrDefault(this, "locale");

        LocaleHelper.setLocale(getBaseContext().getResources(),
                defaultLocale);


        // Resets the shared AppUtils.enabledFlag on every launch of this screen.
        AppUtils.enabledFlag = false;
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");

        // The application id is set before sdkInitialize, and the SDK is initialized before
        // fetchDeferredDeepLink uses AppLinkData.
        FacebookSdk.sdkInitialize(this);

        appHelper = new AppHelper();


        ApiRequester apiHelper = new ApiRequester(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // The provider import runs first, so the values of a deferred link, which arrive through a
        // later callback, are written after any imported phone or walk-in data.
        syncProviderData();

        fetchDeferredDeepLink();

        if (getIntent() != null && getIntent().hasExtra("intent_action_to_open_screen") && getIntent().hasExtra("notificationId")) {
            int notificationId = getIntent().getIntExtra("notificationId", AppUtils.emptyErrorCode);

            // Reports the notification click as {"id": notificationId}, as the other launch
            // screens do.
            JSONObject object = new JSONObject();
            try {
                object.put("id", notificationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            apiHelper.queueTimestampedAction(session.getNotificationClickedUrl(), object, false);
        }

        String configData = AppPreferences.getFunctionalitiesData(this);
        // Default settings JSON is stored only when nothing is saved yet, so feature config exists
        // before fetchCountryConfig replies.
        if (configData.isEmpty()) {
            AppPreferences.setFunctionalitiesData(this, getDefaultSettingsJson());
        }

        String countryId = AppPreferences.getCurrentCountryId(this);
        // Country config is requested only when a country id is already known, since that id is
        // the request's only parameter.
        if (!countryId.isEmpty()) {
            fetchCountryConfig();
        }

        startUserDataService();

        startCountryDataService();

        fetchRemoteConfig();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered in both onPause and onDestroy; LocalBroadcastManager
        // ignores the second call for a receiver that is already removed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume starts the delay unless one is already running, so returning to this screen
        // runs the handoff again.
        startSplashDelay();


        // One receiver is registered for two actions; set_data broadcasts carrying a cityId go to
        // the city lookup branch.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, new IntentFilter("set_data"));
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, new IntentFilter("internet_active"));
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelDialogs();
    }

    /**
     * Cancels only dialogs that are showing; unlike dismissDialogs, it never opens the next
     * screen.
     */
    public void cancelDialogs() {
        if (cityDialog != null && cityDialog.isShowing()) {
            cityDialog.cancel();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }


    /**
     * Posts the current country id with headers from AppUtils.buildRequestParams. A reply replaces
     * the stored feature config, and errors are ignored so the existing config stays.
     */
    public void fetchCountryConfig() {
        String url = session.getConfigurationDataUrl();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                response -> AppPreferences.setFunctionalitiesData(SplashScreen.this, response),
                error -> {
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(SplashScreen.this, AppPreferences.getUid(getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String countryId = AppPreferences.getCurrentCountryId(SplashScreen.this);
                params.put("countryId", countryId);
                return params;
            }

        };
        // The response is not cached. The retry policy allows a single 10-second attempt with zero
        // retries and a backoff multiplier of 1.
        stringRequest.setShouldCache(false);

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));

        RequestQueueManager.getInstance(getApplicationContext()).
                addToRequestQueue(stringRequest);
    }
}
