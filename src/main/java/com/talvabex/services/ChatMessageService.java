/*
 * Relays chat between the app and a chat bot whose conversation lives in Firebase Realtime
 * Database. A start intent either carries user text, which pushToFirebase writes under a
 * millisecond-timestamp key before waiting on that entry's reply child, or asks checkLastMessage
 * to pick up a newer entry. handleResponseJson turns the bot's JSON reply into one or more
 * messages, and processIncomingMessage builds each one, stores it through the chat content
 * provider, then either broadcasts keyboard state to the open chat screen or posts a notification.
 * Feed fields and quick-reply lists are instance fields that handleResponseJson fills just before
 * processIncomingMessage and saveMessageToDatabase read them, so that order must hold.
 */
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
import com.talvabex.database.localChatDatabase.ChatContract.ChatColumns;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppHelper;
import com.talvabex.util.AppPreferences;

import com.github.bassaer.chatmessageview.model.ChatUser;
import com.github.bassaer.chatmessageview.model.Message;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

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
    /**
     * Built lazily by initFirebaseReference or checkLastMessage; both only build it while it is
     * null, so one path is kept for the life of the service instance.
     */
    private DatabaseReference chatReference;
    private FirebaseDatabase database;
    private ApiUrls apiUrls;
    /**
     * Set from the reply's "message" object in handleResponseJson and read by the FEED_CARD branch
     * and by saveMessageToDatabase; each feed reply overwrites all of them.
     */
    private String feedTitle, feedIdentifier, feedType, feedMessage, feedImageUrl, feedWalkinIds, internalType, originalUrl, shareableLink, feedUrl, deliveryTime, notificationType;
    private int feedId;
    /**
     * Stays true except while a "quickReplies" array is being processed, and sendKeyboardStatus
     * broadcasts its value at that moment.
     */
    private boolean keyboardVisible = true;

    /**
     * Rebuilt for each quick-reply array in handleResponseJson; titles and payloads are appended
     * together, so index k in one pairs with index k in the other.
     */
    private ArrayList<String> quickReplyTitles;
    private ArrayList<String> quickReplyPayloads;
    /**
     * Holds the most recently built message across calls; processIncomingMessage saves and
     * announces whatever it holds after its switch.
     */
    private Message currentMessage;

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database = FirebaseDatabase.getInstance();
        createNotificationChannel();
        apiUrls = new ApiUrls(this);
        pushPortalUser();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing.
        if (intent != null) {
            Bundle data = intent.getExtras();
            // An "update_check" key wins over "MESSAGE EXTRA": with both present, only
            // checkLastMessage runs.
            if (intent.getExtras() == null || !intent.getExtras().containsKey("update_check")) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("MESSAGE EXTRA")) {
                    String message = intent.getStringExtra("MESSAGE EXTRA");
                    // The Firebase entry becomes a one-key map, ApiConfig.msgPath to the user's
                    // text.
                    HashMap<String, String> body = new HashMap<>();
                    body.put(ApiConfig.msgPath, message);
                    pushToFirebase(body);
                }
            } else checkLastMessage();
        }

        // START_NOT_STICKY: the system does not recreate the service after it is killed unless new
        // starts are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onRequestSucceeded(boolean isSubscription, String url) {

    }

    @Override
    public void onRequestFailed(Exception error, String url, Map<String, JSONObject> failedData) {

    }

    /**
     * Builds a left-side (incoming) message of the given type from the bot avatar; a null message
     * is ignored entirely, while an empty string, as passed for feed cards, still goes through.
     */
    private void processIncomingMessage(ChatUser avatar, String message, Message.Type responseType) {
        if (message != null) {
            switch (responseType) {
                case TEXT: {
                    Message.Builder messageBuilder = new Message.Builder();
                    messageBuilder.setUser(avatar);
                    messageBuilder.setRight(false);
                    messageBuilder.setText(message);
                    messageBuilder.setType(responseType);
                    messageBuilder.hideIcon(false);
                    messageBuilder.setUsernameVisibility(false);
                    currentMessage = messageBuilder.build();
                    Log.d(TAG, "MESSAGE RECEIVED FROM INTERNET OF TYPE TEXT");
                    break;
                }

                case PICTURE: {
                    Message.Builder messageBuilder = new Message.Builder();
                    messageBuilder.hideIcon(false);
                    messageBuilder.setUsernameVisibility(false);
                    messageBuilder.setUser(avatar);
                    messageBuilder.setRight(false);
                    messageBuilder.setPictureUrl(message);
                    messageBuilder.setType(responseType);
                    currentMessage = messageBuilder.build();
                    Log.d(TAG, "MESSAGE RECEIVED FROM INTERNET OF TYPE PICTURE");
                    break;
                }

                case CARD: {
                    String[] messageParts = message.split("\n");
                    String messageTitle = messageParts[0];
                    String messageContent = messageParts[1];
                    String messageUrl = message.split("\n\n")[1];
                    String messagePhoneNumber = extractPhoneNumber(messageUrl);
                    Message.Builder messageBuilder = new Message.Builder();
                    messageBuilder.hideIcon(false);
                    messageBuilder.setUsernameVisibility(false);
                    messageBuilder.setUser(avatar);
                    messageBuilder.setRight(false);
                    messageBuilder.setCardTitle(messageTitle);
                    messageBuilder.setCardContent(messageContent);
                    messageBuilder.setPhoneNumber(messagePhoneNumber);
                    // A new random color is picked each time a card is built;
                    // saveMessageToDatabase does not store it.
                    messageBuilder.setCardColor(AppHelper.randomCardColor(this));
                    messageBuilder.setType(responseType);
                    currentMessage = messageBuilder.build();
                    Log.d(TAG, "MESSAGE RECEIVED FROM INTERNET OF TYPE CARD");
                    break;
                }

                case TEXT_ARRAY: {
                    Message.Builder messageBuilder = new Message.Builder();
                    messageBuilder.hideIcon(false);
                    messageBuilder.setUsernameVisibility(false);
                    messageBuilder.setUser(avatar);
                    messageBuilder.setRight(false);
                    messageBuilder.setText(message);
                    // Reads the shared quick-reply lists, so they must already hold this reply's
                    // entries; the text is their toString, e.g. "[Yes, No]".
                    messageBuilder.setQuickReplyCount(quickReplyTitles.size());
                    messageBuilder.setQuickReplyTitles(quickReplyTitles);
                    messageBuilder.setQuickReplyPayloads(quickReplyPayloads);
                    messageBuilder.setType(responseType);
                    currentMessage = messageBuilder.build();
                    break;
                }
                case FEED_CARD: {
                    Message.Builder messageBuilder = new Message.Builder();
                    messageBuilder.hideIcon(false);
                    messageBuilder.setUsernameVisibility(false);
                    messageBuilder.setUser(avatar);
                    messageBuilder.setRight(false);
                    messageBuilder.setFeedTitle(feedTitle);
                    // The feed type is fixed at "10" here regardless of the parsed feedType, and
                    // the message argument is unused; all content comes from the feed fields.
                    messageBuilder.setFeedType("10");
                    messageBuilder.setDeliveryTime(deliveryTime);
                    messageBuilder.setFeedMessage(feedMessage);
                    messageBuilder.setNotificationType(notificationType);
                    messageBuilder.setFeedImageUrl(feedImageUrl);
                    messageBuilder.setWalkinIds(feedWalkinIds);
                    messageBuilder.setOriginalUrl(originalUrl);
                    messageBuilder.setShareableLink(shareableLink);
                    messageBuilder.setFeedUrl(feedUrl);
                    messageBuilder.setFeedId(feedId);
                    messageBuilder.setType(responseType);
                    currentMessage = messageBuilder.build();
                    Log.i(TAG, "FEED RECEIVED");
                    break;
                }
                default:
                    break;
            }
            // Every built message is saved first. If the chat screen is showing it receives the
            // keyboard state instead of a notification; otherwise quick replies and feeds get a
            // fixed prompt and other types show the raw text, a picture URL or the packed card
            // string.
            if (currentMessage != null) {
                saveMessageToDatabase(currentMessage);
                if (ChatActivity.isShowing()) {
                    sendKeyboardStatus();
                } else {
                    if (currentMessage.getType() == Message.Type.TEXT_ARRAY) {
                        showNotification("Select a quick response");
                    } else if (currentMessage.getType() == Message.Type.FEED_CARD) {
                        showNotification("We have job recommendations for you!");
                    } else {
                        showNotification(message);
                    }
                }
            }
        }

    }

    /**
     * Every row is a bot message: the user columns are null and is_shown starts at 0. message_type
     * is the enum name, e.g. "CARD", and the branches differ only in received_message, job_url,
     * optional_data and payload_data.
     */
    private void saveMessageToDatabase(Message incomingMessage) {
        ContentValues values = new ContentValues();
        if (incomingMessage != null) {
            if (incomingMessage.getType() == Message.Type.CARD) {
                // A card is stored as title, blank line, content; the url is dropped, and only the
                // extracted phone number goes into job_url.
                String content = incomingMessage.getCardTitle() + "\n\n" + incomingMessage.getCardContent();
                values.put("user_message", (String) null);
                values.put("received_message", content);
                values.put("user_timestamp", (String) null);
                values.put("received_timestamp", incomingMessage.getTimeText());
                values.put("message_type", String.valueOf(incomingMessage.getType()));
                values.put("job_url", incomingMessage.getPhoneNumber());
                values.put("is_shown", 0);
                values.put("optional_data", (String) null);
                values.put("payload_data", (String) null);
                getContentResolver().insert(ChatColumns.contentUri, values);
                Log.d(TAG, "Values added are " + values.toString());

            } else if (incomingMessage.getType() == Message.Type.TEXT_ARRAY) {
                values.put("user_message", (String) null);
                values.put("received_message", incomingMessage.getText());
                values.put("user_timestamp", (String) null);
                values.put("received_timestamp", incomingMessage.getTimeText());
                values.put("message_type", String.valueOf(incomingMessage.getType()));
                values.put("is_shown", 0);
                values.put("optional_data", incomingMessage.getText());
                // payload_data is the list's toString, e.g. "[p1, p2]", and optional_data repeats
                // the titles text.
                values.put("payload_data", String.valueOf(incomingMessage.getQuickReplyPayloads()));
                getContentResolver().insert(ChatColumns.contentUri, values);
                Log.d(TAG, "Values added are " + values.toString());

            } else if (incomingMessage.getType() == Message.Type.FEED_CARD) {
                // Packs the thirteen feed fields into one comma-joined string in this fixed order,
                // read from the fields rather than from the message. optString gives "" for
                // missing keys, so an absent title yields a leading empty slot, not "null".
                String content = feedTitle + "," + feedIdentifier + "," + feedType + "," + feedMessage + "," + feedImageUrl + "," + feedWalkinIds + "," + internalType + "," + deliveryTime + "," + notificationType + ","
                        + originalUrl + "," + shareableLink + "," + feedUrl + "," + feedId;
                values.put("user_message", (String) null);
                values.put("received_message", content);
                values.put("user_timestamp", (String) null);
                values.put("received_timestamp", incomingMessage.getTimeText());
                values.put("message_type", String.valueOf(incomingMessage.getType()));
                values.put("is_shown", 0);
                values.put("optional_data", (String) null);
                values.put("payload_data", (String) null);
                getContentResolver().insert(ChatColumns.contentUri, values);
                Log.d(TAG, "Values added are " + values.toString());

            }  else {
                values.put("user_message", (String) null);
                values.put("received_message", incomingMessage.getText());
                values.put("user_timestamp", (String) null);
                values.put("received_timestamp", incomingMessage.getTimeText());
                values.put("message_type", String.valueOf(incomingMessage.getType()));
                values.put("is_shown", 0);
                values.put("optional_data", (String) null);
                values.put("payload_data", (String) null);
                getContentResolver().insert(ChatColumns.contentUri, values);
                Log.d(TAG, "Values added are " + values.toString());

            }
        }
    }

    /**
     * Each outgoing message becomes a child keyed by the current time in milliseconds. That time
     * is also stored as the last message, so a later checkLastMessage only looks at keys newer
     * than this one.
     */
    private void pushToFirebase(Map<String, String> body) {
        initFirebaseReference();
        Long time = System.currentTimeMillis();
        String timeStamp = time.toString();
        AppPreferences.setLastMsg(this, time);
        // child(timeStamp).getKey() returns the timestamp itself, so postId equals timeStamp.
        String postId = chatReference.child(timeStamp).getKey();
        if (postId != null) {
            DatabaseReference postsRef = chatReference.child(postId);
            postsRef.setValue(body);
            String url = postsRef.toString();
            Log.e(TAG, "FIRE BASE CHAT POST PATH IS " + url);
            //noinspection ConstantConditions
            chatReference.child(postId).child(ApiConfig.replyPath).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // The listener fires first with a null value while the bot has not answered;
                    // it keeps waiting until a reply is written.
                    if (dataSnapshot.getValue() != null) {
                        String response = dataSnapshot.getValue().toString();
                        // Removed before handling, so a later change to the same reply node is not
                        // processed a second time.
                        dataSnapshot.getRef().removeEventListener(this);
                        handleResponseJson(response);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, "FireBase database error occurred "+databaseError.getMessage());
                }
            });
        }
    }

    /**
     * Reads the whole chat path once and takes the first child, in snapshot order, whose timestamp
     * key is newer than the stored last message. It records that time and listens for that entry's
     * reply, so each check handles at most one entry.
     */
    private void checkLastMessage() {
        try {
            // A non-numeric uid throws NumberFormatException, caught below, and the check does
            // nothing.
            int uid = Integer.valueOf(AppPreferences.getUid(this));
            // Builds the path only for a Google-login user with uid above 0; for uid "0" the
            // reference stays null unless pushToFirebase already built it.
            if (chatReference == null && AppPreferences.getUserGoogleLogin(this) && uid > 0)
                this.chatReference = database.getReference(ApiConfig.environmentAlt).child(ApiConfig.chatBotName).child(ApiConfig.userPath).child(AppPreferences.getUid(this)
                        + ApiConfig.dateSalt).child(ApiConfig.androidBotName).child(ApiConfig.chatPath);
            // The reference stays unset when the user does not qualify for a chat path
            if (chatReference == null) {
                return;
            }
            chatReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot msg : dataSnapshot.getChildren()) {
                        if(msg.getKey()==null) continue;
                        // Keys are the millisecond timestamps written by pushToFirebase.
                        long time = Long.valueOf(msg.getKey());
                        if (time > AppPreferences.getLastMsg(ChatMessageService.this)) {
                            String timeKey = String.valueOf(time);
                            AppPreferences.setLastMsg(ChatMessageService.this, time);
                            chatReference.child(timeKey).child(ApiConfig.replyPath).addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.getValue() != null) {
                                        String response = dataSnapshot.getValue().toString();
                                        dataSnapshot.getRef().removeEventListener(this);
                                        handleResponseJson(response);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            // Stops after the first newer entry, even if later ones are also
                            // newer.
                            break;
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.e(TAG, "error occurred in checkLastMessage "+databaseError);
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply value's toString is parsed as a JSON array. An empty array yields the bot error
     * text; non-object elements are skipped. Each object can yield several messages in this order:
     * text, the three quick-reply arrays, feed card, picture, card. A JSONException ends parsing,
     * but messages already handled stay saved.
     */
    private void handleResponseJson(String response) {
        // One avatar is built per response and shared by every message it produces.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.jab);
        ChatUser defaultAvatar = new ChatUser(1, getResources().getString(R.string.app_name), defaultBitmap);
        try {
            JSONArray jsonArray = new JSONArray(response);
            String count = jsonArray.toString();

            if (jsonArray.length() == 0) {
                processIncomingMessage(defaultAvatar, ApiConfig.botErrorMessage, Message.Type.TEXT);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.get(i) instanceof JSONObject) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String text = jsonObject.optString("text");
                    // optString returns "" for a missing "text" key, so an object without text
                    // adds no text message.
                    if (!text.isEmpty()){
                        processIncomingMessage(defaultAvatar, text, Message.Type.TEXT);
                    }
                    JSONArray quickReplies = jsonObject.optJSONArray("quick_replies");
                    JSONArray quickReplies2 = jsonObject.optJSONArray("quickReplies");
                    JSONArray quickReplies3 = jsonObject.optJSONArray("quickText");
                    // The three keys are parsed the same way; only "quickReplies" also hides the
                    // keyboard.
                    if (quickReplies != null) {
                        quickReplyTitles = new ArrayList<>();
                        quickReplyPayloads = new ArrayList<>();
                        for (int k = 0; k < quickReplies.length(); k++) {
                            JSONObject currentReplyObject = quickReplies.optJSONObject(k);
                            String replyTitle = currentReplyObject.optString("title");
                            String replyPayload = currentReplyObject.optString("payload");
                            quickReplyTitles.add(replyTitle);
                            quickReplyPayloads.add(replyPayload);
                        }
                        processIncomingMessage(defaultAvatar, quickReplyTitles.toString(), Message.Type.TEXT_ARRAY);
                    }

                    if (quickReplies2 != null) {
                        quickReplyTitles = new ArrayList<>();
                        quickReplyPayloads = new ArrayList<>();
                        for (int k = 0; k < quickReplies2.length(); k++) {
                            JSONObject currentReplyObject = quickReplies2.optJSONObject(k);
                            String replyTitle = currentReplyObject.optString("title");
                            String replyPayload = currentReplyObject.optString("payload");
                            quickReplyTitles.add(replyTitle);
                            quickReplyPayloads.add(replyPayload);
                        }
                        // False only for this one call, so the broadcast for this message carries
                        // false, and it is reset to true right after.
                        keyboardVisible = false;
                        processIncomingMessage(defaultAvatar, quickReplyTitles.toString(), Message.Type.TEXT_ARRAY);
                        keyboardVisible = true;
                    }

                    if (quickReplies3 != null) {
                        quickReplyTitles = new ArrayList<>();
                        quickReplyPayloads = new ArrayList<>();
                        for (int k = 0; k < quickReplies3.length(); k++) {
                            JSONObject currentReplyObject = quickReplies3.optJSONObject(k);
                            String replyTitle = currentReplyObject.optString("title");
                            String replyPayload = currentReplyObject.optString("payload");
                            quickReplyTitles.add(replyTitle);
                            quickReplyPayloads.add(replyPayload);
                        }
                        processIncomingMessage(defaultAvatar, quickReplyTitles.toString(), Message.Type.TEXT_ARRAY);
                    }

                    // Every feed field is set before processIncomingMessage, because both the
                    // FEED_CARD builder and saveMessageToDatabase read the fields.
                    JSONObject feedDetails = jsonObject.optJSONObject("message");
                    if(feedDetails != null){
                        // FEED DETAILS
                        feedTitle= feedDetails.optString("title");
                        feedIdentifier= feedDetails.optString("i");
                        feedType= feedDetails.optString("type");
                        feedMessage= feedDetails.optString("message");
                        feedImageUrl= feedDetails.optString("imageURL");
                        feedWalkinIds= feedDetails.optString("walkinIdCsv");
                        // optInt gives 0 when "id" is missing.
                        feedId=feedDetails.optInt("id");
                        internalType= feedDetails.optString("internal_type");
                        notificationType= feedDetails.optString("notif_type");
                        deliveryTime= feedDetails.optString("delivery_time");
                        originalUrl= feedDetails.optString("originalUrl");
                        shareableLink= feedDetails.optString("shareableLink");
                        feedUrl= feedDetails.optString("url");
                        processIncomingMessage(defaultAvatar, "", Message.Type.FEED_CARD);
                        Log.d(TAG, "message for feed received");
                    }

                    // One payload can yield both a picture, from its "url", and a card, from
                    // elements[0] and that element's buttons[0].
                    JSONObject attachments = jsonObject.optJSONObject("attachment");
                    if (attachments != null) {
                        JSONObject payload = attachments.optJSONObject("payload");
                        if (payload != null) {
                            String pictureUrl =payload.optString("url");
                            if (pictureUrl != null && !pictureUrl.isEmpty()) {
                                processIncomingMessage(defaultAvatar, pictureUrl, Message.Type.PICTURE);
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
                                    // Packs the card as "title\nsubtitle\n\nurl", the format the
                                    // CARD branch splits apart.
                                    processIncomingMessage(defaultAvatar, cardTitle + "\n" + cardBody + "\n\n" + jobUrl, Message.Type.CARD);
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

    /**
     * Returns the first run of 8 or 9 digits, taking 9 when available: for "job/123456789012" it
     * returns "123456789". Null input or no match returns null.
     */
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
        // Unlike checkLastMessage, this builds the path without checking login or uid value, and
        // only when no reference exists yet.
        if (chatReference == null)
            chatReference = database.getReference(ApiConfig.environmentAlt).child(ApiConfig.chatBotName).child(ApiConfig.userPath).child(AppPreferences.getUid(this)
                    + "-07101997").child(ApiConfig.androidBotName).child(ApiConfig.chatPath);
        Log.e(TAG, "CHAT SERVICE INITIAL PATH IS " + chatReference.toString());
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This id must match the one passed to NotificationCompat.Builder in showNotification,
            // or notifications post to a channel that does not exist.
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
        // With HomeActivity as parent, pressing back from the chat opened by the notification
        // returns to the home screen.
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent; FLAG_IMMUTABLE gives
        // the explicit mutability that Android 12 and later require.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A null text posts nothing, although the pending intent is still built.
        if (botResponse != null) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "Channel ID");
            mBuilder.setContentTitle(getResources().getString(R.string.app_name) + " ChatBot");
            mBuilder.setContentText(botResponse);
            mBuilder.setSmallIcon(R.mipmap.notification_small_icon);
            mBuilder.setSound(notificationSound);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(botResponse);
            mBuilder.setStyle(style);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            mBuilder.setColor(getResources().getColor(R.color.app_theme_color));
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setAutoCancel(true);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // The fixed id 321 makes each new bot notification replace the previous one rather
                // than stacking.
                mNotificationManager.notify(321, mBuilder.build());
            }
        }
    }

    /**
     * Sends
     * {"userPortalAcctColl":[{"portalUserId":uid,"portalName":"androidbotChatUser","screenName":...}],"id":uid}
     * with no extra headers; the result arrives in onPushSucceeded or onPushFailed.
     */
    private void pushPortalUser() {
        HashMap<String, String> headers = new HashMap<>();
        try {
            JSONObject oneTimeBody = new JSONObject();
            JSONArray portalAcct = new JSONArray();
            JSONObject portalAcctJSONOb = new JSONObject();
            portalAcctJSONOb.put("portalUserId", AppPreferences.getUid(this));
            portalAcctJSONOb.put("portalName", "androidbotChatUser");
            portalAcctJSONOb.put("screenName", "07101997");
            portalAcct.put(portalAcctJSONOb);
            oneTimeBody.put("userPortalAcctColl", portalAcct);
            oneTimeBody.put("id", AppPreferences.getUid(this));
            Log.i(TAG, "ONE TIME OBJECT IS " + oneTimeBody);
            postJson(urls.getAddUpdatePortalUserUrl(), oneTimeBody, headers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent only while the chat screen is showing, as a "Chat action" broadcast with a boolean
     * "keyboardStatus" extra.
     */
    private void sendKeyboardStatus() {
        Intent mIntent = new Intent("Chat action");
        mIntent.putExtra("keyboardStatus",keyboardVisible);
        sendBroadcast(mIntent);
    }

    @Override
    public void onPushFailed(Exception errorResponse, String url) {
        // Only the portal user URL is handled; failures for other URLs are ignored.
        if (url.equalsIgnoreCase(apiUrls.getAddUpdatePortalUserUrl())) {
            Log.e(TAG, "ERROR PUSHING PORTAL VALUES " + errorResponse.getMessage());
        }
    }

    @Override
    public void onPushSucceeded(Object o, String url) {
        if (url.equalsIgnoreCase(apiUrls.getAddUpdatePortalUserUrl())) {
            // The success toast appears on each service creation whose portal push succeeds.
            Toast.makeText(this, "PORTAL VALUES PUSHED", Toast.LENGTH_SHORT).show();
        }
    }
}
