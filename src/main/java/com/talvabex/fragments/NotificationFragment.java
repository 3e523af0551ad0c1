/*
 * Shows the user's notifications: it fetches them from a server on pull-to-refresh, saves them in
 * a local database and displays them from that database. A successful refresh response is parsed
 * item by item into the store. Recommendation and content items also get pending detail rows, and
 * link items add URLs that a web view loads one after another. After parsing, the list is reloaded
 * from the database, pending details are requested one response at a time, and a failed refresh
 * falls back to the saved list. Tapping a row reports the click, marks the row read and opens the
 * screen its type selects.
 */
package com.talvabex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvabex.R;
import com.talvabex.activities.AdaptiveQuestionAnswers;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.QuestionAnswerPersonality;
import com.talvabex.activities.ResultScreen;
import com.talvabex.activities.SkillMapJobWebView;
import com.talvabex.activities.SkillMapWebContent;
import com.talvabex.activities.SkillVideos;
import com.talvabex.adapters.NotificationAdapter;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.config.RequestCodes;
import com.talvabex.database.PrefetchDatabase;
import com.talvabex.database.QuestionApplyDatabase;
import com.talvabex.fragments2.NetworkFragment;
import com.talvabex.helpers.ApiRequester;
import com.talvabex.helpers.ResponseDecoder;
import com.talvabex.model.NotificationData;
import com.talvabex.model.NotificationItem;
import com.talvabex.model.NotificationList;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.AppPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the swipe spinner and the list scroll itself, and gets refresh results through the
 * overridden onRequestSuccess and onRequestError.
 */
public class NotificationFragment extends NetworkFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private SwipeRefreshLayout refreshLayout;
    private ListView notificationList;
    private NotificationAdapter notificationAdapter;
    /**
     * Local store for the notifications, their read state and the detail rows filled in by the
     * POST chains below.
     */
    private PrefetchDatabase notificationStore;
    /**
     * Total unread count. It is set from the database on each reload and lowered by each row's own
     * count when that row is opened.
     */
    private int unreadCount = 0;
    /**
     * Backs both the adapter and the click handler. loadNotificationsFromDatabase swaps in the
     * stored list, so click positions index the list last given to the adapter.
     */
    private ArrayList<NotificationItem> notifications = new ArrayList<>();
    /**
     * URLs from link notifications waiting for the web view. The head is loaded first and removed
     * only when its page finishes. The list is not cleared between refreshes.
     */
    private ArrayList<String> pendingUrls = new ArrayList<>();
    private WebView webView;
    /**
     * Read only by openNotificationTarget, to decide between the quiz and its result screen.
     */
    private QuestionApplyDatabase quizResultStore;
    private ApiRequester apiRequester;

    /**
     * The arguments may carry "notificationId", which loadNotificationsFromDatabase uses to scroll
     * to that row after each reload.
     */
    public static NotificationFragment newInstance(Bundle args) {
        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.notification_screen, container, false);

        // The stores and requester are created here, before the first onRefresh below needs them.
        notificationStore = new PrefetchDatabase(getActivity());
        quizResultStore = new QuestionApplyDatabase(getActivity());
        apiRequester = new ApiRequester(getActivity());
        notificationList = (ListView) view.findViewById(R.id.mLstNotification);
        webView = (WebView) view.findViewById(R.id.webView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        // The adapter receives the field list, so the click handler and the adapter see the same
        // rows until the next reload.
        notificationAdapter = new NotificationAdapter(notifications, getActivity());

        notificationList.setAdapter(notificationAdapter);

        // With no rows yet, the spinner is shown and a fetch starts. The spinner change is posted
        // to the view's message queue instead of being run inline.
        if (notifications.isEmpty()) {
            refreshLayout.post(() -> refreshLayout.setRefreshing(true));
            onRefresh();
        } else {
            // Rows kept from an earlier view of this fragment are handed to the new adapter
            // without a network call.
            notificationAdapter.updateItems(notifications);
        }
        notificationList.setOnScrollListener(this);


        // Every click reports the notification id first. Then the type, compared
        // case-insensitively, picks the target. Most branches first move the row to read with the
        // same three steps.
        notificationList.setOnItemClickListener((parent, view1, position, id) -> {

            String type = notifications.get(position).getType();
            int nonDispatchID = notifications.get(position).getId();
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("id", nonDispatchID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The click is queued with the row id no matter which type the row has, before any
            // navigation.
            apiRequester.queueTimestampedAction(session.getNotificationClickedUrl(), jsonParams, false);

            // For a recommendation, a comma in the walk-in CSV selects the job list: "12,15" opens
            // JobListingFragment with both ids, while "12" opens JobDetailFragment with Id "12".
            // Navigation and read marking here happen only inside HomeActivity.
            if (type.equalsIgnoreCase("recommendation")) {

                String walkinIdCsv = notifications.get(position).getWalkinIdCsv();
                if (getActivity() instanceof HomeActivity) {
                    Bundle bundle = new Bundle();
                    if (walkinIdCsv.contains(CommonUtils.COMMA)) {
                        bundle.putString("intent_jobs_ids", walkinIdCsv);
                        bundle.putString("intent_recommended", "intent_recommended");
                        bundle.putString("intent_recommendation_date", notifications.get(position).getDeliveryTime());
                        ((HomeActivity) getActivity()).openFragment(new JobListingFragment(), bundle);

                        // Marking read lowers the counter by the row's own unread count (3 for a
                        // three-job recommendation), zeroes it in memory and saves it, so a reload
                        // keeps it read. The check for a count above zero stops a second tap from
                        // subtracting again.
                        if (notifications.get(position).getUnRead() > 0) {

                            decrementUnread(notifications.get(position).getUnRead());

                            notifications.get(position).setUnRead(0);

                            notificationStore.markNotificationRead(notifications.get(position).getId());
                        }
                    } else {
                        bundle.putString("Id", walkinIdCsv);
                        ((HomeActivity) getActivity()).openFragment(new JobDetailFragment(), bundle);

                        if (notifications.get(position).getUnRead() > 0) {

                            decrementUnread(notifications.get(position).getUnRead());

                            notifications.get(position).setUnRead(0);

                            notificationStore.markNotificationRead(notifications.get(position).getId());
                        }

                    }

                }
            } else if (type.equalsIgnoreCase("content")) {
                if (notifications.get(position).getUnRead() > 0) {
                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                Intent intent = new Intent(getActivity(), SkillMapWebContent.class);
                // The content id is passed as an int, so a non-numeric cid makes parseInt throw
                // inside the click handler.
                intent.putExtra("intent_sub_skill_content_id", Integer.parseInt(notifications.get(position).getContent_id()));
                intent.putExtra("notificationId", notifications.get(position).getId());

                intent.putExtra("intent_sub_skill_content_title", notifications.get(position).getTitle());
                startActivity(intent);

            } else if (type.equalsIgnoreCase("link")) {
                if (notifications.get(position).getUnRead() > 0) {
                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }

                // A missing shareable link is passed on as an empty string, not null.
                String shareableLink = notifications.get(position).getShareableLink();
                if (shareableLink == null) {
                    shareableLink = CommonUtils.EMPTY;
                }
                // A non-empty video id opens the video player. Otherwise the web view screen is
                // started through the host activity's startActivityForResult, so the result for
                // RequestCodes.codeFour goes to that activity.
                if (notifications.get(position).getVideoId() != null && !notifications.get(position).getVideoId().isEmpty()) {
                    Intent intent = new Intent(getActivity(), SkillVideos.class);
                    intent.putExtra("intent_video_id", notifications.get(position).getVideoId());
                    intent.putExtra("notificationId", notifications.get(position).getId());
                    intent.putExtra("intent_shareable_link", shareableLink);
                    startActivity(intent);

                } else {

                    Intent intent = new Intent(getActivity(), SkillMapJobWebView.class);
                    intent.putExtra("intent_non_push_feed", Boolean.TRUE);
                    intent.putExtra("notificationId", notifications.get(position).getId());
                    intent.putExtra("intent_notification_content_type", notifications.get(position).getContentType());
                    getActivity().startActivityForResult(intent, RequestCodes.codeFour);
                }
            } else if (type.equalsIgnoreCase("searchScreen")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                if (getActivity() instanceof HomeActivity) {
                }
            } else if (type.equalsIgnoreCase("skillScreen")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                if (getActivity() instanceof HomeActivity) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("intent_view_pager_page_no", 1);
                    ((HomeActivity) getActivity()).openFragment(new HomeTabsFragment(), bundle);
                }
            } else if (type.equalsIgnoreCase("skillCategory")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                // An empty skill category id opens nothing, although the row is still marked read.
                String skillCategoryId = notifications.get(position).getSkillCategoryId();
                if (!TextUtils.isEmpty(skillCategoryId)) {
                    openAdaptiveQuiz(skillCategoryId);
                }
            } else if (type.equalsIgnoreCase("appFeedback") || type.equalsIgnoreCase("infoAlert")) {
                // These types open nothing
            } else if (type.equalsIgnoreCase("videoResumeAlert")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                if (getActivity() instanceof HomeActivity) {
                }
            } else if (type.equalsIgnoreCase("test")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                if (getActivity() instanceof HomeActivity) {
                    // AppUtils.nullErrorCode is the value parseNotifications saves when the test
                    // id was not a number, so no test screen opens for such rows.
                    int idTest = notifications.get(position).getTestId();
                    if (idTest != AppUtils.nullErrorCode) {
                        ((HomeActivity) getActivity()).openTestScreen(idTest);
                    }
                }
            } else if (type.equalsIgnoreCase("bundleQuiz")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                // The skill category field also serves as the personality bundle id that
                // openNotificationTarget reads.
                String quizId = notifications.get(position).getQuizid();
                String personalityBundleId = notifications.get(position).getSkillCategoryId();
                if (!TextUtils.isEmpty(quizId)) {
                    openNotificationTarget(quizId, personalityBundleId);
                }
            } else if (type.equalsIgnoreCase("reportCard")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                ((HomeActivity) getActivity()).openMyReportCard(notifications.get(position).getCategoryIds());
            } else if (type.equalsIgnoreCase("leaderboard")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                ((HomeActivity) getActivity()).openRatingScreen(notifications.get(position).getCategoryIds());
            } else if (type.equalsIgnoreCase("callFeedback")) {
                String walkinIdCsv = notifications.get(position).getWalkinIdCsv();
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                ((HomeActivity) getActivity()).openInterviewFeedback(walkinIdCsv);
            }
            // Redraws the rows so a cleared unread count shows at once.
            notificationAdapter.notifyDataSetChanged();
        });
        if (getActivity() instanceof HomeActivity) {
        }
        return view;
    }

    @Override
    public void onRequestError(VolleyError error, String requestUrl) {

        // Only while attached: the spinner stops and the saved list is shown, so a failed request
        // still displays the last stored notifications.
        if (isAdded()) {
            refreshLayout.post(new Runnable() {

                @Override
                public void run() {

                    refreshLayout.setRefreshing(false);
                }
            });

            loadNotificationsFromDatabase();
        }

    }

    @Override
    public void onRequestSuccess(String result, String requestUrl) {

        // The spinner stops for any successful request. Parsing happens only for the notification
        // URL and only while attached.
        refreshLayout.post(new Runnable() {

            @Override
            public void run() {

                refreshLayout.setRefreshing(false);
            }
        });

        if (isAdded() && requestUrl.equals(session.getNotificationUrl())) {

            parseNotifications(result);
        }
    }

    /*
     * Posts the params and stores the response as the notification's detail,
     * then continues with the next pending notification.
     * */
    public void sendPostRequest(String url, final Map<String, String> params, final int notificationId) {

        // Starts one step of the detail chain. A non-empty response is saved as the detail of
        // notificationId through updateHomeDetail, and then fetchNextNotification asks for the
        // next pending row. An empty response or a network error ends the chain until the next
        // refresh.
        if (isAdded()) {
            Request<String> request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {

                                if (!response.isEmpty()) {
                                    notificationStore.updateHomeDetail(notificationId, response);
                                    fetchNextNotification();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // the item stays pending until the next refresh

                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {

                    // Every detail POST sends the same headers, built from the activity with
                    // CommonUtils.ZERO.
                    return AppUtils.buildRequestParams(NotificationFragment.this.getActivity(), CommonUtils.ZERO);

                }

                @Override
                protected Map<String, String> getParams() {

                    // The captured map becomes the form body of the POST.
                    return params;

                }
            };

            // Responses are not cached. The policy gives a 10-second timeout with zero retries, so
            // one timeout counts as an error.
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
            // The request goes on the shared queue obtained with the application context.
            RequestQueueManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);
        }
    }

    /*
     * Posts the params, stores the walk-ins of the response,
     * then continues with the next pending notification.
     * */
    private void sendPostAndStore(String url, final Map<String, String> params, final int notificationId) {

        // Same chain step as sendPostRequest, but for multi walk-in rows. The raw response is
        // saved on the notification, each job in it is stored on its own, and then the next
        // pending row is requested.
        if (isAdded()) {
            Request<String> request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {

                                if (!response.isEmpty()) {
                                    notificationStore.saveMultiWalkInDetail(notificationId, response);
                                    parseAndStoreItems(response, notificationId);
                                    fetchNextNotification();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // the item stays pending until the next refresh

                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {

                    return AppUtils.buildRequestParams(NotificationFragment.this.getActivity(), CommonUtils.ZERO);

                }

                @Override
                protected Map<String, String> getParams() {

                    return params;

                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
            RequestQueueManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the screen is resumed, and onPause removes it, so
        // the two calls must stay paired.
        trackScreen(getString(R.string.com_talvabex_FragmentPac_NotificationScreen));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver, new IntentFilter("intent_download_broadcast"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
        super.onPause();
    }

    /**
     * The progress state is shown only by refreshLayout, which the request callbacks update
     * directly.
     */
    @Override
    public void showProgress(boolean show) {
    }

    @Override
    public void onRefresh() {
        // Returns early when detached, because the preferences below need an activity.
        if (!isAdded()) {
            return;
        }
        // Resets the adapter's playing position to 999, the same value onScroll sets when the
        // playing row leaves the screen.
        notificationAdapter.playingPosition = 999;

        Map<String, String> params = new HashMap<>();
        // Sends the id that parseNotifications saved from the first item of the last OK response.
        params.put("last_notification_id", "" + AppPreferences.getLastNotificationId(getActivity()));
        params.put("uid", AppPreferences.getUid(getActivity()));
        params.put("passkey", AppPreferences.getRegistrationSession(getActivity()));

        // The result comes back through onRequestSuccess or onRequestError with this URL.
        fetchData(session.getNotificationUrl(), params);
    }


    /**
     * Only a response whose "type" is "OK" is stored. Each payload item becomes a database row,
     * and its type sets the unread count and any follow-up work. Items whose "message" is missing
     * or JSON null are skipped.
     */
    private void parseNotifications(String result) {

        if (!isAdded()) {
            return;
        }

        if (!result.isEmpty()) {
            try {

                JSONObject object = new JSONObject(result);

                if (!object.optString("type").equalsIgnoreCase("OK")) {
                    return;
                }

                JSONArray array = object.optJSONArray("payload");

                String id, notificationType, notificationDate, notificationMessage, walkinIdCsv, image_path, shareable_link,
                        title, label, orignal_url, content_id, category, videoId, skillCategoryId, categoryIds, testId = "", contentType;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.optJSONObject(i);
                    id = data.optString("id");
                    // The first item's id becomes the last notification id sent on the next
                    // refresh.
                    if (i == 0) {
                        int lastId = Integer.parseInt(id);
                        AppPreferences.setLastNotificationId(getActivity(), lastId);
                    }

                    notificationType = data.optString("notif_type");
                    JSONObject payload = data.optJSONObject("message");
                    notificationDate = data.optString("delivery_time");

                    // Each row starts with one unread. The branches below change this for
                    // recommendations, multi-quiz items and info or feedback items.
                    int unreadNumber = 1;

                    if (payload != null
                            && !payload.toString()
                            .equalsIgnoreCase("null")) {
                        title = payload.optString("title");
                        label = payload.optString("i");
                        notificationMessage = payload.optString("message");
                        walkinIdCsv = payload.optString("walkinIdCsv");
                        image_path = payload.optString("imageURL");
                        shareable_link = payload.optString("shareableLink");
                        orignal_url = payload.optString("gifUrl");
                        content_id = payload.optString("cid");
                        category = payload.optString("quizid");
                        String url = payload.optString("url");
                        videoId = payload.optString("videoId");
                        skillCategoryId = payload.optString("skillCategoryId");
                        categoryIds = payload.optString("categoryIds");
                        String categoryId = payload.optString("categoryId");
                        testId = payload.optString("testId");
                        String originalUrl = payload.optString("originalUrl");
                        contentType = payload.optString("contentType");
                        // A missing contentLength is saved as -1. The error message is added to
                        // the extra info only when it is non-empty, and the extra info is stored
                        // as a JSON string.
                        int contentLength = payload.optInt("contentLength", -1);
                        String contentErrorMessage = payload.optString("contentErrorMessage");
                        JSONObject contentExtraInfo = new JSONObject();
                        contentExtraInfo.put("contentLength", contentLength);
                        if (!TextUtils.isEmpty(contentErrorMessage)) {
                            contentExtraInfo.put("contentErrorMessage", contentErrorMessage);
                        }
                        // A recommendation gets a pending home detail row keyed by the walk-in
                        // CSV, plus a multi walk-in row with an empty detail. Its unread count is
                        // the number of ids: "4,9,11" gives 3 and "4" gives 1.
                        if (notificationType.equalsIgnoreCase("Recommendation")) {
                            recordNotification(id, notificationType, walkinIdCsv);
                            int notificationId = Integer.parseInt(id);
                            try {

                                notificationStore.insertMultiWalkInDetail(notificationId, "", walkinIdCsv, 0);
                            } catch (SQLDataException e2) {
                                e2.printStackTrace();
                            }
                            unreadNumber = walkinIdCsv.contains(",") ? walkinIdCsv.split(",").length : 1;
                        } else if (notificationType.equalsIgnoreCase("quiz")) {
                            // A quiz with quizid "2,5" gets two unread. Without a comma the count
                            // stays 1.
                            if (category.contains(","))
                                unreadNumber = category.split(",").length;
                        } else if (notificationType.equalsIgnoreCase("content")) {
                            // Content gets a pending detail row keyed by its cid, which
                            // fetchNextNotification later requests.
                            recordNotification(id, notificationType, content_id);
                        } else if (notificationType.equalsIgnoreCase("link")) {
                            // The link's URL is queued for the web view. An absent "url" is queued
                            // as the empty string optString returns.
                            pendingUrls.add(url);
                        } else if (notificationType.equalsIgnoreCase("infoAlert")
                                || notificationType.equalsIgnoreCase("infoAlert")
                                || notificationType.equalsIgnoreCase("appFeedback")) {
                            // These types are stored with no unread count, matching the click
                            // handler, which opens nothing for them.
                            unreadNumber = 0;
                        } else if (notificationType.equalsIgnoreCase("leaderboard")) {
                            // Leaderboard rows save the singular categoryId in the categoryIds
                            // column that the click handler reads.
                            categoryIds = categoryId;
                        }
                        int idN = Integer.parseInt(id);
                        // Stays AppUtils.nullErrorCode when testId is empty or not a number.
                        int idTest = AppUtils.nullErrorCode;
                        try {
                            idTest = Integer.parseInt(testId);
                        } catch (Exception ex) {
                            // keep the default when the test id is not a number
                        }
                        try {
                            notificationStore.saveHomeScreenNotification(idN, notificationType, notificationMessage, walkinIdCsv, title, image_path, content_id,
                                    category, url, label, notificationDate, unreadNumber, videoId, shareable_link, orignal_url, skillCategoryId,
                                    idTest, contentType, originalUrl, contentExtraInfo.toString(), categoryIds);
                        } catch (SQLDataException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Reverses the whole pending list, including URLs left from earlier refreshes, so
                // the URL added last is loaded first.
                Collections.reverse(pendingUrls);
                // The order matters: the stored rows are shown first, then the detail chain
                // starts, and then the URL chain starts.
                loadNotificationsFromDatabase();
                fetchNextNotification();
                loadNextPendingUrl();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Helper method to store notification details
     */
    private void recordNotification(String nonCidNotify, String notificationType, String contentId) {
        // Adds a pending detail row with an empty detail for this notification. sendPostRequest
        // later fills the detail through updateHomeDetail.
        int notificationId = Integer.parseInt(nonCidNotify);
        try {
            notificationStore.insertHomeDetail(notificationId, notificationType, contentId, CommonUtils.EMPTY, 0);
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }

    /**
     * Helper method to fetch content for a particular content
     */
    private void requestContentDetail(String contentId, int id) {
        // Requests one content item by cid with uid "0". sendPostRequest saves the response under
        // the notification id and moves the chain on.
        if (isAdded()) {
            Map<String, String> params = new HashMap<>();
            params.put("cid", contentId);
            params.put("uid", "0");
            params.put("passkey", AppPreferences.getRegistrationSession(getActivity()));

            sendPostRequest(session.getSkillContentUrl(), params, id);
        }
    }

    /**
     * Helper method to fetch job details either for several walk-ins or for a single one
     */
    private void requestWalkinInfo(String walkins, int id) {
        // A comma means several walk-ins: the multi URL gets walkinIds, page 1, the qualification
        // when it is non-empty, and the app version code. A single id goes to the detail URL with
        // id and the version code. If the package lookup fails, app_ver is left out.
        if (isAdded()) {
            try {
                String url;
                Map<String, String> jobParams;
                if (walkins.contains(",")) {
                    jobParams = new HashMap<>();
                    jobParams.put("walkinIds", walkins);
                    jobParams.put("uid", "0");
                    jobParams.put("page", "1");
                    jobParams.put("passkey", AppPreferences.getRegistrationSession(getActivity()));

                    String qualification = AppPreferences.getUserQualification(getActivity());

                    if (!qualification.equals(""))
                        jobParams.put("qualification", qualification);
                    try {
                        jobParams.put("app_ver", String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0).versionCode));
                    } catch (PackageManager.NameNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    url = session.getWalkinDetailMultiUrl();
                } else {
                    jobParams = new HashMap<>();
                    jobParams.put("id", walkins);
                    jobParams.put("uid", "0");
                    jobParams.put("passkey", AppPreferences.getRegistrationSession(getActivity()));
                    try {
                        jobParams.put("app_ver", String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0).versionCode));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    url = session.getWalkinDetailUrl();
                }
                // Both branches save the response as the home detail of the notification, through
                // sendPostRequest.
                sendPostRequest(url, jobParams, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Helper method to insert each walk-in of the response to local database
     */
    private void parseAndStoreItems(String response, int id) {
        // The response is decoded before it is parsed. Each payload entry is stored whole under
        // the walk-in id read from its nested payload and linked to the notification id. Any
        // exception, such as a missing nested payload, stops the remaining entries.
        try {
            String decryptedResponse = ResponseDecoder.decrypt(response);
            JSONObject jobsData = new JSONObject(decryptedResponse);
            JSONArray walkInsArray = jobsData.optJSONArray("payload");
            for (int i = 0; i < walkInsArray.length(); i++) {
                JSONObject walkinObj = walkInsArray.optJSONObject(i);
                int notificationId = Integer.parseInt(walkinObj.optJSONObject("payload").optString("id"));
                try {
                    notificationStore.insertWalkInDetail(notificationId, walkinObj.toString(), id, 1);
                } catch (SQLDataException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // If the playing row is outside the visible range, the marker is reset. For example, with
        // row 5 playing and rows 8 to 14 visible, it becomes 999.
        int first = notificationList.getFirstVisiblePosition();
        int last = notificationList.getLastVisiblePosition();
        int position = notificationAdapter.playingPosition;
        if (position < first || position > last)
            notificationAdapter.playingPosition = 999;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Loads the pending URLs one after another in the hidden web view
     */
    private void loadNextPendingUrl() {
        // Loads the head URL with JavaScript, DOM storage, file access and database storage on,
        // using the default cache mode. The settings and client are set again on each call.
        if (isAdded() && pendingUrls.size() > 0) {
            String url = pendingUrls.get(0);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String urlString) {
                    // The finished URL leaves the head only here, and the recursive call loads the
                    // next one. The chain ends when the list is empty.
                    if (pendingUrls.size() > 0)
                        pendingUrls.remove(0);
                    loadNextPendingUrl();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // onPageFinished follows and moves on to the next URL
                }
            });
            webView.loadUrl(url);
        }
    }

    /**
     * Refreshes the list when a download has finished
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts that carry the success extra redraw the list, and only while the
            // fragment is attached.
            if (intent != null && intent.hasExtra("intent_successfully_download_broadcast")) {
                if (isAdded()) {
                    refreshAdapter();
                }
            }

        }
    };

    private void refreshAdapter() {

        notificationAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the details of the next pending notification
     */
    private void fetchNextNotification() {
        // Both pending stores are checked on each call. A pending home detail takes priority over
        // a pending multi walk-in row.
        NotificationData detailsNonPush = notificationStore.getPendingHomeDetail();
        NotificationData detailsPush = notificationStore.getPendingMultiWalkInDetail();
        if (detailsNonPush != null) {
            String typeNoPush = detailsNonPush.getNotificationType();
            int nonPushId = detailsNonPush.getNotificationId();
            String nonPushCid = detailsNonPush.getContentId();

            // For a recommendation, the stored content id holds the walk-in CSV. Pending rows of
            // other types start no request, which ends the chain.
            if (typeNoPush.equalsIgnoreCase("Recommendation"))
                requestWalkinInfo(nonPushCid, nonPushId);
            else if (typeNoPush.equalsIgnoreCase("content")) {
                requestContentDetail(nonPushCid, nonPushId);
            }
        } else if (detailsPush != null) {
            int id = detailsPush.getNotificationId();
            // For a multi walk-in row, the content id field holds the walk-in ids string, and it
            // is sent as "id" below.
            String response = detailsPush.getContentId();
            fetchNotification(id, response);
        }
    }

    private void fetchNotification(int notificationId, String response) {
        if (isAdded()) {
            // Requests the stored walk-in ids from the multi URL with uid "0". sendPostAndStore
            // saves the reply on the notification and then stores each job.
            Map<String, String> nonDispatchParams = new HashMap<>();
            nonDispatchParams.put("id", response);
            nonDispatchParams.put("uid", "0");
            nonDispatchParams.put("passkey", AppPreferences
                    .getRegistrationSession(getActivity()));
            sendPostAndStore(session.getWalkinDetailMultiUrl(), nonDispatchParams, notificationId);
        }
    }

    private void decrementUnread(int decrementBy) {
        // The count is not clamped. Calling with 0 after a reload leaves it unchanged.
        unreadCount = unreadCount - decrementBy;
        if (getActivity() instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) getActivity();
        }
    }

    /**
     * Launches the Adaptive Question and answer screen
     */
    private void openAdaptiveQuiz(String skillCategoryIdString) {
        Intent intent = new Intent(getActivity(), AdaptiveQuestionAnswers.class);
        // Callers check for an empty string first, but a non-numeric id still makes parseInt
        // throw.
        int skillCategoryId = Integer.parseInt(skillCategoryIdString);
        intent.putExtra("intent_skill_category_id", skillCategoryId);
        startActivity(intent);
    }

    /**
     * Helper method to open Personality Bundles
     */
    private void openNotificationTarget(String quizId, String bundleId) {
        // An empty bundle id opens nothing. Otherwise the saved personality state picks the
        // screen: a completed bundle opens ResultScreen with the stored answer, and any other
        // state opens the quiz with its quiz id.
        if (!TextUtils.isEmpty(bundleId)) {
            Intent intent;
            String extra;
            int bundlePersonalityId = Integer.parseInt(bundleId);
            String quizCompleteStatus = quizResultStore.getPersonalityJobState(bundlePersonalityId);
            if (quizCompleteStatus.equalsIgnoreCase(QuestionAnswerPersonality.completeStatus)) {
                String bundleResultMessage = quizResultStore.getPersonalityBundleAnswer(bundlePersonalityId);
                // After this, bundleId holds the stored image URL, so the single putExtra below
                // sends that URL under the result-image key.
                bundleId = quizResultStore.getPersonalityImageUrl(bundlePersonalityId);
                intent = new Intent(getActivity(), ResultScreen.class);
                intent.putExtra("intent_result_message", bundleResultMessage);
                extra = "intent_result_image_url";
            } else {
                intent = new Intent(getActivity(), QuestionAnswerPersonality.class);
                intent.putExtra("intent_quiz_id", quizId);
                extra = "intent_quiz_bundle_id";
            }
            // The extra key chosen above pairs the bundle id or image URL with the screen being
            // opened.
            intent.putExtra(extra, bundleId);
            startActivity(intent);
        }
    }

    public void loadNotificationsFromDatabase() {
        // Clears the old list object, which the adapter may still show until updateItems below,
        // and then replaces it with the stored rows.
        notifications.clear();
        NotificationList notificationList = notificationStore.getSavedNotifications();
        notifications = notificationList.getArrNotifications();
        // The unread total comes from the database, so counts lowered in memory since the last
        // reload are replaced by the saved values.
        unreadCount = notificationList.getTotalUnread();

        notificationAdapter.updateItems(notifications);
        if (getArguments() != null) {
            if (getArguments().containsKey("notificationId")) {
                // A missing id falls back to AppUtils.emptyErrorCode. An id not found in the list
                // leaves the scroll at the top. With ids 40, 37 and 31 and a request for 37, the
                // list scrolls to position 1.
                int notificationId = getArguments().getInt("notificationId", AppUtils.emptyErrorCode);
                // Scroll to the requested notification, or to the top when it is not in the list
                int scrollPosition = 0;
                for (int i = 0; i < notifications.size(); i++) {
                    if (notifications.get(i).getId() == notificationId) {
                        scrollPosition = i;
                        break;
                    }
                }
                // This runs on every reload, so the requested row is scrolled to again after each
                // refresh.
                scrollToPositionDelayed(scrollPosition);
            }
        }
        decrementUnread(0);
    }

    /**
     * Scroll to correct position in layout after refresh completes
     */
    private void scrollToPosition(int pos) {
        // Checks that the fragment is still attached, because this runs 2.5 seconds after it was
        // requested.
        if (isAdded()) {
            notificationList.smoothScrollToPosition(pos);
        }
    }

    /**
     * Scroll to the given position after a 2.5 second delay
     */
    private void scrollToPositionDelayed(final int pos) {
        // A background thread waits 2500 ms on its own lock and then posts the scroll to the
        // list's UI queue. The finally block makes sure the scroll is posted even if the wait is
        // interrupted.
        Thread thr = new Thread() {
            public void run() {
                try {

                    synchronized (this) {
                        wait(2500);
                    }

                } catch (InterruptedException e) {

                } finally {
                    notificationList.post(() -> scrollToPosition(pos));
                }
            }
        };
        thr.start();
    }

}
