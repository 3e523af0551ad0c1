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

import d.a.a.n;
import d.a.a.w.p;

import java.io.File;
import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends NetworkFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private SwipeRefreshLayout refreshLayout;
    private ListView notificationList;
    private NotificationAdapter notificationAdapter;
    private PrefetchDatabase notificationStore;
    private int unreadCount = 0;
    private ArrayList<NotificationItem> notifications = new ArrayList<>();
    private ArrayList<String> pendingUrls = new ArrayList<>();
    private WebView webView;
    private QuestionApplyDatabase quizResultStore;
    private ApiRequester analyticsTracker2;

    public static NotificationFragment newInstance(Bundle args) {
        NotificationFragment fragment = new NotificationFragment();
        fragment.m(args);
        return fragment;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

    }

    @Override
    public void Y() {
        super.Y();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.notification_screen, container, false);

        notificationStore = new PrefetchDatabase(m());
        quizResultStore = new QuestionApplyDatabase(m());
        analyticsTracker2 = new ApiRequester(m());
        notificationList = (ListView) view.findViewById(R.id.mLstNotification);
        webView = (WebView) view.findViewById(R.id.webView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        notificationAdapter = new NotificationAdapter(notifications, m());

        notificationList.setAdapter(notificationAdapter);

        if (notifications.isEmpty()) {
            refreshLayout.post(() -> refreshLayout.setRefreshing(true));
            onRefresh();
        } else {
            notificationAdapter.updateItems(notifications);
        }
        notificationList.setOnScrollListener(this);


        notificationList.setOnItemClickListener((parent, view1, position, id) -> {

            String type = notifications.get(position).getType();
            int nonDispatchID = notifications.get(position).getId();
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("id", nonDispatchID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            analyticsTracker2.sendJsonRequest(ApiEndpoints.getNotificationClickUrl(), jsonParams, false);

            if (type.equalsIgnoreCase("recommendation")) {

                String walkinIdCsv = notifications.get(position).getWalkinIdCsv();
                if (m() instanceof HomeActivity) {
                    Bundle bundle = new Bundle();
                    if (walkinIdCsv.contains(CommonUtils.COMMA)) {
                        bundle.putString("intent_jobs_ids", walkinIdCsv);
                        bundle.putString("intent_recommended", "intent_recommended");
                        bundle.putString("intent_recommendation_date", notifications.get(position).getDeliveryTime());
                        ((HomeActivity) m()).openFragment(new JobListingFragment(), bundle);

                        if (notifications.get(position).getUnRead() > 0) {

                            decrementUnread(notifications.get(position).getUnRead());

                            notifications.get(position).setUnRead(0);

                            notificationStore.markNotificationRead(notifications.get(position).getId());
                        }
                    } else {
                        bundle.putString("Id", walkinIdCsv);
                        ((HomeActivity) m()).openFragment(new JobDetailFragment(), bundle);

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
                Intent intent = new Intent(m(), SkillMapWebContent.class);
                intent.putExtra("intent_sub_skill_content_id", Integer.parseInt(notifications.get(position).getContent_id()));
                intent.putExtra("notificationId", notifications.get(position).getId());

                intent.putExtra("intent_sub_skill_content_title", notifications.get(position).getTitle());
                a(intent);

            } else if (type.equalsIgnoreCase("link")) {
                if (notifications.get(position).getUnRead() > 0) {
                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }

                String shareableLink = notifications.get(position).getShareableLink();
                if (shareableLink == null) {
                    shareableLink = CommonUtils.EMPTY;
                }
                if (notifications.get(position).getVideoId() != null && !notifications.get(position).getVideoId().isEmpty()) {
                    Intent intent = new Intent(m(), SkillVideos.class);
                    intent.putExtra("intent_video_id", notifications.get(position).getVideoId());
                    intent.putExtra("notificationId", notifications.get(position).getId());
                    intent.putExtra("intent_shareable_link", shareableLink);
                    a(intent);

                } else {

                    Intent intent = new Intent(m(), SkillMapJobWebView.class);
                    intent.putExtra("intent_non_push_feed", Boolean.TRUE);
                    intent.putExtra("notificationId", notifications.get(position).getId());
                    intent.putExtra("intent_notification_content_type", notifications.get(position).getContentType());
                    m().startActivityForResult(intent, RequestCodes.codeFour);
                }
            } else if (type.equalsIgnoreCase("searchScreen")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                if (m() instanceof HomeActivity) {
                }
            } else if (type.equalsIgnoreCase("skillScreen")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                if (m() instanceof HomeActivity) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("intent_view_pager_page_no", 1);
                    ((HomeActivity) m()).openFragment(new HomeTabsFragment(), bundle);
                }
            } else if (type.equalsIgnoreCase("skillCategory")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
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
                if (m() instanceof HomeActivity) {
                }
            } else if (type.equalsIgnoreCase("test")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                if (m() instanceof HomeActivity) {
                    int idTest = notifications.get(position).getTestId();
                    if (idTest != AppUtils.nullErrorCode) {
                        ((HomeActivity) m()).openTest(idTest);
                    }
                }
            } else if (type.equalsIgnoreCase("bundleQuiz")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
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
                ((HomeActivity) m()).openReportCard(notifications.get(position).getCategoryIds());
            } else if (type.equalsIgnoreCase("leaderboard")) {
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                ((HomeActivity) m()).openLeaderboard(notifications.get(position).getCategoryIds());
            } else if (type.equalsIgnoreCase("callFeedback")) {
                String walkinIdCsv = notifications.get(position).getWalkinIdCsv();
                if (notifications.get(position).getUnRead() > 0) {

                    decrementUnread(notifications.get(position).getUnRead());

                    notifications.get(position).setUnRead(0);

                    notificationStore.markNotificationRead(notifications.get(position).getId());
                }
                ((HomeActivity) m()).openCallFeedback(walkinIdCsv);
            }
            notificationAdapter.notifyDataSetChanged();
        });
        if (m() instanceof HomeActivity) {
        }
        return view;
    }

    @Override
    public void onRequestError(d.a.a.u error, String requestUrl) {

        if (O()) {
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

        refreshLayout.post(new Runnable() {

            @Override
            public void run() {

                refreshLayout.setRefreshing(false);
            }
        });

        if (O() && requestUrl.equals(ApiEndpoints.getNotificationsUrl())) {

            parseNotifications(result);
        }
    }

    /*
     * Posts the params and stores the response as the notification's detail,
     * then continues with the next pending notification.
     * */
    public void sendPostRequest(String url, final Map<String, String> params, final int notificationId) {

        if (O()) {
            n<String> s = new p(1, url,
                    new d.a.a.p.b_2<String>() {

                        @Override
                        public void a(String response) {
                            try {

                                if (!response.isEmpty()) {
                                    notificationStore.updateHomeDetail(notificationId, response);
                                }
                                fetchNextNotification();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new d.a.a.p.a_2() {

                        @Override
                        public void a(d.a.a.u error) {

                            fetchNextNotification();

                        }
                    }) {

                @Override
                public Map<String, String> o() {

                    return AppUtils.buildRequestParams(NotificationFragment.this.m(), CommonUtils.ZERO);

                }

                @Override
                protected Map<String, String> q() {

                    return params;

                }
            };

            s.b(false);
            s.a(new d.a.a.e_2(10000, 0, 1f));
            RequestQueueManager.getInstance(m().getApplicationContext()).addToRequestQueue(s);
        }
    }

    /*
     * Posts the params, stores the walk-ins of the response,
     * then continues with the next pending notification.
     * */
    private void sendPostAndStore(String url, final Map<String, String> params, final int notificationId) {

        if (O()) {
            n<String> s = new p(1, url,
                    new d.a.a.p.b_2<String>() {

                        @Override
                        public void a(String response) {
                            try {

                                if (!response.isEmpty()) {
                                    notificationStore.saveMultiWalkInDetail(notificationId, response);
                                    parseAndStoreItems(response, notificationId);
                                }
                                fetchNextNotification();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new d.a.a.p.a_2() {

                        @Override
                        public void a(d.a.a.u error) {

                            fetchNextNotification();

                        }
                    }) {

                @Override
                public Map<String, String> o() {

                    return AppUtils.buildRequestParams(NotificationFragment.this.m(), CommonUtils.ZERO);

                }

                @Override
                protected Map<String, String> q() {

                    return params;

                }
            };

            s.b(false);
            s.a(new d.a.a.e_2(10000, 0, 1f));
            RequestQueueManager.getInstance(m().getApplicationContext()).addToRequestQueue(s);
        }
    }

    @Override
    public void b0() {
        super.b0();
        d(c(R.string.com_talvabex_FragmentPac_NotificationScreen));
        b.n.a.a_2.a(m()).a(downloadReceiver, new IntentFilter("intent_download_broadcast"));
    }

    @Override
    public void showProgress(boolean progress) {
    }

    @Override
    public void onRefresh() {
        if (!O()) {
            return;
        }
        notificationAdapter.playingPosition = 999;

        Map<String, String> params = new HashMap<>();
        params.put("last_notification_id", "" + AppPreferences.getLastNotificationId(m()));
        params.put("uid", AppPreferences.getUid(m()));
        params.put("passkey", AppPreferences.getRegistrationSession(m()));

        fetchData(ApiEndpoints.getNotificationsUrl(), params);
    }


    private void parseNotifications(String result) {

        if (!O()) {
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
                    if (i == 0) {
                        int lastId = Integer.parseInt(id);
                        AppPreferences.setLastNotificationId(m(), lastId);
                    }

                    notificationType = data.optString("notif_type");
                    JSONObject payload = data.optJSONObject("message");
                    notificationDate = data.optString("delivery_time");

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
                        int contentLength = payload.optInt("contentLength", -1);
                        String contentErrorMessage = payload.optString("contentErrorMessage");
                        JSONObject contentExtraInfo = new JSONObject();
                        contentExtraInfo.put("contentLength", contentLength);
                        if (!TextUtils.isEmpty(contentErrorMessage)) {
                            contentExtraInfo.put("contentErrorMessage", contentErrorMessage);
                        }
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
                            if (category.contains(","))
                                unreadNumber = category.split(",").length;
                        } else if (notificationType.equalsIgnoreCase("content")) {
                            recordNotification(id, notificationType, content_id);
                        } else if (notificationType.equalsIgnoreCase("link")) {
                            pendingUrls.add(url);
                        } else if (notificationType.equalsIgnoreCase("infoAlert")
                                || notificationType.equalsIgnoreCase("infoAlert")
                                || notificationType.equalsIgnoreCase("appFeedback")) {
                            unreadNumber = 0;
                        } else if (notificationType.equalsIgnoreCase("leaderboard")) {
                            categoryIds = categoryId;
                        }
                        int idN = Integer.parseInt(id);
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
                Collections.reverse(pendingUrls);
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
        if (O()) {
            Map<String, String> params = new HashMap<>();
            params.put("cid", contentId);
            params.put("uid", "0");
            params.put("passkey", AppPreferences.getRegistrationSession(m()));

            sendPostRequest(ApiEndpoints.getContentDetailUrl(), params, id);
        }
    }

    /**
     * Helper method to fetch job details either for several walk-ins or for a single one
     */
    private void requestWalkinInfo(String walkins, int id) {
        if (O()) {
            try {
                String url;
                Map<String, String> jobParams;
                if (walkins.contains(",")) {
                    jobParams = new HashMap<>();
                    jobParams.put("walkinIds", walkins);
                    jobParams.put("uid", "0");
                    jobParams.put("page", "1");
                    jobParams.put("passkey", AppPreferences.getRegistrationSession(m()));

                    String qualification = AppPreferences.getUserQualification(m());

                    if (!qualification.equals(""))
                        jobParams.put("qualification", qualification);
                    try {
                        jobParams.put("app_ver", String.valueOf(m().getPackageManager().getPackageInfo(m().getApplicationContext().getPackageName(), 0).versionCode));
                    } catch (PackageManager.NameNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    url = ApiEndpoints.getMultipleWalkinsUrl();
                } else {
                    jobParams = new HashMap<>();
                    jobParams.put("id", walkins);
                    jobParams.put("uid", "0");
                    jobParams.put("passkey", AppPreferences.getRegistrationSession(m()));
                    try {
                        jobParams.put("app_ver", String.valueOf(m().getPackageManager().getPackageInfo(m().getApplicationContext().getPackageName(), 0).versionCode));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    url = ApiEndpoints.getWalkinDetailUrl();
                }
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
        try {
            String stripSlashesResponse = ResponseDecoder.decode(response);
            JSONObject jobsData = new JSONObject(stripSlashesResponse);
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
        if (O() && pendingUrls.size() > 0) {
            String url = pendingUrls.get(0);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            if (new File(m().getCacheDir().getAbsolutePath()).exists()) {
                webView.getSettings().setAppCachePath(m().getCacheDir().getAbsolutePath());
            }
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String urlString) {
                    if (pendingUrls.size() > 0)
                        pendingUrls.remove(0);
                    loadNextPendingUrl();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    if (pendingUrls.size() > 0)
                        pendingUrls.remove(0);
                    loadNextPendingUrl();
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
            if (intent != null && intent.hasExtra("intent_successfully_download_broadcast")) {
                if (O()) {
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
        NotificationData detailsNonPush = notificationStore.getPendingHomeDetail();
        NotificationData detailsPush = notificationStore.getPendingMultiWalkInDetail();
        if (detailsNonPush != null) {
            String typeNoPush = detailsNonPush.getNotificationType();
            int nonPushId = detailsNonPush.getNotificationId();
            String nonPushCid = detailsNonPush.getContentId();

            if (typeNoPush.equalsIgnoreCase("Recommendation"))
                requestWalkinInfo(nonPushCid, nonPushId);
            else if (typeNoPush.equalsIgnoreCase("content")) {
                requestContentDetail(nonPushCid, nonPushId);
            }
        } else if (detailsPush != null) {
            int id = detailsPush.getNotificationId();
            String response = detailsPush.getContentId();
            fetchNotification(id, response);
        }
    }

    private void fetchNotification(int notificationId, String response) {
        if (O()) {
            Map<String, String> nonDispatchParams = new HashMap<>();
            nonDispatchParams.put("id", response);
            nonDispatchParams.put("uid", "0");
            nonDispatchParams.put("passkey", AppPreferences
                    .getRegistrationSession(m()));
            sendPostAndStore(ApiEndpoints.getNotificationWalkinsUrl(), nonDispatchParams, notificationId);
        }
    }

    private void decrementUnread(int decrementBy) {
        unreadCount = unreadCount - decrementBy;
        if (m() instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) m();
        }
    }

    /**
     * Launches the Adaptive Question and answer screen
     */
    private void openAdaptiveQuiz(String skillCategoryIdString) {
        Intent intent = new Intent(m(), AdaptiveQuestionAnswers.class);
        int skillCategoryId = Integer.parseInt(skillCategoryIdString);
        intent.putExtra("intent_skill_category_id", skillCategoryId);
        a(intent);
    }

    /**
     * Helper method to open Personality Bundles
     */
    private void openNotificationTarget(String quizId, String bundleId) {
        if (!TextUtils.isEmpty(bundleId)) {
            Intent intent;
            String extra;
            int bundlePersonalityId = Integer.parseInt(bundleId);
            String quizCompleteStatus = quizResultStore.getPersonalityJobState(bundlePersonalityId);
            if (quizCompleteStatus.equalsIgnoreCase(QuestionAnswerPersonality.completeStatus)) {
                String bundleResultMessage = quizResultStore.getPersonalityBundleAnswer(bundlePersonalityId);
                bundleId = quizResultStore.getPersonalityImageUrl(bundlePersonalityId);
                intent = new Intent(m(), ResultScreen.class);
                intent.putExtra("intent_result_message", bundleResultMessage);
                extra = "intent_result_image_url";
            } else {
                intent = new Intent(m(), QuestionAnswerPersonality.class);
                intent.putExtra("intent_quiz_id", quizId);
                extra = "intent_quiz_bundle_id";
            }
            intent.putExtra(extra, bundleId);
            a(intent);
        }
    }

    public void loadNotificationsFromDatabase() {
        notifications.clear();
        NotificationList notificationList = notificationStore.getSavedNotifications();
        notifications = notificationList.getArrNotifications();
        unreadCount = notificationList.getTotalUnread();

        notificationAdapter.updateItems(notifications);
        if (r() != null) {
            if (r().containsKey("notificationId")) {
                int notificationId = r().getInt("notificationId", AppUtils.emptyErrorCode);
                // Scroll to the requested notification, or to the top when it is not in the list
                int scrollPosition = 0;
                for (int i = 0; i < notifications.size(); i++) {
                    if (notifications.get(i).getId() == notificationId) {
                        scrollPosition = i;
                        break;
                    }
                }
                scrollToPositionDelayed(scrollPosition);
            }
        }
        decrementUnread(0);
    }

    /**
     * Scroll to correct position in layout after refresh completes
     */
    private void scrollToPosition(int pos) {
        if (O()) {
            notificationList.smoothScrollToPosition(pos);
        }
    }

    /**
     * Scroll to the given position after a 2.5 second delay
     */
    private void scrollToPositionDelayed(final int pos) {
        Thread thr = new Thread() {
            public void run() {
                try {

                    synchronized (this) {
                        wait(2500);
                    }

                } catch (InterruptedException e) {

                } finally {
                    scrollToPosition(pos);
                }
            }
        };
        thr.start();
    }

}
