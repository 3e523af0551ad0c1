/*
 * Receives Firebase Cloud Messaging pushes and token refreshes and turns them into notifications,
 * locally saved job ids and background requests. onMessageReceived reads the "message" object
 * inside the data payload and branches on its "type". Walk-in alerts are shown and their job ids
 * are saved and fetched, update alerts point to the store listing, "silent" does nothing, and
 * every other type becomes a text or big-picture notification. Each notification's tap target
 * comes from buildIntentForType, which reads the same type and packs extras for the target
 * activity. onNewToken saves the device token and, when a user id is stored, posts it through
 * GetDataInBackgroundService, which also runs the job fetch.
 */
package com.talvabex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talvabex.GetDataInBackgroundService;
import com.talvabex.R;
import com.talvabex.activities.AdaptiveQuestionAnswers;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.QuestionAnswerPersonality;
import com.talvabex.activities.SkillMapJobWebView;
import com.talvabex.activities.SkillVideos;
import com.talvabex.activities.SplashScreen;
import com.talvabex.activities.UsersRating;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.database.PrefetchDbHelper;
import com.talvabex.database.QuestionApplyDatabase;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared handle to the system notification service. Each show method reassigns it just before
     * posting, so none of them relies on an earlier value.
     */
    private NotificationManager notificationManager;
    /**
     * Created anew in each onMessageReceived call. saveJobIds, its only user, is reached only from
     * that path, so the helper is always set by the time it runs.
     */
    private PrefetchDbHelper contentStore;
    /**
     * Assigned only in onNewToken, before the token listener that calls registerDeviceWithServer
     * is registered. No other path sets it.
     */
    private ApiUrls apiUrls;
    /**
     * Created per incoming message like contentStore. buildQuizIntent uses it to delete stored
     * quiz data when a push asks for a reset.
     */
    private QuestionApplyDatabase quizRepository;
    /**
     * Turns split id strings into integers in their original order and skips, after logging, any
     * entry that is not a valid int. For example, ["12","34","x"] gives [12, 34], and an empty
     * array gives an empty list.
     */
    public  List<Integer> parseIntList(String[] values) {
        List<String> valueList = new ArrayList<String>(Arrays.asList(values));
        List<Integer> ids = new ArrayList<Integer>();
        for (String element : valueList) {
            try {
                // Integer.parseInt rejects surrounding spaces and values outside int range, so
                // entries such as " 5" or "9999999999" land in the catch and are dropped.
                int id= Integer.parseInt(element);
                ids.add(id);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

        }
        return ids;
    }
    /**
     * Registers the "FCMID" channel that every builder in this class posts to. On Android 8.0 and
     * later, a notification on a channel that does not exist is not shown, so this must run before
     * any notify. Creating a channel that already exists only refreshes its name.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("FCMID", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * The database helpers are built before anything else so that the walk-in and quiz paths
     * further down can use them. Messages without a data payload are ignored.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        contentStore = new PrefetchDbHelper(this);
        quizRepository = new QuestionApplyDatabase(this);
        if (remoteMessage == null)
            return;

        if (remoteMessage.getData().size() > 0) {
            // Check if message contains a data payload.
            try {
                // Parses the string form of the data map as JSON. The payload must hold a
                // "message" key whose value is itself a JSON object; otherwise getJSONObject
                // throws and the whole push is dropped after logging.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                final String data = json.getJSONObject("message").toString();
                JSONObject jsonData = new JSONObject(data);
                // "type" is required here, so a payload without it throws and nothing is shown.
                // buildIntentForType, by contrast, treats a missing type as empty.
                String type = jsonData.getString("type");
                // For a walk-in alert the notification is posted first, then the jobs are saved
                // and fetched. Both steps read "walkinIdCsv" and each catches its own exceptions,
                // so a failure in one does not stop the other.
                if (type.equalsIgnoreCase("WalkinAlert")) {
                    showDataNotification(jsonData, type);
                    fetchJobsByIds(jsonData);
                } else if (type.equalsIgnoreCase("UpdateAlert")) {
                    // Throws when title or message is missing; the catch below logs it.
                    handleUpdateAlert(jsonData);
                }else if (type.equalsIgnoreCase("silent")) {
                } else {
                    // Every type other than the three above goes through the generic path,
                    // including types that buildIntentForType does not recognise.
                    showDataNotification(jsonData, type);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds a body shaped like
     * {"userAppColl":[{"gcmRegId":token,"appName":...,"gcmApiKey":...,"version":184}],"id":userId}
     * and posts it with an empty header object. If a put fails, the partly built body is still
     * sent.
     */
    private void registerDeviceWithServer(String fcmToken, String userId, String url) {
        JSONObject bodyParams = new JSONObject();
        JSONObject postData = new JSONObject();
        String appName=getApplicationContext().getString(R.string.skillmap_app_unique_name);
        try {
            postData.put("gcmRegId", fcmToken);
            postData.put("appName", appName);
            postData.put("gcmApiKey", apiUrls.getFcmApiKey());
            int appVersion=184;
            postData.put("version",appVersion);
            // The single device entry is wrapped in a one-element array under "userAppColl".
            JSONArray array = new JSONArray();
            array.put(postData);

            bodyParams.put("userAppColl", array);
            bodyParams.put("id", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject headerParams = new JSONObject();
        startPostRequestService(bodyParams, url, headerParams);
    }

    /**
     * Posts the store-page image notification under id 0. It therefore replaces any earlier id-0
     * notification, including those posted by showImageAlert.
     */
    public void showImageNotification(String title, String message, String imageUri) {
        notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
        Notification notification = buildImageMarketNotification(title, message, imageUri);
        notificationManager.notify(0, notification);
    }

    /**
     * Posts a type-specific image alert under id 0 and skips a null build. Any exception while
     * building, such as a non-numeric id met in buildIntentForType, drops the notification after
     * logging.
     */
    public void showImageAlert(String message, String title, String imageUrl, JSONObject jsonData, String type) {
        notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
        Notification notification;
        try {
            notification = buildImageAlert(message, title, imageUrl, jsonData);
            if (notification != null) {
                notificationManager.notify(0, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the image and builds a big-picture notification. Tapping it opens the screen
     * chosen by buildIntentForType, with HomeActivity's parent chain underneath as the back stack.
     */
    private Notification buildImageAlert(String message, String title, String imageUri, JSONObject jsonData) {

        NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();   // create a BigPicture Object
        bigPicStyle.setBigContentTitle(title);
        bigPicStyle.setSummaryText(message);

        Bitmap bitmap;
        bitmap = null;
        // The image is fetched synchronously on the calling thread. A malformed URL or an I/O
        // failure leaves bitmap null, and decodeStream also returns null for data it cannot
        // decode; in both cases the notification still posts without a picture.
        try {
            URL url = new URL(imageUri);
            try (InputStream stream = (InputStream) url.getContent()) {
                bitmap = BitmapFactory.decodeStream(stream);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        bigPicStyle.bigPicture(bitmap);

        Intent in = buildIntentForType(jsonData);
        // The launcher category and MAIN action are added to whatever buildIntentForType returned,
        // so every target activity starts with them.
        in.addCategory(Intent.CATEGORY_LAUNCHER);
        in.setAction(Intent.ACTION_MAIN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(HomeActivity.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(in);
            // PendingIntents that match on request code and intent share one token, so with
            // request code 0 and FLAG_UPDATE_CURRENT a newer notification can overwrite the extras
            // of an older matching one.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Only image alerts set the default notification sound explicitly; the text
            // notifications use DEFAULT_ALL instead.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "FCMID");
            mBuilder.setSmallIcon(R.mipmap.notification_small_icon);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.notification_large_icon));
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(message);
            mBuilder.setSound(soundUri);
            mBuilder.setStyle(bigPicStyle);
            return mBuilder.build();
        } else
            return null;

    }

    /**
     * Uses the same image download and back stack as buildImageAlert, but the tap opens this app's
     * store page, and it sets no sound or defaults.
     */
    private Notification buildImageMarketNotification(String title, String message, String imageUrl) {
        String appPackageName = getPackageName();

        NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();   // create a BigPicture Object
        bigPicStyle.setBigContentTitle(title);
        bigPicStyle.setSummaryText(message);

        Bitmap bitmap;
        bitmap = null;
        try {
            URL url = new URL(imageUrl);
            try (InputStream stream = (InputStream) url.getContent()) {
                bitmap = BitmapFactory.decodeStream(stream);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        bigPicStyle.bigPicture(bitmap);

        Intent in;
        try {
            in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            // Prefers the market: scheme. When no installed app can handle it, the exception
            // thrown here switches the intent to the web store address.
            if (in.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
        } catch (ActivityNotFoundException anfe) {
            in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(HomeActivity.class);
            stackBuilder.addNextIntent(in);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, "FCMID");
            mNotifyBuilder.setSmallIcon(R.mipmap.notification_small_icon);
            mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.notification_large_icon));
            mNotifyBuilder.setAutoCancel(true);
            mNotifyBuilder.setContentIntent(resultPendingIntent);
            mNotifyBuilder.setContentTitle(title);
            mNotifyBuilder.setContentText(message);
            mNotifyBuilder.setStyle(bigPicStyle);
            return mNotifyBuilder.build();
        } else
            return null;
    }

    /**
     * Splits on CommonUtils.COMMA, which String.split treats as a regex, and drops trailing empty
     * strings. For example, with a comma separator, "12,34," gives ["12","34"]. A null input
     * throws NullPointerException.
     */
    public String[] splitIds(String idString) {
        return idString.split(CommonUtils.COMMA);
    }

    /**
     * Saves each parsed job id with an empty detail and 0. A failed insert for one id is logged,
     * and the remaining ids are still saved.
     */
    private void saveJobIds(String walkinIdCsv) {
        List<Integer> idList = parseIntList(splitIds(walkinIdCsv));
        //save job ids in db
        for (int id : idList) {
            try {
                contentStore.insertDetail(id, CommonUtils.EMPTY, 0);
            } catch (SQLDataException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Title and message are required. An absent or empty imageURL selects the text notification;
     * any other value selects the big-picture one. Any exception, including one raised while
     * building the tap intent, is logged and nothing is shown.
     */
    private void showDataNotification(JSONObject jsonData, String type) {
        try {
            String message =jsonData.getString("message");
            String title = jsonData.getString("title");
            String imageUrl = jsonData.optString("imageURL");

            if(TextUtils.isEmpty(imageUrl))
                showAlertNotification(message, title, jsonData);
            else showImageAlert(message,title,imageUrl,jsonData,type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text notification for update alerts that carry no image. The tap opens the store page
     * directly with no back stack. Its id, 1011, means it replaces only earlier notifications of
     * this same kind.
     */
    private void showRateAppNotification(String title, String message) {
        String appPackageName = getPackageName();

        Intent in;
        try {
            in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            if (in.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
        } catch (ActivityNotFoundException anfe) {
            in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
        }
        notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
        // Android 12 and later require a mutability flag on PendingIntents; FLAG_IMMUTABLE
        // satisfies that and keeps the extras fixed for the receiver.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, "FCMID");
        mNotifyBuilder.setSmallIcon(R.mipmap.notification_small_icon);
        mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.notification_large_icon));
        mNotifyBuilder.setContentTitle(title);
        mNotifyBuilder.setContentText(message);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(message);
        mNotifyBuilder.setStyle(inboxStyle);
        mNotifyBuilder.setAutoCancel(true);
        // DEFAULT_ALL asks for the default sound, vibration and lights. On Android 8.0 and later
        // these settings come from the "FCMID" channel instead.
        mNotifyBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mNotifyBuilder.setContentIntent(pendingIntent);
        int notificationId = 1011;
        notificationManager.notify(notificationId, mNotifyBuilder.build());
    }

    /**
     * Saves the ids locally first, then asks GetDataInBackgroundService to fetch full job data for
     * the same CSV. A missing "walkinIdCsv" throws before either step, so neither happens.
     */
    private void fetchJobsByIds(JSONObject jsonData) {
        try {
            String walkinIdCsv = jsonData.getString("walkinIdCsv");
            saveJobIds(walkinIdCsv);

            // fetch the complete job data in the background
            Intent in = new Intent(this, GetDataInBackgroundService.class);
            // The raw CSV is forwarded unchanged, not the parsed list, so entries that
            // parseIntList skipped still reach the background service.
            in.putExtra("intent_job_data_from_gcm", true);
            in.putExtra("intent_jobs_ids", walkinIdCsv);
            startService(in);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the token argument and fetches the current token through FirebaseInstanceId. The
     * callback runs asynchronously, after apiUrls has been assigned.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        apiUrls = new ApiUrls(this);
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            String deviceToken = instanceIdResult.getToken();
            // The token is saved to preferences even when no user id is stored, so it is kept
            // before any registration happens.
            AppPreferences.setFcmKey(MyFirebaseMessagingService.this,deviceToken);
            // Registration needs a stored user id that is non-empty and not equal, ignoring case,
            // to CommonUtils.ZERO. If either check fails, only the preference is updated.
            boolean userIdIsNotEmpty=!AppPreferences.getUid(MyFirebaseMessagingService.this).isEmpty();
            boolean userIdIsNotZero=!AppPreferences.getUid(MyFirebaseMessagingService.this).equalsIgnoreCase(CommonUtils.ZERO);
            if(userIdIsNotEmpty && userIdIsNotZero)
                registerDeviceWithServer(deviceToken,  AppPreferences.getUid(MyFirebaseMessagingService.this),apiUrls.getAddUpdateUserV2AppUrl());
        });

    }

    /**
     * Text notification for data pushes without an image. The tap opens the type-specific screen
     * directly, with no back stack. All of these share id 1010, so a new one replaces the previous
     * one.
     */
    private void showAlertNotification(String messageBody, String title, final JSONObject jsonData) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
        Intent in = buildIntentForType(jsonData);
        in.addCategory(Intent.CATEGORY_LAUNCHER);
        in.setAction(Intent.ACTION_MAIN);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, "FCMID");
        mNotifyBuilder.setSmallIcon(R.mipmap.notification_small_icon);
        mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.notification_large_icon));
        mNotifyBuilder.setContentTitle(title);
        mNotifyBuilder.setContentText(messageBody);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(messageBody);
        mNotifyBuilder.setStyle(inboxStyle);
        mNotifyBuilder.setAutoCancel(true);
        mNotifyBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mNotifyBuilder.setContentIntent(pendingIntent);
        int notificationId = 1010;
        notificationManager.notify(notificationId, mNotifyBuilder.build());
    }

    /**
     * Maps the payload "type" to the activity the notification opens, matching without regard to
     * case. A missing or unrecognised type falls through to the notification screen in
     * HomeActivity.
     */
    private Intent buildIntentForType(JSONObject jsonData) {
        String jobids = null;

        try {
            // getString throws when the key is absent, which leaves jobids null. Only the walk-in
            // and the two feedback builders receive it.
            jobids = jsonData.getString("walkinIdCsv");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String type = jsonData.optString("type");
        Intent intent;

        if (type.equalsIgnoreCase("WalkinAlert")) {
            intent = buildWalkinIntent(jsonData, jobids);
        } else if (type.equalsIgnoreCase("CallFeedback")) {
            intent = buildCallFeedbackIntent(jsonData, jobids);
        } else if (type.equalsIgnoreCase("FeedbackAlert")) {
            intent = buildFeedbackDialogIntent(jsonData, jobids);
        } else if (type.equalsIgnoreCase("link")) {
            intent = buildLinkIntent(jsonData);
        } else if (type.equalsIgnoreCase("OpenAlert")) {
            intent = buildSplashIntent(jsonData);
        } else if (type.equalsIgnoreCase("test")) {
            intent = buildTestIntent(jsonData);
        } else if (type.equalsIgnoreCase("content")) {
            intent = buildContentIntent(jsonData);
        } else if (type.equalsIgnoreCase("bundleQuiz")) {
            intent = buildQuizIntent(jsonData);
        } else if (type.equalsIgnoreCase("searchScreen")) {
            intent = buildSearchIntent(jsonData);
        } else if (type.equalsIgnoreCase("skillScreen")) {
            intent = buildSkillIntent(jsonData);
        } else if (type.equalsIgnoreCase("skillCategory")) {
            intent = buildSkillCategoryIntent(jsonData);
        } else if (type.equalsIgnoreCase("videoResumeAlert")) {
            intent = buildVideoResumeIntent(jsonData);
        } else if (type.equalsIgnoreCase("reportCard")) {
            intent = buildReportCardIntent(jsonData);
        } else if (type.equalsIgnoreCase("leaderboard")) {
            intent = buildLeaderboardIntent(jsonData);
        } else {
            intent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
            // optInt falls back to AppUtils.emptyErrorCode when "notificationId" is absent or not
            // numeric. The other builders that forward the id use the same fallback.
            final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
            intent.putExtra("intent_screen_name_to_open_from_main", "notification_screen");
            intent.putExtra("notificationId", notificationId);
            intent.putExtra("intent_action_to_open_screen", true);
        }
        return intent;
    }


    /**
     * Opens the report-card screen in HomeActivity and passes "categoryIds" through as the raw
     * string, which is empty when absent.
     */
    private Intent buildReportCardIntent(JSONObject jsonData) {
        Intent intent;
        intent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
        final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
        String categoryIds = jsonData.optString("categoryIds");
        intent.putExtra("intent_action_to_open_screen", true);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("intent_screen_name_to_open_from_main", "my_report_card");
        intent.putExtra("intent_category_ids", categoryIds);
        return intent;
    }

    /**
     * Opens the "video_app" screen in HomeActivity with only the notification id and the
     * open-screen flag.
     */
    private Intent buildVideoResumeIntent(JSONObject jsonData) {
        Intent intent;
        intent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
        final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("intent_screen_name_to_open_from_main", "video_app");
        intent.putExtra("intent_action_to_open_screen", true);
        return intent;
    }

    /**
     * Unlike the other builders, this one forwards no notification id. skillCategoryId must parse
     * as an int: a missing key gives "", which throws NumberFormatException, and the caller's
     * catch then drops the whole notification.
     */
    private Intent buildSkillCategoryIntent(JSONObject jsonData) {
        Intent intent;
        final String skillCategoryId = jsonData.optString("skillCategoryId");
        intent = new Intent(MyFirebaseMessagingService.this, AdaptiveQuestionAnswers.class);
        intent.putExtra("intent_skill_category_id", Integer.parseInt(skillCategoryId));
        intent.putExtra("intent_action_to_open_screen", true);
        return intent;
    }

    /**
     * Opens the "my_skill" screen in HomeActivity; no payload fields are read beyond the
     * notification id.
     */
    private Intent buildSkillIntent(JSONObject jsonData) {
        Intent intent;
        intent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
        final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("intent_screen_name_to_open_from_main", "my_skill");
        intent.putExtra("intent_action_to_open_screen", true);
        return intent;
    }

    /**
     * Opens the search screen in HomeActivity; the only payload field read is the notification id.
     */
    private Intent buildSearchIntent(JSONObject jsonData) {
        Intent intent;
        intent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
        final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("intent_action_to_open_screen", true);
        intent.putExtra("intent_screen_name_to_open_from_main", "search_screen");
        return intent;
    }

    /**
     * When "isReset" is true, the stored data for the bundle is deleted while the notification is
     * being built, before the user taps anything. The quiz and bundle ids are forwarded as
     * strings, and only the reset path parses one. For example, isReset true with skillCategoryId
     * "abc" throws, so nothing is deleted and nothing is shown.
     */
    private Intent buildQuizIntent(JSONObject jsonData) {
        Intent intent;
        intent = new Intent(MyFirebaseMessagingService.this, QuestionAnswerPersonality.class);
        final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
        final String quizId = jsonData.optString("quizid");
        final String skillCategoryId = jsonData.optString("skillCategoryId");
        final boolean isReset = jsonData.optBoolean("isReset");
        if (isReset) {
            int bundleQuizId = Integer.parseInt(skillCategoryId);
            quizRepository.deletePersonality(bundleQuizId);
        }
        intent.putExtra("intent_quiz_id", quizId);
        intent.putExtra("intent_quiz_bundle_id", skillCategoryId);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("intent_action_to_open_screen", true);
        return intent;
    }

    /**
     * optInt returns 0 for a missing or non-numeric "cid", so the web view receives content id 0
     * in that case.
     */
    private Intent buildContentIntent(JSONObject jsonData) {
        Intent intent;
        intent = new Intent(MyFirebaseMessagingService.this, SkillMapJobWebView.class);
        final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
        int contentId = jsonData.optInt("cid");
        intent.putExtra("intent_sub_skill_content_id", contentId);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("intent_action_to_open_screen", true);
        intent.putExtra("intent_open_content", true);
        return intent;
    }

    /**
     * "categoryId" must parse as an int. A missing key yields "", which throws, so the leaderboard
     * notification is dropped.
     */
    private Intent buildLeaderboardIntent(JSONObject jsonData) {
        Intent intent;
        intent = new Intent(MyFirebaseMessagingService.this, UsersRating.class);
        final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
        String categoryIdText = jsonData.optString("categoryId");
        int categoryId = Integer.parseInt(categoryIdText);
        intent.putExtra("intent_action_to_open_screen", true);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("intent_skill_category_id", categoryId);
        return intent;
    }

    /**
     * Passes "testId" as a string, empty when absent, to the test screen in HomeActivity.
     */
    private Intent buildTestIntent(JSONObject jsonData) {
        Intent intent;
        intent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
        String testId = jsonData.optString("testId");
        final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
        intent.putExtra("intent_test_id", testId);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("intent_screen_name_to_open_from_main", "intent_open_test");
        intent.putExtra("intent_action_to_open_screen", true);
        return intent;
    }

    /**
     * The choice depends on "videoId". If it is empty, the web view opens with the link, share and
     * content details; otherwise the video screen opens. "shareableLink" is forwarded in both
     * cases.
     */
    private Intent buildLinkIntent(JSONObject jsonData) {
        String videoId = jsonData.optString("videoId");
        String shareLink = jsonData.optString("shareableLink");
        Intent intent;
        if (videoId.isEmpty()) {
            intent = new Intent(MyFirebaseMessagingService.this, SkillMapJobWebView.class);
            final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
            String url = jsonData.optString("url");
            String originalUrl = jsonData.optString("originalUrl");
            String contentType = jsonData.optString("contentType");
            String shareMessage = jsonData.optString("message");
            intent.putExtra("notificationId", notificationId);
            intent.putExtra("url_optimized", url);
            intent.putExtra("originalUrl", originalUrl);
            intent.putExtra("intent_website_share_text", shareMessage);
            intent.putExtra("intent_notification_content_type", contentType);
            intent.putExtra("intent_shareable_link", shareLink);
            intent.putExtra("intent_via_push_notification", true);
            intent.putExtra("intent_content_html", CommonUtils.EMPTY);
            intent.putExtra("intent_action_to_open_screen", true);
            //Error handling here
            String contentLength = jsonData.optString("contentLength");
            String contentErrorMessage = jsonData.optString("contentErrorMessage");
            JSONObject errorData = new JSONObject();
            try {
                if (!TextUtils.isEmpty(contentLength)) {
                    errorData.put("contentLength", contentLength);
                }
                if (!TextUtils.isEmpty(contentErrorMessage)) {
                    errorData.put("contentErrorMessage", contentErrorMessage);
                }
                intent.putExtra("intent_website_error_handler_data", errorData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
            intent = new Intent(MyFirebaseMessagingService.this, SkillVideos.class);
            intent.putExtra("intent_video_id", videoId);
            intent.putExtra("notificationId", notificationId);
            intent.putExtra("intent_shareable_link", shareLink);
            intent.putExtra("intent_action_to_open_screen", true);
        }
        return intent;
    }

    /**
     * Restarts the app from SplashScreen and carries only the notification id and the open-screen
     * flag.
     */
    private Intent buildSplashIntent(JSONObject jsonData) {
        Intent intent = new Intent(MyFirebaseMessagingService.this, SplashScreen.class);
        final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("intent_action_to_open_screen", true);
        return intent;
    }

    /**
     * Passes the raw "walkinIdCsv" as "Id", which is null when the payload lacks it, and asks
     * HomeActivity for the interview-feedback screen.
     */
    private Intent buildCallFeedbackIntent(JSONObject jsonData, String jobids) {
        Intent intent;
        intent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
        intent.putExtra("Id", jobids);
        final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("intent_screen_name_to_open_from_main", "intent_open_interview_feedback");
        intent.putExtra("intent_action_to_open_screen", true);
        return intent;
    }

    /**
     * Same extras as buildCallFeedbackIntent, but requests the feedback dialog instead.
     */
    private Intent buildFeedbackDialogIntent(JSONObject jsonData, String jobids) {
        Intent intent;
        intent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
        intent.putExtra("Id", jobids);
        final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("intent_screen_name_to_open_from_main", "intent_open_feedback_dialog");
        intent.putExtra("intent_action_to_open_screen", true);
        return intent;

    }

    /**
     * A CSV containing COMMA, such as "7,9", opens the suggested-jobs list. A single id such as
     * "7" goes into "Id" with no screen name. A null jobids throws here, and the caller's catch
     * drops the notification.
     */
    private Intent buildWalkinIntent(JSONObject jsonData, String jobids) {
        Intent intent;
        intent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
        if (jobids.contains(CommonUtils.COMMA)) {
            intent.putExtra("intent_jobs_ids", jobids);
            intent.putExtra("intent_screen_name_to_open_from_main", "open_suggested_jobs");
        } else {
            intent.putExtra("Id", jobids);
        }
        final int notificationId = jsonData.optInt("notificationId", AppUtils.emptyErrorCode);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("intent_action_to_open_screen", true);
        return intent;
    }
    /**
     * Describes a POST for GetDataInBackgroundService entirely through extras: the URL, the body
     * and headers as JSON text, and the content type "application/json". The HTTP call itself is
     * made by that service.
     */
    private void startPostRequestService(JSONObject bodyParams, String url, JSONObject headerParams) {
        Intent in = new Intent(MyFirebaseMessagingService.this, GetDataInBackgroundService.class);
        in.putExtra("intent_save_and_send_data", true);
        in.putExtra("intent_requested_api", url);
        in.putExtra("intent_requested_api_send_data", bodyParams.toString());
        in.putExtra("intent_requested_api_send_header", headerParams.toString());
        in.putExtra("intent_requested_api_type", "post");
        in.putExtra("intent_requested_api_data_type", "application/json");
        startService(in);
    }

    /**
     * Title and message are required. With an absent or empty imageURL, the text store
     * notification is posted under id 1011; otherwise the image store notification is posted under
     * id 0.
     */
    private void handleUpdateAlert(JSONObject jsonData) throws JSONException {
        String messageBody = jsonData.getString("message");
        String title = jsonData.getString("title");
        String imageUri = jsonData.optString("imageURL");
        if (imageUri.isEmpty())
            showRateAppNotification(title, messageBody);
        else
            showImageNotification(title, messageBody, imageUri);
    }
}
