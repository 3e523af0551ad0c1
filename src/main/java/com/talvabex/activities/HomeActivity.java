/*
 * Runs the app's main screen: one fragment container (fl_home) with a bottom navigation bar, an
 * options menu and a floating button, and sends the launching intent to the right first screen.
 * Deep links, notification extras and plain launches can each lead to a job list, a job detail,
 * the tabs, the chat or a test screen. onCreate sets up the local databases, the remote user
 * record and the views in a fixed order, then calls routeFromIntent, which tries handleDeepLink
 * before the screen-name extras. Fragments are placed either by showFragment, which first clears
 * every attached fragment, or by openFragment, which stacks on top, and several methods act on
 * whichever fragment is currently in fl_home. Results from child activities, the Play in-app
 * update flow and a local broadcast are passed back to that current fragment, and back presses are
 * handled by fragment type, with separate handling for the "hi" locale.
 */
package com.talvabex.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvabex.GetDataInBackgroundService;
import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.ApiConfig;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.config.RequestCodes;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.database.InterestedActionsDb;
import com.talvabex.database.QuestionApplyDatabase;
import com.talvabex.database.test.CampaignTestTable;
import com.talvabex.fragments.HomeTabsFragment;
import com.talvabex.fragments.JobDetailFragment;
import com.talvabex.fragments.JobDetailFragment2;
import com.talvabex.fragments.JobListingFragment;
import com.talvabex.fragments.MyJobsFragment;
import com.talvabex.fragments.MyReportCardFragment;
import com.talvabex.fragments.NotificationFragment;
import com.talvabex.fragments.ProfileFragment;
import com.talvabex.fragments.RegionalJobListingFragment;
import com.talvabex.fragments.TabsFragment;
import com.talvabex.helpers.ApiRequester;
import com.talvabex.helpers.LocaleHelper;
import com.talvabex.model.CampaignInfo;
import com.talvabex.model.JobDetail;
import com.talvabex.model.MenuSection;
import com.talvabex.model.SelectableItem;
import com.talvabex.network.ApiService;
import com.talvabex.network.InterestSubmitter;
import com.talvabex.util.AppPreferences;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, whose hierarchy supplies the unqualified members used here, such as
 * session, postJsonRequest, parseQuery and the sync and permission request helpers; its network
 * and permission callbacks arrive through the overrides below.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    public static boolean isVisible = false;
    public static int currentPage = 0;
    /**
     * Static, so it is shared by every instance. The back handlers read it and clear it after
     * acting, so that back from a job detail reloads the notifications, or the regional list under
     * the "hi" locale, instead of popping normally.
     */
    public static boolean pendingLocationLoad = false;

    public HomeActivity() {
    }

    @Override
    public void updatePermissionState(boolean granted, int requestCode) {

    }

    /**
     * Network failures are only logged, with the request identifier as the log tag, and no screen
     * state changes.
     */
    @Override
    public void onError(VolleyError error, String identifier) {
        Log.e(identifier, error.toString());
    }

    @Override
    public void showProgress(boolean show) {

    }


    /**
     * Runs any queued fragment transactions first, so that the fragment lookup in
     * openJobsFromIntent sees fragments that were committed asynchronously earlier in onCreate.
     */
    public void openInitialFragment() {
        getSupportFragmentManager().executePendingTransactions();
        openJobsFromIntent();

    }

    private ProgressDialog progressDialog;

    /**
     * Only a successOrErrorCode of 101 is acted on. The response's userPortalAcctColl array is
     * scanned for entries whose portalName matches the given string case-insensitively, and each
     * match saves its screenName as the bot phone, so with several matches the last one wins. JSON
     * errors are only printed.
     */
    @Override
    public void onDataLoaded(String jsonString, String identifier) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.optInt("successOrErrorCode") == 101) {
                JSONObject responseJsonObject = jsonObject.optJSONObject("response");

                JSONArray jsonArray = responseJsonObject.optJSONArray("userPortalAcctColl");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject singlePortalObject = jsonArray.optJSONObject(i);
                        String portalName = singlePortalObject.optString("portalName");
                        if (portalName.equalsIgnoreCase("whatsappbotChatUser")) {
                            String screenName = singlePortalObject.optString("screenName");
                            AppPreferences.setBotPhone(HomeActivity.this, screenName);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks the local test database first: a test already in completeState only shows a toast.
     * Otherwise the pre-test message screen starts as the start screen, with the flag saying no
     * message data was passed in.
     */
    public void openTestScreen(int testId) {

        // open the message screen only if the test is not given
        if (testDb.getTestState(testId).equals(QuestionApplyDatabase.completeState)) {
            Toast.makeText(this, "You have given this test", Toast.LENGTH_SHORT).show();
        } else {
            Intent startTestScreenIntent = new Intent(this, MessageScreenAfterAndBeforeTest.class);
            startTestScreenIntent.putExtra("intent_test_id", testId);
            startTestScreenIntent.putExtra("intent_previous_screen_gave_data_for_messages", false);
            startTestScreenIntent.putExtra("intent_is_start_screen", true);
            startActivity(startTestScreenIntent);
        }


    }

    /**
     * categoryId must be a decimal integer string, because Integer.parseInt throws
     * NumberFormatException otherwise; the deep-link caller parses it once beforehand to avoid
     * that.
     */
    public void openRatingScreen(String categoryId) {
        Intent intent = new Intent(this, UsersRating.class);
        intent.putExtra("intent_skill_category_id", Integer.parseInt(categoryId));
        startActivity(intent);
    }

    /**
     * The permission type is also used as the request code, so onActivityResult compares it with
     * AppUtils.typeFirst, typeSecond and typeFifth to run the matching follow-up.
     */
    public void openPermissionHelper(int permissionType) {
        Intent permitHelper = new Intent(this, PermissionHelperScreen.class);
        permitHelper.putExtra("intent_run_time_permission_id", permissionType);
        startActivityForResult(permitHelper, permissionType);
    }

    /**
     * Stacks the report card on top of the current fragment, passing the category id string
     * through unchanged as its argument.
     */
    public void openMyReportCard(String categoryIds) {
        Bundle bundle = new Bundle();
        bundle.putString("intent_category_ids", categoryIds);
        openFragment(new MyReportCardFragment(), bundle);
    }

    public void handleJobDetail(JobDetail jobDetail) {
    }

    /**
     * Only a JobDetailFragment is handled; for any other fragment the call does nothing.
     */
    public void toggleBookmark(Fragment fragment) {
        if (fragment instanceof JobDetailFragment) {
            onJobBookmarkClick(((JobDetailFragment) fragment).jobIdNumber);
        }
    }

    /**
     * Toggles the bookmark between levelDefault (bookmarked) and levelZero. For example, a job
     * whose stored status equals levelDefault is saved as levelZero and reported as
     * BOOKMARKED_REMOVED, while any other status is saved as levelDefault and reported as
     * BOOKMARKED. A failed local save is only printed, and the server request is still sent.
     */
    public void onJobBookmarkClick(int jobId) {
        int currentState = actionsDb.getBookmarkStatus(jobId);
        int bookmarkedState = AppUtils.levelDefault;
        InterestSubmitter submitter;
        String action;
        if (currentState == bookmarkedState) {
            try {
                actionsDb.saveBookmark(jobId, AppUtils.levelZero, AppUtils.levelNone);
            } catch (SQLDataException e) {
                e.printStackTrace();
            }
            Toast.makeText(this, getResources().getString(R.string.bookmark_removed), Toast.LENGTH_SHORT).show();
            submitter = new InterestSubmitter(this);
            action = JobDetail.BOOKMARKED_REMOVED;
        } else {
            try {
                actionsDb.saveBookmark(jobId, bookmarkedState, AppUtils.levelNone);
            } catch (SQLDataException e) {
                e.printStackTrace();
            }
            Toast.makeText(this, getResources().getString(R.string.bookmarked), Toast.LENGTH_SHORT).show();
            submitter = new InterestSubmitter(this);
            action = JobDetail.BOOKMARKED;
        }
        submitter.sendInterestRequest(jobId, action);
    }

    public void refreshBookmarkState(int jobId) {
        actionsDb.getBookmarkStatus(jobId);
        int bookmarkedState = AppUtils.levelDefault;
    }

    /**
     * These local stores are opened in initDataStores and stay null until then, so
     * seedLocationData, openTestScreen, the bookmark methods and startupFlow must all run after
     * it.
     */
    private QuestionApplyDatabase testDb;
    private InterestedActionsDb actionsDb;
    private CallingDetailsDatabase callingDb;

    /**
     * The three databases are built on the application context rather than on the activity; the
     * campaign table comes from its own getInstance.
     */
    private void initDataStores() {
        testDb = new QuestionApplyDatabase(getApplicationContext());
        actionsDb = new InterestedActionsDb(getApplicationContext());
        callingDb = new CallingDetailsDatabase(getApplicationContext());
        campaignTestTable = CampaignTestTable.getInstance(this);

    }

    // stores the saved city, or else the saved state, when no location is stored yet
    private void seedLocationData() {
        // Only an empty table is seeded, so later launches do not add the same place again. The
        // stored ids must be numeric or parseInt throws. For example, a stored city "X" with id
        // "12" calls insertCity(12, "X"); with the city empty and a state "Y" with id "5",
        // insertCity(5, "Y") is called instead.
        if (callingDb.getCities().isEmpty()) {
            String city = AppPreferences.getCurrentCity(getApplicationContext());
            String cityId = AppPreferences.getCurrentCityId(getApplicationContext());
            String state = AppPreferences.getCurrentState(getApplicationContext());
            String stateId = AppPreferences.getCurrentStateId(getApplicationContext());
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityId)) {
                callingDb.insertCity(Integer.parseInt(cityId), city);
            } else if (!TextUtils.isEmpty(state) && !TextUtils.isEmpty(stateId)) {
                callingDb.insertCity(Integer.parseInt(stateId), state);
            }
        }
    }


    private void closeScreen() {
        finish();
    }


    /**
     * Reports the notification open only when the intent carries notificationId. getIntExtra falls
     * back to emptyErrorCode if that extra is not stored as an int. The id goes to
     * apiRequester.queueTimestampedAction for the notification-clicked URL.
     */
    private void markNotificationRead() {
        if (getIntent().hasExtra("notificationId")) {
            int notificationId = getIntent().getIntExtra("notificationId", AppUtils.emptyErrorCode);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", notificationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            apiRequester.queueTimestampedAction(session.getNotificationClickedUrl(), jsonObject, false);
        }
    }

    /**
     * From Android M on, account emails are read only if READ_CONTACTS has been granted at run
     * time; below M the permission is granted at install time, so the accounts are read directly.
     * On M or later without the grant, the method returns an empty list.
     */
    private List<String> loadEmailList() {
        List<String> emailAddresses = new ArrayList<String>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(HomeActivity.this,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            emailAddresses = getGoogleAccountEmails();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            emailAddresses = getGoogleAccountEmails();
        }

        return emailAddresses;
    }


    /**
     * Posts the stored user id to the add-or-update portal user URL through postJsonRequest. A
     * JSON error is only printed, and in that case nothing is sent.
     */
    private void postUserId() {
        JSONObject userJsonObject = new JSONObject();

        String idOfUser = AppPreferences.getUid(HomeActivity.this);
        try {

            userJsonObject.put("id", idOfUser);

            postJsonRequest(session.getAddUpdatePortalUserUrl(), userJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Set in onCreate just before syncUserToDatabase, which uses it both to build the query and
     * inside its listeners.
     */
    private FirebaseDatabase database;

    /**
     * Both listeners read the same user node once; the node is keyed by the uid followed by
     * ApiConfig.dateSalt. uid and name are read before the listeners fire and are captured as
     * final values for the callbacks.
     */
    private void syncUserToDatabase() {
        final String uid = AppPreferences.getUid(this);
        final String name = AppPreferences.getName(this);
        Query databaseListReference = database.getReference(ApiConfig.environment).child(ApiConfig.appNode).child(ApiConfig.usersNode).child(uid + ApiConfig.dateSalt);

        databaseListReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An existing user node is left untouched. Only a missing node gets the basic
                // profile values, so this write happens only when the node does not yet exist.
                if (dataSnapshot.exists()) {
                    Log.d(TAG, " User in db confirmed.");
                } else {
                    DatabaseReference basicValuesRef = database.getReference(ApiConfig.environment).child(ApiConfig.appNode).child(ApiConfig.usersNode).child(uid + ApiConfig.dateSalt).child(ApiConfig.profilePath).child(ApiConfig.dataPath).child(ApiConfig.personalPath).child(ApiConfig.basicValuesNode);

                    // Every value comes from local preferences as a string, and setValue writes
                    // the whole map as the basic values node under the personal profile path.
                    Map<String, String> basicUserData = new HashMap<>();
                    basicUserData.put("firstName", name);
                    basicUserData.put("skillMapUserId", uid);
                    basicUserData.put("email", AppPreferences.getEmail(HomeActivity.this));
                    basicUserData.put("phoneNumber", AppPreferences.getPhone(HomeActivity.this));
                    basicUserData.put("city", AppPreferences.getCurrentCity(HomeActivity.this));
                    basicUserData.put("jobType", AppPreferences.getUserJobType(HomeActivity.this));

                    basicValuesRef.setValue(basicUserData);

                    Log.d(TAG, "Basic user values pushed");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, " DATABASE ERROR OCCURRED");
            }
        });


        // This second read ignores the snapshot. On every call it marks the five onboarding steps
        // as completed, each with the value "1", under the job definition values node.
        databaseListReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DatabaseReference databaseUserReference = database.getReference(ApiConfig.environment).child(ApiConfig.appNode).child(ApiConfig.usersNode).child(uid + ApiConfig.dateSalt).child(ApiConfig.profilePath).child(ApiConfig.dataPath).child(ApiConfig.jobOnBoardingPath).child(ApiConfig.jobDefValuesNode);
                Map<String, String> completedValue = new HashMap<>();
                completedValue.put("completed", "1");
                databaseUserReference.child("jobDefName").setValue(completedValue);
                databaseUserReference.child("jobDefCurrentLocation").setValue(completedValue);
                databaseUserReference.child("jobDefHighestQualification").setValue(completedValue);
                databaseUserReference.child("jobDefEmail").setValue(completedValue);
                databaseUserReference.child("jobDefPhoneNo").setValue(completedValue);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }


    /**
     * Returns true when the link was routed, so routeFromIntent skips its extras handling; false
     * sends the launch on to that handling. The "a" or "e" marker may be any path segment, but the
     * name is always taken from the second segment.
     */
    private boolean handleDeepLink(Uri data) {
        if (data.toString().contains("/")) {
            Bundle bundle = new Bundle();
            List<String> pathSegments = data.getPathSegments();
            if (pathSegments.size() > 0) {
                if ((pathSegments.contains("a") || pathSegments.contains("e")) && pathSegments.size() > 1) {
                    String jobName = pathSegments.get(1);
                    // A name containing a dash ends, after its last dash, in either a numeric job
                    // id or a type suffix. For example, /a/driver-jobs-123 gives idData "123" and
                    // opens the job detail with Id "123".
                    if (jobName.contains("-")) {
                        String idData = jobName.substring(jobName.lastIndexOf("-") + 1);
                        // Stays 0 when the suffix is not a number, which selects the suffix
                        // branches below; an explicit id of 0 takes the same path.
                        int jobIdData = 0;
                        try {
                            jobIdData = Integer.parseInt(idData);
                        } catch (Exception exception) {
                        }

                        if (jobIdData != 0) {
                            bundle.putString("Id", String.valueOf(jobIdData));
                            bundle.putBoolean("intent_action_from_notification_or_deep_linking", true);
                            openFragment(new JobDetailFragment(), bundle);
                            return true;
                        } else {

                            // Each suffix branch takes its id from the part just before the
                            // suffix. For /a/sales-45-c, splitting on dashes gives [sales, 45, c],
                            // so cityId is "45" and the city jobs open with no query.
                            if (idData.equalsIgnoreCase("c")) {
                                String jobNameData[] = jobName.split("-");
                                // Because the name ends in a dash followed by the suffix, the
                                // split always has at least two parts, so length - 2 is a valid
                                // index.
                                String cityId = jobNameData[jobNameData.length - 2];
                                openCityJobs(cityId, null);
                                return true;
                            } else if (idData.equalsIgnoreCase("tc")) {
                                // For /a/field_sales-45-tc, cityId is "45" and the first part
                                // becomes the query "field sales", with underscores turned into
                                // spaces.
                                String[] jobNameParts = jobName.split("-");
                                String cityId = jobNameParts[jobNameParts.length - 2];
                                String query = jobNameParts[0].replace("_", " ");
                                openCityJobs(cityId, query);
                                return true;

                            } else if (idData.equalsIgnoreCase("skill")) {
                                //open skill profile screen

                                String[] jobNameParts = jobName.split("-");
                                // The category id is parsed only to check it; a non-numeric id
                                // returns false, so the link falls through to the normal routing
                                // instead of throwing later in openSkillQuiz.
                                String categoryId = jobNameParts[jobNameParts.length - 2];
                                try {
                                    Integer.parseInt(categoryId);
                                } catch (NumberFormatException e) {
                                    return false;
                                }
                                openSkillQuiz(categoryId);
                                return true;
                            }
                            else if (idData.equalsIgnoreCase("test")) {
                                //open test screen

                                String[] jobNameParts = jobName.split("-");
                                int testId;
                                try {
                                    testId = Integer.parseInt(jobNameParts[jobNameParts.length - 2]);
                                } catch (NumberFormatException e) {
                                    return false;
                                }
                                // The home tabs are stacked at page 0 first, so they are in the
                                // container behind the test activity that is started next.
                                bundle.putInt("intent_view_pager_page_no", 0);
                                openFragment(new HomeTabsFragment(), bundle);
                                openTestScreen(testId);
                                return true;
                            } else if (idData.equalsIgnoreCase("t")) {
                                // The "t" and "pn" suffixes both open the campaign screen over the
                                // home tabs, and both parse the campaign id in the same way.
                                String[] queryAndCampaignTest = jobName.split("-");
                                int campaignId;
                                try {
                                    campaignId = Integer.parseInt(queryAndCampaignTest[queryAndCampaignTest.length - 2]);
                                } catch (NumberFormatException e) {
                                    return false;
                                }
                                bundle.putInt("intent_view_pager_page_no", 0);
                                openFragment(new HomeTabsFragment(), bundle);
                                openCampaignScreen(campaignId);
                                return true;
                            } else if (idData.equalsIgnoreCase("rc")) {
                                // open report card
                                String[] jobNameParts = jobName.split("-");
                                // Unlike the neighbouring branches, the report card id is passed
                                // on without a numeric check.
                                openMyReportCard(jobNameParts[jobNameParts.length - 2]);
                                return true;
                            } else if (idData.equalsIgnoreCase("lb")) {
                                // open leaderboard
                                String[] jobNameParts = jobName.split("-");

                                // Checked as an integer before openRatingScreen parses it again,
                                // so a bad id returns false instead of throwing.
                                String categoryId = jobNameParts[jobNameParts.length - 2];
                                try {
                                    Integer.parseInt(categoryId);
                                } catch (NumberFormatException e) {
                                    return false;
                                }
                                bundle.putInt("intent_view_pager_page_no", 0);
                                openFragment(new HomeTabsFragment(), bundle);
                                openRatingScreen(categoryId);
                                return true;
                            } else if (idData.equalsIgnoreCase("pn")) {
                                // open post notification
                                String[] jobNameParts = jobName.split("-");

                                int campaignId;
                                try {
                                    campaignId = Integer.parseInt(jobNameParts[jobNameParts.length - 2]);
                                } catch (NumberFormatException e) {
                                    return false;
                                }
                                bundle.putInt("intent_view_pager_page_no", 0);
                                openFragment(new HomeTabsFragment(), bundle);
                                openCampaignScreen(campaignId);
                                return true;
                            } else {

                                return false;
                            }
                        }

                    } else {

                        // Without a dash, the whole second segment is read as a chat job id:
                        // /e/789 opens ChatActivity for job 789, while a non-numeric or zero value
                        // returns false.
                        int chatId;
                        try {
                            chatId = Integer.parseInt(jobName);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            chatId = 0;
                        }
                        if (chatId != 0) {
                            bundle.putString("Id", String.valueOf(chatId));
                            bundle.putBoolean("intent_action_from_notification_or_deep_linking", true);
                            Intent openChat = new Intent(HomeActivity.this, ChatActivity.class);
                            openChat.putExtra("job_data_id", chatId);
                            startActivity(openChat);
                            return true;
                        }

                        return false;

                    }
                } else if (pathSegments.contains("l")) {
                    // Under the "l" marker, the query string picks the target, checked in this
                    // order: l opens its URL in the web view, cid opens a content id and vid opens
                    // a video id. Each match finishes this activity after starting the new one.
                    String link = data.getQuery();
                    if (link != null && !link.isEmpty()) {
                        Map<String, String> queryData = parseQuery(link);
                        if (queryData.containsKey("l")) {
                            String url = parseQuery(link).get("l");

                            Intent intent = new Intent(HomeActivity.this, SkillMapJobWebView.class);
                            intent.putExtra("intent_deep_linking", true);
                            intent.putExtra("originalUrl", url);
                            startActivity(intent);
                            finish();
                            return true;
                        } else if (queryData.containsKey("cid")) {
                            String value = parseQuery(link).get("cid");
                            Intent intent = new Intent(HomeActivity.this, SkillMapJobWebView.class);
                            intent.putExtra("intent_deep_linking", true);

                            // cid must parse as an integer; otherwise false is returned before any
                            // activity is started.
                            int contentId;
                            try {
                                contentId = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                return false;
                            }
                            intent.putExtra("intent_content_id", contentId);
                            startActivity(intent);
                            finish();
                            return true;
                        } else if (queryData.containsKey("vid")) {
                            String videoId = parseQuery(link).get("vid");
                            Intent intent = new Intent(HomeActivity.this, SkillVideos.class);
                            intent.putExtra("intent_video_id", videoId);
                            intent.putExtra("intent_for_deep", true);
                            startActivity(intent);
                            finish();
                            return true;
                        } else {
                            return false;
                        }


                    }
                }

            }

        }
        // Reached for links without a slash, with no path segments, with no recognised marker, or
        // with an "l" link that has no query.
        return false;
    }

    /**
     * Any exception from reading the intent data is printed and treated as if there were no link.
     */
    private boolean handleIntentData() {
        Uri data;
        try {
            data = getIntent().getData();
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        if (data != null) {
            return handleDeepLink(data);
        }
        return false;
    }

    /**
     * Chooses the first screen. A firstLogin launch goes straight to the chat for its job, and the
     * "hi" locale always gets the regional listing without looking at links or extras. Otherwise a
     * deep link is tried first and the notification extras second.
     */
    private void routeFromIntent() {
        if (getIntent().getBooleanExtra("firstLogin", false)) {
            openChatForJob();
        } else {

            if (AppPreferences.getLanguageOrDefault(this, "locale").equalsIgnoreCase("hi")) {
                showFragment(new RegionalJobListingFragment());
            }

            else {

            if (!handleIntentData()) {
                Bundle bundle = new Bundle();
                Fragment newFragment;
                // The intent_action_to_open_screen extra marks a launch from a notification. The
                // notification is first reported as read, then routed by
                // intent_screen_name_to_open_from_main.
                if (getIntent().hasExtra("intent_action_to_open_screen")) {
                    markNotificationRead();
                    String screenName = getIntent().getStringExtra("intent_screen_name_to_open_from_main");
                    // With no screen name, the launch is treated as a job notification, and the
                    // job detail opens with the intent's Id.
                    if (TextUtils.isEmpty(screenName)) {
                        bundle.putString("Id", getIntent().getStringExtra("Id"));
                        bundle.putBoolean("intent_action_from_notification_or_deep_linking", true);
                        newFragment = new JobDetailFragment();
                    } else {
                        if (screenName.equalsIgnoreCase("open_suggested_jobs")) {
                            bundle.putString("intent_jobs_ids", getIntent().getStringExtra("intent_jobs_ids"));
                            bundle.putString("intent_recommended", "intent_recommended");
                            newFragment = new JobListingFragment();
                        } else if (screenName.equalsIgnoreCase("my_skill")) {
                            bundle.putInt("intent_view_pager_page_no", 1);
                            newFragment = new HomeTabsFragment();


                        } else if (screenName.equalsIgnoreCase("search_screen")) {

                            // Returns without adding any fragment.
                            return;
                        } else if (screenName.equalsIgnoreCase("notification_screen")) {

                            if (getIntent().hasExtra("notificationId")) {
                                bundle.putInt("notificationId", getIntent().getIntExtra("notificationId", AppUtils.emptyErrorCode));

                            }
                            bundle.putInt("intent_view_pager_page_no", 0);
                            newFragment = new HomeTabsFragment();


                        } else if (screenName.equalsIgnoreCase("video_app")) {
                            getSupportFragmentManager().findFragmentById(R.id.fl_home);
                            return;

                        } else if (screenName.equalsIgnoreCase("intent_open_test")) {

                            // Test and campaign ids arrive as strings and are parsed here. A test
                            // id takes priority over a campaign id, and with neither present the
                            // home tabs are not opened either.
                            if (getIntent().hasExtra("intent_test_id")) {
                                int testId = Integer.parseInt(getIntent().getStringExtra("intent_test_id"));
                                bundle.putInt("intent_view_pager_page_no", 0);
                                openFragment(new HomeTabsFragment(), bundle);
                                openTestScreen(testId);
                            } else if (getIntent().hasExtra("intent_campaign_id")) {
                                int campaignId = Integer.parseInt(getIntent().getStringExtra("intent_campaign_id"));
                                bundle.putInt("intent_view_pager_page_no", 0);
                                openFragment(new HomeTabsFragment(), bundle);
                                openCampaignScreen(campaignId);
                            }

                            return;
                        } else if (screenName.equalsIgnoreCase("my_report_card")) {

                            // Handled directly, so the report card is stacked and the method
                            // returns before the shared openFragment call at the end.
                            String categoryId = getIntent().getStringExtra("intent_category_ids");
                            openMyReportCard(categoryId);

                            return;
                        } else if (screenName.equalsIgnoreCase("intent_open_feedback_dialog")) {
                            bundle.putString("Id", getIntent().getStringExtra("Id"));
                            bundle.putBoolean("intent_action_from_notification_or_deep_linking", true);
                            bundle.putBoolean("intent_open_feedback_dialog", getIntent().getBooleanExtra("intent_open_feedback_dialog", false));
                            newFragment = new JobDetailFragment();
                        }

                        // interview feedback screen (post campaign test)
                        else if (screenName.equalsIgnoreCase("intent_open_interview_feedback")) {
                            // The interview id is read from the Id extra and must be numeric,
                            // because openInterviewFeedback parses it.
                            String interviewIdScreen = getIntent().getStringExtra("Id");
                            bundle.putInt("intent_view_pager_page_no", 0);
                            openFragment(new HomeTabsFragment(), bundle);
                            openInterviewFeedback(interviewIdScreen);
                            return;
                        }

                        else {
                            // Unknown screen names open nothing.
                            return;
                        }
                    }
                } else {
                    // Plain launches without notification extras: while isFirstLaunch is set, jobs
                    // are opened from the intent's job ids; otherwise the home tabs open on page
                    // 0.
                    if (isFirstLaunch) {
                        openInitialFragment();
                        return;
                    } else {
                        bundle.putInt("intent_view_pager_page_no", 0);
                        newFragment = new HomeTabsFragment();


                    }
                }
                // Every branch that has not returned sets newFragment, so here it is always
                // assigned, together with the bundle that branch filled.
                openFragment(newFragment, bundle);
            }

        }
        }
    }

    /**
     * Also captures the intent's job ids for openJobsFromIntent, which is why onCreate calls this
     * before routeFromIntent. A stored referral equal to CommonUtils.ZERO or empty is replaced
     * with "a" in both preferences and the field, and the resulting value is returned.
     */
    public String loadReferral() {
        jobIds = getIntent().getStringExtra("intent_jobs_ids");

        referral = AppPreferences.getReferral(this);
        if (referral.equalsIgnoreCase(CommonUtils.ZERO) || referral.isEmpty()) {
            AppPreferences.setReferral(this, "a");
            referral = "a";
        }
        return referral;
    }


    private RelativeLayout keywordLayout;
    private RelativeLayout locationLayout;
    private Button searchButton;
    private FrameLayout fragmentContainer;
    public NestedScrollView scrollView;
    public FloatingActionButton fab;
    public Toolbar toolbar;
    private BottomNavigationView bottomNav;
    private CardView cardView;
    private RelativeLayout homeLayout;
    /**
     * Created in onCreate before routing and startupFlow, since both send queued actions through
     * it.
     */
    private ApiRequester apiRequester;

    /**
     * Starts true; routeFromIntent and updateHomeVisibility branch on it to tell a first launch
     * from a later one.
     */
    private boolean isFirstLaunch = true;
    private CampaignTestTable campaignTestTable;

    /**
     * Hides the floating button only while a job detail is the current fragment; otherwise its
     * visibility is left unchanged.
     */
    public void hideFabForDetail() {
        Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
        if (existingFragment instanceof JobDetailFragment) {
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while the job listing is current. Every attached fragment is removed, each in its
     * own commit, and the filter screen is then opened with request code 1, so its result arrives
     * in the first branch of onActivityResult.
     */
    public void resetHomeView() {
        Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
        if (existingFragment instanceof JobListingFragment) {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            FragmentTransaction transaction;
            for (Fragment fragment : fragmentList) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();

            }
            openJobFilter();

            // Shows the scroll view and hides the floating button while the filter screen is up.
            scrollView.setVisibility(View.VISIBLE);

            fab.setVisibility(View.GONE);
        }

    }

    public void openJobFilter() {
        Intent jobFilter = new Intent(this, JobFilter.class);
        startActivityForResult(jobFilter, 1);
    }


    /**
     * Passed to TagSearch as the already-selected tags each time the keyword box is tapped.
     */
    private ArrayList<SelectableItem> selectedTags = new ArrayList<>();

    private void initViews() {
        scrollView = findViewById(R.id.nsv_home);
        searchButton = findViewById(R.id.btn_search_jobs);
        searchButton.setOnClickListener(v -> Toast.makeText(this, "CHECK", Toast.LENGTH_SHORT).show());
        fragmentContainer = findViewById(R.id.fl_home);
        bottomNav = findViewById(R.id.home_nav_bottom);
        // Returning true marks the tapped item as selected. Each case either picks a fragment for
        // the shared showFragment call below, or handles the tap itself and returns early.
        bottomNav.setOnNavigationItemSelectedListener(item -> {
            FragmentTransaction transaction;
            Fragment fragment = null;
            switch (item.getItemId()) {

                case R.id.action_home_jobs:
                    toggleActionBar(true);
                    setActionBarTitle(item.getTitle().toString());
                    // The jobs tab removes every fragment here, and showFragment removes them
                    // again, so the listing always ends up alone in the container.
                    List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                    for (Fragment existingFragment : fragmentList) {
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.remove(existingFragment);
                        transaction.commit();
                    }
                    fragment = new JobListingFragment();
                    break;
                case R.id.action_home_profile:
                    toggleActionBar(true);
                    setActionBarTitle(item.getTitle().toString());
                    fragment = new ProfileFragment();
                    break;
                // The feed shows notifications straight away and hides the floating button,
                // returning before the shared call.
                case R.id.action_home_feed:
                    showFragment(new NotificationFragment());
                    toggleActionBar(true);
                    setActionBarTitle(item.getTitle().toString());
                    fab.setVisibility(View.GONE);
                    return true;
                // The test tab hides the action bar; the jobs, profile and feed tabs show it
                // again.
                case R.id.action_home_test:
                    setActionBarTitle(item.getTitle().toString());
                    toggleActionBar(false);
                    fragment = new TabsFragment();
                    break;

                // Chat opens a separate activity and leaves the fragment container as it is.
                case R.id.action_home_chat:
                    openChat();
                    return true;
                default:
                    return true;
            }

            showFragment(fragment);
            return true;
        });

        keywordLayout = findViewById(R.id.rl_home_job_keyword);
        locationLayout = findViewById(R.id.rl_home_job_location);

        locationLayout.setOnClickListener(v -> {
        });

        keywordLayout.setOnClickListener(v -> {
            // Under the "hi" locale, the regional keyword search opens with request code codeTwo,
            // whose result reloads the regional listing.
            if (AppPreferences.getLanguageOrDefault(this, "locale").equalsIgnoreCase("hi")) {
                startActivityForResult(new Intent(this, SearchRegionalKeyword.class), RequestCodes.codeTwo);
                return;
            }
            // Otherwise the tag search opens with the get_occupation_list parameter name and the
            // current selection, and its result returns under request code 1.
            Intent tagIntent = new Intent(this, TagSearch.class);
            tagIntent.putExtra("intent_tag_remote_config_param", "get_occupation_list");
            tagIntent.putExtra("intent_already_selected_tags", selectedTags);
            tagIntent.putExtra("intent_tags_selection_top_header", "SELECT KEYWORDS");
            startActivityForResult(tagIntent, 1);
        });

        fab = findViewById(R.id.fab_home);

        fab.setOnClickListener(v -> resetHomeView());
    }

    // the window's action bar toolbar, for the fragments' menu handling
    private void initBase() {
        toolbar = findViewById(R.id.action_bar);
    }

    /**
     * getSupportActionBar returns null when no action bar is set, in which case the title is
     * skipped.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);

        }
    }

    /**
     * Acts only after the first launch; on the first launch the layout stays as inflated.
     */
    private void updateHomeVisibility() {
        if (!isFirstLaunch) {
            cardView.setVisibility(View.GONE);
            homeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The skip flag is one-shot: when set, this run clears it and skips all syncing, so the next
     * launch syncs again. Otherwise bookmarks and user data are synced, the next pending queued
     * action is sent, and the city data service starts only while the city-to-state map is empty.
     */
    private void startupFlow() {

        if (AppPreferences.isSyncSkipped(this)) {
            AppPreferences.setSyncSkipped(this, false);
        } else {
            syncBookmark(actionsDb);
            apiRequester.sendNextPending();
            syncUserData(actionsDb);
            if (AppPreferences.getAllCitiesMappedWithStates(HomeActivity.this).isEmpty()) {
                startCityDataService();
            }
        }
    }

    /**
     * savedMenuItem and appliedMenuItem are set in onCreateOptionsMenu, so this must run after the
     * menu exists. "profile" hides the saved item, "jobs" shows it, "job_data_detail" shows it and
     * returns early, and any other name changes nothing. The applied item is hidden only on the
     * profile and jobs paths.
     */
    public void updateMenuVisibility(String screenName) {
        if (screenName.equalsIgnoreCase("profile")) {
            savedMenuItem.setVisible(false);
        } else if (screenName.equalsIgnoreCase("jobs")) {
            savedMenuItem.setVisible(true);

            // Returning false leaves the click unconsumed, so the menu system also passes it on to
            // onOptionsItemSelected.
            savedMenuItem.setOnMenuItemClickListener(item -> {
                showFragment(new MyJobsFragment());
                return false;
            });
        } else {
            if (screenName.equalsIgnoreCase("job_data_detail")) {
                savedMenuItem.setVisible(true);
            }
            return;
        }
        appliedMenuItem.setVisible(false);


    }


    // marks the bottom navigation item of the section shown
    public void setSelectedSection(MenuSection section) {
        // The report card section maps to the test item, and every other section maps to the jobs
        // item, which is then marked as checked.
        int itemId = section == MenuSection.MY_REPORT_CARD ? R.id.action_home_test : R.id.action_home_jobs;
        bottomNav.getMenu().findItem(itemId).setChecked(true);
    }

    /**
     * Clears the container before adding: every fragment the manager holds is removed in its own
     * commit, then the new fragment is added with a back stack entry. Only the add is on the back
     * stack, so popping it leaves the container empty rather than restoring the removed fragments.
     * commitAllowingStateLoss avoids an exception when this runs after state has been saved.
     */
    public void showFragment(Fragment fragment) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        FragmentTransaction transaction;
        for (Fragment existingFragment : fragmentList) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(existingFragment);
            transaction.commit();
        }
        // Made visible before the add, so the new fragment shows even if the container was hidden.
        fragmentContainer.setVisibility(View.VISIBLE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        fragmentTransaction.add(R.id.fl_home, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void toggleActionBar(boolean showActionBar) {
        if (!showActionBar) {

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    /**
     * Stacks the fragment over whatever is already in fl_home without removing it.
     * findFragmentById then returns this newest fragment, and popping its entry brings back the
     * one below. The bundle becomes the fragment's arguments before it is added.
     */
    public void openFragment(Fragment fragment, Bundle bundle) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        fragment.setArguments(bundle);
        fragmentTransaction.add(R.id.fl_home, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Stacks the notifications fragment with page 0 in its arguments.
     */
    private void openNotifications() {
        Bundle bundle = new Bundle();
        bundle.putInt("intent_view_pager_page_no", 0);
        openFragment(new NotificationFragment(), bundle);
    }

    /**
     * On the first chat launch, the isComingPostReg extra is added and the flag is cleared right
     * after the start, so later launches open the plain chat.
     */
    private void openChat() {
        if (AppPreferences.getIsChatLaunchFirstTime(this)) {
            Intent openChat = new Intent(this, ChatActivity.class);
            openChat.putExtra("isComingPostReg", true);
            startActivity(openChat);
            AppPreferences.setChatLaunchFirstTime(this, false);
        } else {
            Intent openChat = new Intent(this, ChatActivity.class);
            startActivity(openChat);
        }
    }

    /**
     * intent_jobs_ids must hold a single integer here, because Integer.valueOf throws
     * NumberFormatException for null or non-numeric text.
     */
    private void openChatForJob() {
        String jobId = getIntent().getStringExtra("intent_jobs_ids");
        Intent openChat = new Intent(this, ChatActivity.class);
        openChat.putExtra("job_data_id", Integer.valueOf(jobId));
        startActivity(openChat);


    }

    /**
     * Does nothing if the job listing is already current. Otherwise jobIds "12,34" stacks a
     * listing, "12" stacks the detail for job 12, and no ids at all replaces everything with a
     * fresh listing.
     */
    private void openJobsFromIntent() {
        Bundle bundle = new Bundle();
        Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
        if (!(existingFragment instanceof JobListingFragment)) {
            if (!TextUtils.isEmpty(jobIds) && jobIds.contains(CommonUtils.COMMA)) {
                openFragment(new JobListingFragment(), bundle);
                bundle.putString("intent_jobs_ids", jobIds);
            } else if (!TextUtils.isEmpty(jobIds)) {
                bundle.putString("Id", jobIds);
                openFragment(new JobDetailFragment(), bundle);

            } else {
                showFragment(new JobListingFragment());
            }

        }
    }

    /**
     * Runs after the permission helper for AppUtils.typeFirst returns OK, and then requests the
     * phone state permission itself.
     */
    private void onPhonePermissionResult() {
        requestPhoneStatePermission();
    }

    /**
     * Runs after the permission helper for AppUtils.typeSecond returns OK, and then requests the
     * storage permission itself.
     */
    private void onStoragePermissionResult() {
        requestStoragePermission();
    }

    /**
     * Starts the background data service with the app indexing flag set to true in its extras.
     */
    private void startAppIndexingService() {
        Intent serviceIntent = new Intent(getApplicationContext(), GetDataInBackgroundService.class);
        serviceIntent.putExtra("intent_app_indexing_leaderboard_report_card", Boolean.TRUE);
        startService(serviceIntent);
    }

    /**
     * Guards against the dialog never having been created or already being closed.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private MenuItem savedMenuItem;
    private MenuItem appliedMenuItem;
    public String jobIds;
    public String referral;


    /**
     * Created in checkForAppUpdate; onCreate calls that before onResume dereferences this field.
     */
    AppUpdateManager appUpdateManager;

    /**
     * Runs on each call. A forced update from the session starts an immediate flow with request
     * code 1533. Otherwise, an already downloaded flexible update shows the install snackbar, and
     * any other available update starts a flexible flow with request code 1. Nothing happens when
     * no update is available.
     */
    private void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                try {
                    if (session.getForceUpdateAppMain()) {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                this,
                                1533);
                    } else {
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            showUpdateSnackbar();
                        } else {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.FLEXIBLE,
                                    this,
                                    1);
                        }
                    }
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The indefinite snackbar stays until it is used; its action asks the update manager to
     * install the downloaded flexible update.
     */
    private void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.cl_home), "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", v -> {
            if (appUpdateManager != null) appUpdateManager.completeUpdate();
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.green));
        snackbar.show();
    }


    @Override
    public void onClick(View v) {
    }


    /**
     * Set by the first back press on a root screen. While it is true, the next such press closes
     * the whole task through finishAffinity.
     */
    private Boolean backPressedOnce = false;


    /**
     * With the listing current, a non-empty query searches inside it and an empty one does
     * nothing. Otherwise, an empty query replaces everything with a fresh listing and a non-empty
     * one stacks a listing with the query argument.
     */
    public void openJobSearch(String query) {
        Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
        if (existingFragment instanceof JobListingFragment) {
            if (!TextUtils.isEmpty(query)) {
                ((JobListingFragment) existingFragment).searchWithQuery(query);
            }
        } else {
            if (TextUtils.isEmpty(query)) {
                showFragment(new JobListingFragment());
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("query", query);
                openFragment(new JobListingFragment(), bundle);
            }
        }
    }


    /**
     * Also finishes this activity, so back from the quiz does not return here.
     */
    private void openSkillQuiz(String categoryId) {
        Intent skillQuizIntent = new Intent(this, AdaptiveQuestionAnswers.class);
        skillQuizIntent.putExtra("intent_skill_category_id", Integer.parseInt(categoryId));
        startActivity(skillQuizIntent);
        finish();
    }

    /**
     * Looks up the city before showing jobs. The listing opens only from the success callback; an
     * empty body, a missing city_name or a failed request finishes this activity instead.
     */
    public void openCityJobs(String cityId, String query) {
        ApiService apiService = new ApiService(this, new ApiService.ApiServiceCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String body) {

                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        String cityName = jsonObject.getString("city_name");
                        // state_name is optional. For {"city_name":"A","state_name":"B"}, B is
                        // saved as the state and A as the city; without state_name, A is saved as
                        // the state and the city is cleared.
                        try {
                            String stateName = jsonObject.getString("state_name");
                            AppPreferences.setCurrentState(HomeActivity.this, stateName);
                            AppPreferences.setCurrentCity(HomeActivity.this, cityName);
                        } catch (Exception e) {
                            AppPreferences.setCurrentState(HomeActivity.this, cityName);
                            AppPreferences.setCurrentCity(HomeActivity.this, CommonUtils.EMPTY);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("intent_city_id", cityId);
                        // A null or empty query is replaced by queryDeepLinkingEmpty, so the
                        // listing always gets a query argument.
                        bundle.putString("query", TextUtils.isEmpty(query) ? CommonUtils.queryDeepLinkingEmpty : query);
                        openFragment(new JobListingFragment(), bundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(Exception error) {
                finish();
            }
        });
        apiService.fetchCityDetails(cityId);
    }

    /**
     * interviewId must be numeric, because parseInt throws otherwise.
     */
    public void openInterviewFeedback(String interviewId) {
        Intent openInterviewFeedback = new Intent(this, InterviewFeedBack.class);
        openInterviewFeedback.putExtra("Id", Integer.parseInt(interviewId));
        startActivity(openInterviewFeedback);
    }

    /**
     * With the regional listing current, a non-empty query calls its loadJobs with that query, "0"
     * and true. Otherwise a new regional listing replaces everything, and the query is not passed
     * to it.
     */
    public void openRegionalJobs(String query) {
        Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
        if (existingFragment instanceof RegionalJobListingFragment) {
            if (!TextUtils.isEmpty(query)) {
                ((RegionalJobListingFragment) existingFragment).loadJobs(query, "0", true);
            }
        } else {
            showFragment(new RegionalJobListingFragment());
        }
    }

    /**
     * A stored test status of 1 counts as given. An unknown campaign, or any other status, opens
     * the campaign message screen.
     */
    public void openCampaignScreen(int campaignId) {
        CampaignInfo campaignInfo = campaignTestTable.getCampaignTest(campaignId);
        if (campaignInfo != null && campaignInfo.getTestStatus() == 1) {
            Toast.makeText(this, "You have given this test", Toast.LENGTH_SHORT).show();
        } else {
            Intent startTestScreenIntent = new Intent(this, CampaignMessageScreenAfterAndBeforeTest.class);
            startTestScreenIntent.putExtra("intent_campaign_id", campaignId);
            startActivity(startTestScreenIntent);

        }
    }

    /**
     * The walk-in id comes from the detail fragment's selection, or for any other fragment from
     * its jobId argument, which must exist. The first account email, if there is one, is
     * prefilled, and this activity finishes.
     */
    private void openRegistration(Fragment fragment) {
        Intent intent = new Intent(this, NormalCaseStartScreen.class);
        intent.putExtra("registerUser", "yes");
        intent.putExtra("walkInIdSelected", fragment instanceof JobDetailFragment ? ((JobDetailFragment) fragment).getSelectedWalkInId() : fragment.getArguments().getString("jobId"));
        List<String> emails = loadEmailList();
        if (emails.size() > 0) {
            intent.putExtra("userEmail", emails.get(0));
        }
        startActivity(intent);
        finish();
    }

    // back handling while the regional (hindi) listing is in use
    private void handleRegionalBackPress() {
        // On the second job detail screen, unregistered users go to registration. A pending
        // location load reloads the regional list with the saved keyword, and a last back stack
        // entry is popped before that reload; a deeper stack pops normally at the end.
        Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
        if (existingFragment instanceof JobDetailFragment2) {
            if (!AppPreferences.getIsRegistered(getApplicationContext())) {
                openRegistration(existingFragment);
                return;
            }
            if (pendingLocationLoad) {
                openRegionalJobs(AppPreferences.getKeywordIdRegional(this));
                pendingLocationLoad = false;
                return;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                getSupportFragmentManager().popBackStack();
                openRegionalJobs(AppPreferences.getKeywordIdRegional(this));
                return;
            }
        } else if (!(existingFragment instanceof MyJobsFragment)) {
            // Screens other than the saved jobs list need two presses to exit: the first shows a
            // hint and sets the flag.
            if (backPressedOnce) {
                ActivityCompat.finishAffinity(this);
                return;
            }
            Toast.makeText(this, getResources().getString(R.string.press_back_again), Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
            return;
        }
        // Reached for the saved jobs list and for detail screens that have more than one back
        // stack entry.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Results go through two independent chains followed by an update check, so one result can
     * match a branch in each. Request code 1 is shared by the job filter, the tag search and the
     * flexible update flow. Any result that matches no branch of the second chain, including one
     * already handled by the first, is also passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the job ids so that openJobsFromIntent does not reopen them, and resets the
        // listing's filters if the listing is current.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            jobIds = CommonUtils.EMPTY;
            AppPreferences.getQueryString(HomeActivity.this);
            String city = AppPreferences.getCurrentCity(HomeActivity.this);
            String state = AppPreferences.getCurrentState(HomeActivity.this);
            String cityIdSelected = AppPreferences.getCurrentCityId(HomeActivity.this);
            String stateIdSelected = AppPreferences.getCurrentStateId(HomeActivity.this);

            if (TextUtils.isEmpty(city) && TextUtils.isEmpty(state) && TextUtils.isEmpty(cityIdSelected) && stateIdSelected != null && stateIdSelected.equals("0")) {
                String.format(getString(R.string.allCountry), AppPreferences.getCurrentCountryName(this));
            }
            Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
            if (existingFragment instanceof JobListingFragment) {
                ((JobListingFragment) existingFragment).resetFilters();
            }
        } else if (requestCode == AppUtils.requestCode && resultCode == RESULT_OK && data != null) {
            Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
            String isNewSkillsAdded = data.getStringExtra("intent_is_new_skills_added");
            // Reloads the first tab only when the tabs fragment is current and the result reports
            // that new skills were added.
            if (existingFragment instanceof TabsFragment && isNewSkillsAdded.equalsIgnoreCase(AppUtils.valueYes)) {
                ((TabsFragment) existingFragment).handleTabEvent(0);
            }
        } else if (requestCode == AppUtils.typeFirst && resultCode == RESULT_OK && data != null) {
            // Permission helper results arrive under the permission type that openPermissionHelper
            // used as the request code.
            onPhonePermissionResult();
        } else if (requestCode == AppUtils.typeSecond && resultCode == RESULT_OK && data != null) {
            onStoragePermissionResult();
        } else if (requestCode == AppUtils.typeFifth && resultCode == RESULT_OK && data != null) {
            // A confirmed fifth permission type starts the stats service.
            startStatsService();
        } else if (requestCode == RequestCodes.codeFour && resultCode == RESULT_OK && data != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
            // A page change reported by the closed screen reloads the skill tests of the current
            // home tabs.
            boolean pageChanged = data.getBooleanExtra("intent_view_pager_page_change", false);
            if (fragment instanceof HomeTabsFragment && pageChanged) {
                ((HomeTabsFragment) fragment).reloadSkillTests();
            }
        }
        // codeOne results carry a search query, which is handed to openJobSearch.
        if (requestCode == RequestCodes.codeOne && resultCode == RESULT_OK && data != null) {
            openJobSearch(data.getStringExtra("query"));
        } else if (requestCode == RequestCodes.codeTwo && resultCode == RESULT_OK && data != null) {
            Toast.makeText(this, "ID IS " + data.getIntExtra("keyId", 0), Toast.LENGTH_SHORT).show();
            // The regional listing reloads with the keyword id stored in preferences; the returned
            // keyId is only shown in a toast.
            openRegionalJobs(AppPreferences.getKeywordIdRegional(this));
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Log.i(TAG, "DATA FROM STATE/CITY SELECTION IS " + data.toString());
            Toast.makeText(this, "State name is " + data.getStringExtra("state_name"), Toast.LENGTH_SHORT).show();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // 1533 is the request code of the immediate update flow started in checkForAppUpdate and
        // onResume. Any non-OK result is logged to Crashlytics before the check runs again.
        if (requestCode == 1533 && resultCode != RESULT_OK) {
            Crashlytics.log("Update flow failed! Result code: " + resultCode);
            // if the update is cancelled or fails, request it again
            checkForAppUpdate();
        }
    }

    /**
     * The "hi" locale has its own back handling.
     */
    @Override
    public void onBackPressed() {
        if (AppPreferences.getLanguageOrDefault(this, "locale").equalsIgnoreCase("hi")) {
            handleRegionalBackPress();
        } else {
            Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
            // Registered users leaving a job detail get the notifications after a pending location
            // load, or when the detail is the last back stack entry; otherwise the fragment's own
            // navigateToHome runs. Unregistered users are sent to registration.
            if (existingFragment instanceof JobDetailFragment) {
                if (AppPreferences.getIsRegistered(getApplicationContext())) {
                    if (pendingLocationLoad) {
                        openNotifications();
                        pendingLocationLoad = false;
                    } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        ((JobDetailFragment) existingFragment).navigateToHome();
                    } else {
                        getSupportFragmentManager().popBackStack();
                        openNotifications();
                    }
                } else {
                    openRegistration(existingFragment);
                }
            } else if (existingFragment instanceof MyJobsFragment) {
                getSupportFragmentManager().popBackStack();
            } else if (existingFragment instanceof MyReportCardFragment || existingFragment instanceof JobListingFragment) {
                // The report card and the job listing close this activity on a single press.
                closeScreen();
            } else if (backPressedOnce) {
                ActivityCompat.finishAffinity(this);
            } else {
                Toast.makeText(this, getResources().getString(R.string.press_back_again), Toast.LENGTH_SHORT).show();
                backPressedOnce = true;
            }
        }
    }

    /**
     * The call order carries dependencies: the layout comes before any view lookup, the database
     * before syncUserToDatabase, and initDataStores before seedLocationData, routing and
     * startupFlow. apiRequester and initViews must come before routing, loadReferral before
     * routeFromIntent so the job ids are set, and checkForAppUpdate before onResume uses the
     * update manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        FirebaseRemoteConfig.getInstance();
        database = FirebaseDatabase.getInstance();
        syncUserToDatabase();
        initDataStores();
        seedLocationData();
        apiRequester = new ApiRequester(this);
        // Applies the saved language to the base context's resources.
        LocaleHelper.setLocale(getBaseContext().getResources(), AppPreferences.getLanguageOrDefault(this, "locale"));
        initViews();
        // Selecting the jobs item programmatically sets the starting tab before the intent routing
        // runs.
        bottomNav.setSelectedItemId(R.id.action_home_jobs);
        loadReferral();
        postUserId();
        routeFromIntent();
        // A deep link may already have called finish during routing, but finish does not stop this
        // method, so the rest of the setup still runs.
        startupFlow();
        checkForAppUpdate();
        initBase();
        updateHomeVisibility();
        startAppIndexingService();
    }

    /**
     * Keeps the saved and applied items for updateMenuVisibility; the applied item starts hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_action_bar, menu);
        savedMenuItem = menu.findItem(R.id.action_home_saved);
        appliedMenuItem = menu.findItem(R.id.action_home_applied);
        appliedMenuItem.setVisible(false);
        return true;
    }

    /**
     * The saved item opens the saved jobs list unless it is already current, and the applied item
     * only shows its title. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.action_home_applied) {
            if (itemId == R.id.action_home_saved && !(getSupportFragmentManager().findFragmentById(R.id.fl_home) instanceof MyJobsFragment)) {
                showFragment(new MyJobsFragment());
            }
        } else {
            Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }


    /**
     * Closes any open progress dialog and unregisters the page receiver that onResume registered.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        LocalBroadcastManager.getInstance(HomeActivity.this).unregisterReceiver(pageChangeReceiver);
        super.onDestroy();

    }


    /**
     * Registers the page receiver on every resume. It also resumes an immediate update that is
     * still in progress, using the same request code 1533 as checkForAppUpdate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(HomeActivity.this).registerReceiver(pageChangeReceiver, new IntentFilter("open_the_specific_page_of_view_pager"));
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    this,
                                    1533);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    // switches the tab page of the tabs fragment on request
    private BroadcastReceiver pageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pageChangeAction = intent.getAction();
            if (pageChangeAction != null && pageChangeAction.equalsIgnoreCase("open_the_specific_page_of_view_pager")) {
                // A missing page extra yields AppUtils.largeNumber, which is passed on as the tab
                // index; the tab changes only while the tabs fragment is current.
                int pageNoToSet = intent.getIntExtra("view_pager_page_no", AppUtils.largeNumber);

                Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
                if (existingFragment instanceof TabsFragment) {
                    ((TabsFragment) existingFragment).setCurrentTab(pageNoToSet);
                }
            }

        }
    };


}
