package com.talvabex.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.talvabex.R;
import com.talvabex.activities.ChatActivity;
import com.talvabex.activities.HomeActivity;
import com.talvabex.base.BaseNetworkService;
import com.talvabex.config.ApiConfig;
import com.talvabex.database.localChatDatabase.ChatDatabaseContract.ChatColumns;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppHelper;
import com.talvabex.util.AppPreferences;

import d.f.b.k.d_2;
import d.f.b.k.f_2;
import d.f.b.k.n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageService extends BaseNetworkService {
    private static final String TAG = ChatMessageService.class.getSimpleName();
    private d_2 chatReference;
    private f_2 database;
    private ApiUrls portalClient;
    private String feedTitle, feedIdentifier, feedType, feedMessage, feedImageUrl, feedWalkinIds, internalType, originalUrl, shareableLink, feedUrl, deliveryTime, notificationType;
    private int feedId;
    private boolean keyboardVisible = true;

    private ArrayList<String> quickReplyTitles;
    private ArrayList<String> quickReplyPayloads;
    private d.e.a.a.g.d_2 currentMessage;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database = f_2.b();
        createNotificationChannel();
        portalClient = new ApiUrls(this);
        pushPortalUser();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (intent.getExtras() == null || !intent.getExtras().containsKey("update_check")) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("MESSAGE EXTRA")) {
                    String message = intent.getStringExtra("MESSAGE EXTRA");
                    HashMap<String, String> body = new HashMap<>();
                    body.put(ApiConfig.msgPath, message);
                    pushToFirebase(body);
                }
            } else checkLastMessage();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onRequestSucceeded(boolean isSubscription, String url) {

    }

    @Override
    public void onRequestFailed(Exception error, String url, Map<String, JSONObject> failedData) {

    }

    private void processIncomingMessage(d.e.a.a.g.b_2 avatar, String message, d.e.a.a.g.d_2.k responseType) {
        if (message != null) {
            switch (responseType) {
                case TEXT: {
                    d.e.a.a.g.d_2.a_2 messageBuilder = new d.e.a.a.g.d_2.a_2();
                    messageBuilder.a(avatar);
                    messageBuilder.a(false);
                    messageBuilder.p(message);
                    messageBuilder.a(responseType);
                    messageBuilder.b(false);
                    messageBuilder.c(false);
                    currentMessage = messageBuilder.a();
                    Log.d(TAG, "MESSAGE RECEIVED FROM INTERNET OF TYPE TEXT");
                    break;
                }

                case PICTURE: {
                    d.e.a.a.g.d_2.a_2 messageBuilder = new d.e.a.a.g.d_2.a_2();
                    messageBuilder.b(false);
                    messageBuilder.c(false);
                    messageBuilder.a(avatar);
                    messageBuilder.a(false);
                    messageBuilder.n(message);
                    messageBuilder.a(responseType);
                    currentMessage = messageBuilder.a();
                    Log.d(TAG, "MESSAGE RECEIVED FROM INTERNET OF TYPE PICTURE");
                    break;
                }

                case CARD: {
                    String[] messageParts = message.split("\n");
                    String messageTitle = messageParts[0];
                    String messageContent = messageParts[1];
                    String messageUrl = message.split("\n\n")[1];
                    String messagePhoneNumber = extractPhoneNumber(messageUrl);
                    d.e.a.a.g.d_2.a_2 messageBuilder = new d.e.a.a.g.d_2.a_2();
                    messageBuilder.b(false);
                    messageBuilder.c(false);
                    messageBuilder.a(avatar);
                    messageBuilder.a(false);
                    messageBuilder.c(messageTitle);
                    messageBuilder.b(messageContent);
                    messageBuilder.a(messagePhoneNumber);
                    messageBuilder.a(AppHelper.randomCardColor(this));
                    messageBuilder.a(responseType);
                    currentMessage = messageBuilder.a();
                    Log.d(TAG, "MESSAGE RECEIVED FROM INTERNET OF TYPE CARD");
                    break;
                }

                case TEXT_ARRAY: {
                    d.e.a.a.g.d_2.a_2 messageBuilder = new d.e.a.a.g.d_2.a_2();
                    messageBuilder.b(false);
                    messageBuilder.c(false);
                    messageBuilder.a(avatar);
                    messageBuilder.a(false);
                    messageBuilder.p(message);
                    messageBuilder.c(quickReplyTitles.size());
                    messageBuilder.b(quickReplyTitles);
                    messageBuilder.a(quickReplyPayloads);
                    messageBuilder.a(responseType);
                    currentMessage = messageBuilder.a();
                    break;
                }
                case FEED_CARD: {
                    d.e.a.a.g.d_2.a_2 messageBuilder = new d.e.a.a.g.d_2.a_2();
                    messageBuilder.b(false);
                    messageBuilder.c(false);
                    messageBuilder.a(avatar);
                    messageBuilder.a(false);
                    messageBuilder.j(feedTitle);
                    messageBuilder.k("10");
                    messageBuilder.e(deliveryTime);
                    messageBuilder.d(feedMessage);
                    messageBuilder.f(notificationType);
                    messageBuilder.h(feedImageUrl);
                    messageBuilder.m(feedWalkinIds);
                    messageBuilder.g(originalUrl);
                    messageBuilder.i(shareableLink);
                    messageBuilder.l(feedUrl);
                    messageBuilder.b(feedId);
                    messageBuilder.a(responseType);
                    currentMessage = messageBuilder.a();
                    Log.i(TAG, "FEED RECEIVED");
                    break;
                }
                default:
                    break;
            }
            if (currentMessage != null) {
                saveMessageToDatabase(currentMessage);
                if (ChatActivity.retryPolicy()) {
                    sendKeyboardStatus();
                } else {
                    if (currentMessage.C() == d.e.a.a.g.d_2.k.TEXT_ARRAY) {
                        showNotification("Select a quick response");
                    } else if (currentMessage.C() == d.e.a.a.g.d_2.k.FEED_CARD) {
                        showNotification("We have job recommendations for you!");
                    } else {
                        showNotification(message);
                    }
                }
            }
        }

    }

    private void saveMessageToDatabase(d.e.a.a.g.d_2 incomingMessage) {
        ContentValues values = new ContentValues();
        if (incomingMessage != null) {
            if (incomingMessage.C() == d.e.a.a.g.d_2.k.CARD) {
                String content = incomingMessage.c() + "\n\n" + incomingMessage.b();
                values.put("user_message", (String) null);
                values.put("received_message", content);
                values.put("user_timestamp", (String) null);
                values.put("received_timestamp", incomingMessage.B());
                values.put("message_type", String.valueOf(incomingMessage.C()));
                values.put("job_url", incomingMessage.a());
                values.put("is_shown", 0);
                values.put("optional_data", (String) null);
                values.put("payload_data", (String) null);
                getContentResolver().insert(ChatColumns.contentUri, values);
                Log.d(TAG, "Values added are " + String.valueOf(values.toString()));

            } else if (incomingMessage.C() == d.e.a.a.g.d_2.k.TEXT_ARRAY) {
                values.put("user_message", (String) null);
                values.put("received_message", incomingMessage.A());
                values.put("user_timestamp", (String) null);
                values.put("received_timestamp", incomingMessage.B());
                values.put("message_type", String.valueOf(incomingMessage.C()));
                values.put("is_shown", 0);
                values.put("optional_data", incomingMessage.A());
                values.put("payload_data", String.valueOf(incomingMessage.t()));
                getContentResolver().insert(ChatColumns.contentUri, values);
                Log.d(TAG, "Values added are " + String.valueOf(values.toString()));

            } else if (incomingMessage.C() == d.e.a.a.g.d_2.k.FEED_CARD) {
                String content = feedTitle + "," + feedIdentifier + "," + feedType + "," + feedMessage + "," + feedImageUrl + "," + feedWalkinIds + "," + internalType + "," + deliveryTime + "," + notificationType + ","
                        + originalUrl + "," + shareableLink + "," + feedUrl + "," + feedId;
                values.put("user_message", (String) null);
                values.put("received_message", content);
                values.put("user_timestamp", (String) null);
                values.put("received_timestamp", incomingMessage.B());
                values.put("message_type", String.valueOf(incomingMessage.C()));
                values.put("is_shown", 0);
                values.put("optional_data", (String) null);
                values.put("payload_data", (String) null);
                getContentResolver().insert(ChatColumns.contentUri, values);
                Log.d(TAG, "Values added are " + String.valueOf(values.toString()));

            }  else {
                values.put("user_message", (String) null);
                values.put("received_message", incomingMessage.A());
                values.put("user_timestamp", (String) null);
                values.put("received_timestamp", incomingMessage.B());
                values.put("message_type", String.valueOf(incomingMessage.C()));
                values.put("is_shown", 0);
                values.put("optional_data", (String) null);
                values.put("payload_data", (String) null);
                getContentResolver().insert(ChatColumns.contentUri, values);
                Log.d(TAG, "Values added are " + String.valueOf(values.toString()));

            }
        }
    }

    private void pushToFirebase(Map<String, String> body) {
        initFirebaseReference();
        Long time = System.currentTimeMillis();
        String timeStamp = time.toString();
        AppPreferences.setLastMsg(this, time);
        String postId = chatReference.a(timeStamp).c();
        if (postId != null) {
            d_2 postsRef = chatReference.a(postId);
            postsRef.a(body);
            String url = postsRef.toString();
            Log.e(TAG, "FIRE BASE CHAT POST PATH IS " + url);
            //noinspection ConstantConditions
            chatReference.a(postId).a(ApiConfig.replyPath).b(new n() {
                @Override
                public void a(@NonNull d.f.b.k.a_2 dataSnapshot) {
                    if (dataSnapshot.e() != null) {
                        String response = dataSnapshot.e().toString();
                        handleResponseJson(response);
                    }
                }

                @Override
                public void a(d.f.b.k.b_2 databaseError) {
                    Log.e(TAG, "FireBase database error occurred "+databaseError.b());
                }
            });
        }
    }

    private void checkLastMessage() {
        try {
            int lastMSg = Integer.valueOf(AppPreferences.getUserId(this));
            if (chatReference == null && AppPreferences.isLoggedIn(this) && lastMSg > 0)
                this.chatReference = database.a(ApiConfig.environmentAlt).a(ApiConfig.chatBotName).a(ApiConfig.userPath).a(AppPreferences.getUserId(this)
                        + ApiConfig.dateSalt).a(ApiConfig.androidBotName).a(ApiConfig.chatPath);
            // The reference stays unset when the user does not qualify for a chat path
            if (chatReference == null) {
                return;
            }
            chatReference.a(new n() {
                @Override
                public void a(d.f.b.k.a_2 dataSnapshot) {
                    for (d.f.b.k.a_2 msg : dataSnapshot.b()) {
                        if(msg.c()==null) continue;
                        long time = Long.valueOf(msg.c());
                        if (time > AppPreferences.getLastMsg(ChatMessageService.this)) {
                            String tTime = String.valueOf(time);
                            AppPreferences.setLastMsg(ChatMessageService.this, time);
                            chatReference.a(tTime).a(ApiConfig.replyPath).b(new n() {
                                @Override
                                public void a(@NonNull d.f.b.k.a_2 dataSnapshot) {
                                    if (dataSnapshot.e() != null) {
                                        String response = dataSnapshot.e().toString();
                                        handleResponseJson(response);
                                    }
                                }

                                @Override
                                public void a(d.f.b.k.b_2 databaseError) {

                                }
                            });
                            break;
                        }
                    }
                }

                @Override
                public void a(@NonNull d.f.b.k.b_2 databaseError) {
                    Log.e(TAG, "error occurred in checkLastMessage "+databaseError);
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void handleResponseJson(String response) {
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.jab);
        d.e.a.a.g.b_2 defaultAvatar = new d.e.a.a.g.b_2(1, getResources().getString(R.string.app_name), defaultBitmap);
        try {
            JSONArray jsonArray = new JSONArray(response);
            String count = jsonArray.toString();

            if (count.contains("[]")) {
                processIncomingMessage(defaultAvatar, ApiConfig.botErrorMessage, d.e.a.a.g.d_2.k.TEXT);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.get(i) instanceof JSONObject) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String text = jsonObject.optString("text");
                    if (!text.isEmpty()){
                        processIncomingMessage(defaultAvatar, text, d.e.a.a.g.d_2.k.TEXT);
                    }
                    JSONArray quickReplies = jsonObject.optJSONArray("quick_replies");
                    JSONArray quickReplies2 = jsonObject.optJSONArray("quickReplies");
                    JSONArray quickReplies3 = jsonObject.optJSONArray("quickText");
                    if (quickReplies != null) {
                        quickReplyTitles = new ArrayList<>();
                        quickReplyPayloads = new ArrayList<>();
                        for (int k = 0; k < quickReplies.length(); k++) {
                            JSONObject currentReplyObject = quickReplies.optJSONObject(k);
                            String qReply = currentReplyObject.optString("title");
                            String qPayload = currentReplyObject.optString("payload");
                            quickReplyTitles.add(qReply);
                            quickReplyPayloads.add(qPayload);
                        }
                        processIncomingMessage(defaultAvatar, String.valueOf(quickReplyTitles.toString()), d.e.a.a.g.d_2.k.TEXT_ARRAY);
                    }

                    if (quickReplies2 != null) {
                        quickReplyTitles = new ArrayList<>();
                        quickReplyPayloads = new ArrayList<>();
                        for (int k = 0; k < quickReplies2.length(); k++) {
                            JSONObject currentReplyObject = quickReplies2.optJSONObject(k);
                            String qReply = currentReplyObject.optString("title");
                            String qPayload = currentReplyObject.optString("payload");
                            quickReplyTitles.add(qReply);
                            quickReplyPayloads.add(qPayload);
                        }
                        keyboardVisible = false;
                        processIncomingMessage(defaultAvatar, String.valueOf(quickReplyTitles.toString()), d.e.a.a.g.d_2.k.TEXT_ARRAY);
                    }

                    if (quickReplies3 != null) {
                        quickReplyTitles = new ArrayList<>();
                        quickReplyPayloads = new ArrayList<>();
                        for (int k = 0; k < quickReplies3.length(); k++) {
                            JSONObject currentReplyObject = quickReplies3.optJSONObject(k);
                            String qReply = currentReplyObject.optString("title");
                            String qPayload = currentReplyObject.optString("payload");
                            quickReplyTitles.add(qReply);
                            quickReplyPayloads.add(qPayload);
                        }
                        processIncomingMessage(defaultAvatar, String.valueOf(quickReplyTitles.toString()), d.e.a.a.g.d_2.k.TEXT_ARRAY);
                    }

                    JSONObject feedDetails = jsonObject.optJSONObject("message");
                    if(feedDetails != null){
                        // FEED DETAILS
                        feedTitle= feedDetails.optString("title");
                        feedIdentifier= feedDetails.optString("i");
                        feedType= feedDetails.optString("type");
                        feedMessage= feedDetails.optString("message");
                        feedImageUrl= feedDetails.optString("imageURL");
                        feedWalkinIds= feedDetails.optString("walkinIdCsv");
                        feedId=feedDetails.optInt("id");
                        internalType= feedDetails.optString("internal_type");
                        notificationType= feedDetails.optString("notif_type");
                        deliveryTime= feedDetails.optString("delivery_time");
                        originalUrl= feedDetails.optString("originalUrl");
                        shareableLink= feedDetails.optString("shareableLink");
                        feedUrl= feedDetails.optString("url");
                        processIncomingMessage(defaultAvatar, "", d.e.a.a.g.d_2.k.FEED_CARD);
                        Log.d(TAG, "message for feed received");
                    }

                    JSONObject attachments = jsonObject.optJSONObject("attachment");
                    if (attachments != null) {
                        JSONObject payload = attachments.optJSONObject("payload");
                        if (payload != null) {
                            String pictureUrl =payload.optString("url");
                            if (pictureUrl != null && !pictureUrl.isEmpty()) {
                                processIncomingMessage(defaultAvatar, pictureUrl, d.e.a.a.g.d_2.k.PICTURE);
                            }
                            JSONArray elements = payload.optJSONArray("elements");
                            if (elements != null) {
                                JSONObject contents = elements.optJSONObject(0);
                                String cardTitle = contents.optString("title");
                                String cardBody = contents.optString("subtitle");
                                JSONArray buttons = contents.optJSONArray("buttons");
                                if (buttons != null) {
                                    JSONObject buttonObject = buttons.optJSONObject(0);
                                    String jobUrl = buttonObject.optString("url");
                                    extractPhoneNumber(jobUrl);
                                    processIncomingMessage(defaultAvatar, cardTitle + "\n" + cardBody + "\n\n" + jobUrl, d.e.a.a.g.d_2.k.CARD);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String extractPhoneNumber(String jobUrl) {
        if (jobUrl != null){
            Pattern pattern = Pattern.compile("\\d{8,9}");
            Matcher numberMatcher = pattern.matcher(jobUrl);
            if (numberMatcher.find()) {
                return numberMatcher.group();
            }
        }
        return null;
    }

    private void initFirebaseReference() {
        if (chatReference == null)
            chatReference = database.a(ApiConfig.environmentAlt).a(ApiConfig.chatBotName).a(ApiConfig.userPath).a(AppPreferences.getUserId(this)
                    + "-07101997").a(ApiConfig.androidBotName).a(ApiConfig.chatPath);
        Log.e(TAG, "CHAT SERVICE INITIAL PATH IS " + chatReference.toString());
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String CHANNEL_ID = "Channel ID";
            String name = "Default";
            String description = "Default description";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(true);
            channel.enableVibration(true);
            // Register the channel with the system

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void showNotification(String botResponse) {
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notificationIntent = new Intent(this, ChatActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        if (botResponse != null) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "Channel ID");
            mBuilder.setContentTitle(getResources().getString(R.string.app_name) + " ChatBot");
            mBuilder.setContentText((CharSequence) botResponse);
            mBuilder.setSmallIcon(R.mipmap.notification_small_icon);
            mBuilder.setSound(notificationSound);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(botResponse);
            mBuilder.setStyle(style);
            mBuilder.setPriority(0);
            mBuilder.setColor(getResources().getColor(R.color.app_theme_color));
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setAutoCancel(true);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.notify(321, mBuilder.build());
            }
        }
    }

    private void pushPortalUser() {
        HashMap<String, String> headers = new HashMap<>();
        try {
            JSONObject oneTimeBody = new JSONObject();
            JSONArray portalAcct = new JSONArray();
            JSONObject portalAcctJSONOb = new JSONObject();
            portalAcctJSONOb.put("portalUserId", AppPreferences.getPortalUserId(this));
            portalAcctJSONOb.put("portalName", "androidbotChatUser");
            portalAcctJSONOb.put("screenName", "07101997");
            portalAcct.put(portalAcctJSONOb);
            oneTimeBody.put("userPortalAcctColl", portalAcct);
            oneTimeBody.put("id", AppPreferences.getUserId(this));
            Log.i(TAG, "ONE TIME OBJECT IS " + oneTimeBody);
            postJson(urls.getPortalUserUrl(), oneTimeBody, headers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendKeyboardStatus() {
        Intent mIntent = new Intent("Chat action");
        mIntent.putExtra("keyboardStatus",keyboardVisible);
        sendBroadcast(mIntent);
    }

    @Override
    public void onPushFailed(Exception errorResponse, String pushKey) {
        if (pushKey.equalsIgnoreCase(portalClient.getPortalUserUrl())) {
            Log.e(TAG, "ERROR PUSHING PORTAL VALUES " + errorResponse.getMessage());
        }
    }

    @Override
    public void onPushSucceeded(Object o, String pushKey) {
        if (pushKey.equalsIgnoreCase(portalClient.getPortalUserUrl())) {
            Toast.makeText(this, "PORTAL VALUES PUSHED", Toast.LENGTH_SHORT).show();
        }
    }
}
