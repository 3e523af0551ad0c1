/*
 * Shows one or more web pages, such as notifications, job links, attachments or fetched content,
 * in a swipeable pager, and acts on whichever page is current. handleIntentExtras chooses one
 * source from the intent extras. Each source builds NotificationItem entries into the shared items
 * list and then calls showItems, which installs the pager adapter and a page listener. Toolbar
 * layouts route through one onClick that reads fields from the current item to share, copy,
 * report, email, reload or download. A download without storage permission opens a permission
 * screen, whose result comes back through onActivityResult or updatePermissionState to retry the
 * download click.
 */
package com.talvabex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.talvabex.R;
import com.talvabex.adapters.JobPagerAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.customviews.SkillMapWebView;
import com.talvabex.customviews.supertooltips.ToolTip;
import com.talvabex.customviews.supertooltips.ToolTipRelativeLayout;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.database.PrefetchDatabase;
import com.talvabex.error.AppError;
import com.talvabex.helpers.ApiRequester;
import com.talvabex.helpers.DownloadHelper;
import com.talvabex.model.NotificationItem;
import com.talvabex.network.ApiService;
import com.talvabex.util.AppPreferences;
import com.talvabex.util.FeedbackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import static com.talvabex.config.AppUtils.emptyErrorCode;
import static com.talvabex.config.AppUtils.nullErrorCode;
import static com.talvabex.config.CommonUtils.EMPTY;

/**
 * Implements OnClickListener so every toolbar layout bound in bindViews is handled by the single
 * onClick dispatcher, switched on view id.
 */
public class SkillMapJobWebView extends BaseActivity implements OnClickListener {

    /**
     * Pages backing the pager, where a list index equals a pager position; single-item sources
     * insert at index 0, while loadNotificationItems appends in saved order.
     */
    private ArrayList<NotificationItem> items = new ArrayList<>();
    private RelativeLayout    downloadLayout;
    private RelativeLayout    retryLayout;
    private RelativeLayout    shareLayout;
    private RelativeLayout    reportLayout;
    private RelativeLayout    sendLayout;
    private RelativeLayout    copyLayout;
    private ViewPager         viewPager;
    /**
     * Assigned only in openFromJobDetail; elsewhere it keeps the int default of 0, and it is
     * passed as the first argument of the email flow from the send button.
     */
    private int walkinId;
    private JobPagerAdapter   pagerAdapter;
    private PrefetchDatabase notificationRepo;
    private DownloadHelper    fileDownloader;
    private CallingDetailsDatabase downloadStatusDb;
    /**
     * Pending web file-chooser callback; onActivityResult hands it exactly one result and then
     * sets it to null, so it is not answered twice.
     */
    public  static ValueCallback<Uri[]> filePathCallback;
    /**
     * Becomes true once a swipe marks an unread item read, and is returned to the caller in
     * onBackPressed when the screen runs in pager mode.
     */
    private boolean viewPagerChanged = false;
    private ToolTipRelativeLayout tooltipLayout;
    private ToolTip tooltip;
    /**
     * Static, so one single-threaded scheduler is shared by every instance of this screen; it is
     * used only to delay the tooltip.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ApiRequester apiClient;
    private TextView backButton;

    /**
     * Prefix prepended to document links so they load inside an embedded viewer page rather than
     * as a raw file.
     */
    private String docViewerUrl = "http://docs.google.com/gview?embedded=true&url=";



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A permission-screen result with data retries the permission request; any other
        // successful result is treated as a file-chooser answer.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AppUtils.typeSecond && resultCode == RESULT_OK && data != null) {
              retryAfterPermission();
            }else {
                if (filePathCallback == null) return;
                // Reads the picked Uri; when there is none, an empty array is delivered instead of
                // null, so the chooser still completes.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result != null) {
                    filePathCallback.onReceiveValue(new Uri[]{result});
                } else {
                    filePathCallback.onReceiveValue(new Uri[0]);
                }
                filePathCallback = null;
            }
        }else {
             // On cancel or failure, a pending chooser receives null and is cleared; a failed
             // permission-screen result only reaches super.
             if (requestCode != AppUtils.typeSecond && filePathCallback != null) {
                 filePathCallback.onReceiveValue(null);
                 filePathCallback = null;
             }
             super.onActivityResult(requestCode, resultCode, data);
        }
    }



    @Override
    public void onBackPressed(){
        // Screens opened from a notification action or a deep link may have no screen beneath
        // them, so Back opens the home screen at its notification list.
        if(getIntent().hasExtra("intent_action_to_open_screen") || (getIntent().hasExtra("intent_for_deep"))){
            Intent intent = new Intent(SkillMapJobWebView.this, HomeActivity.class);
            intent.putExtra("intent_screen_name_to_open_from_main", "notification_screen");
            intent.putExtra("intent_action_to_open_screen", Boolean.TRUE);
            startActivity(intent);

        }else if(getIntent() != null && getIntent().hasExtra("intent_show_view_pager")){
            Intent intent = new Intent();
            intent.putExtra("intent_view_pager_page_change",viewPagerChanged);
            setResult(RESULT_OK,intent);
        }else {
            // super already finishes the activity, so the method returns here to skip the finish
            // call below.
            super.onBackPressed();
            return;
        }
        finish();
    }

    /**
     * In pager mode the id comes from the item on the current page; otherwise it comes from the
     * extra, and emptyErrorCode stands for no notification, which the report action checks.
     */
    private int getCurrentNotificationId() {
        if(getIntent() != null && getIntent().hasExtra("intent_show_view_pager")){
            int pos = viewPager.getCurrentItem();
            return items.get(pos).getId();
        }else if(getIntent() != null){
            return getIntent().getIntExtra("notificationId",AppUtils.emptyErrorCode);
        }
        return 0;
    }

    private void loadContent(){
        if(!getIntent().hasExtra("intent_sub_skill_content_id") && !getIntent().hasExtra("intent_content_id")){
            throw new AppError("Please send content id in IntentHelper.INTENT_SUB_SKILL_CONTENT_ID");
        }
        // The sub-skill id wins when both extras exist, then the content id is used, and
        // nullErrorCode applies only if neither can be read as an int.
        int contentId = getIntent().getIntExtra("intent_sub_skill_content_id",getIntent().getIntExtra("intent_content_id",AppUtils.nullErrorCode));
        Map<String,String> params = new HashMap<>();
        params.put("cid",String.valueOf(contentId));
        postRequest(session.getContentUrl(),params);
    }

    /**
     * A deep link with a URL becomes one page whose optimized and original links are both that
     * URL; without a URL the content is fetched by id instead.
     */
    private void openFromDeepLink(){
        String optimizedLink = getIntent().getStringExtra("originalUrl");
        if(!TextUtils.isEmpty(optimizedLink)) {
            NotificationItem  notificationModel= new NotificationItem(EMPTY,EMPTY,EMPTY,emptyErrorCode,EMPTY, EMPTY,EMPTY,EMPTY, optimizedLink,EMPTY,EMPTY,0, EMPTY,EMPTY,EMPTY,EMPTY,EMPTY,nullErrorCode,EMPTY, optimizedLink,EMPTY,EMPTY,EMPTY);
            items.add(0,notificationModel);
            // walkinId is only assigned in openFromJobDetail, so on this path it still holds its
            // default.
            showItems(0,walkinId);

        }else {
            loadContent();
        }
    }

   private void openFromJobDetail(){
       int walkin_id = getIntent().getIntExtra("intent_attachment_id_website",AppUtils.nullErrorCode);
       int jobId = getIntent().getIntExtra("intent_job_id",AppUtils.nullErrorCode);
       String optimizedLink = getIntent().getStringExtra("url_optimized");
       String origLink = getIntent().getStringExtra("originalUrl");
       String errorHandlingData = getIntent().getStringExtra("intent_website_error_handler_data");
       String headertitle = getIntent().getStringExtra("header_title");
       String addedShareText = getIntent().getStringExtra("intent_website_share_text");
       String contentHtml = getIntent().getStringExtra("intent_content_html");
       if (!TextUtils.isEmpty(optimizedLink) && optimizedLink.contains(".pdf") && !optimizedLink.contains(docViewerUrl)) {
           optimizedLink = docViewerUrl + optimizedLink;
       }
       NotificationItem notificationModel = new NotificationItem(EMPTY, EMPTY, String.valueOf(jobId),
               emptyErrorCode, headertitle, EMPTY, EMPTY, EMPTY, optimizedLink, EMPTY, EMPTY, 0, EMPTY, EMPTY, addedShareText, EMPTY, EMPTY, nullErrorCode, EMPTY, origLink,errorHandlingData, EMPTY,contentHtml);
       items.add(0, notificationModel);
       // Kept in the field so the send button can later pass it to the email flow.
       walkinId = walkin_id;
       showItems(0, walkin_id);
   }

   private void retryAfterPermission(){
       requestStoragePermission();
   }

    /**
     * The milestone is checked before the count is incremented, so it tests the number of earlier
     * visits; this runs on every showItems call.
     */
    private void showSwipeTutorialIfNeeded(){
        if(AppPreferences.isSwipeScreenCountMilestone(this)){
            Intent intentTutorial = new Intent(this, SwipeTutorial.class);
            startActivity(intentTutorial);
        }
        AppPreferences.incrementSwipeScreenCount(this);
    }

    /**
     * Branches are checked in this order and only the first match runs, so an intent carrying both
     * a push flag and a deep-link flag opens as a push item.
     */
    private void handleIntentExtras() {
      if(getIntent() == null) return;
      int notifId = getIntent().getIntExtra("notificationId", emptyErrorCode);
      if (getIntent().hasExtra("intent_non_push_feed")) {
          // Both notification sources need a real notification id, so a missing one fails fast
          // with AppError instead of showing an empty pager.
          if (notifId == emptyErrorCode) {
              throw new AppError("Please send Notification id in JobWebViewIntentHelper.INTENT_NON_PUSH_FEED key");
          }
          loadNotificationItems(notifId);
      } else if (getIntent().hasExtra("intent_via_push_notification")) {
          if(notifId == emptyErrorCode){
              throw new AppError("Please send Notification id in JobWebViewIntentHelper.INTENT_NON_PUSH_FEED key");
          }
          addPushNotificationItem(notifId);
      } else if(getIntent().hasExtra("intent_deep_linking") || getIntent().hasExtra("intent_deferred_deep_linking")){
          openFromDeepLink();
      }else if(getIntent().hasExtra("intent_job_detail_open_website") || getIntent().hasExtra("intent_job_detail_attachment") || getIntent().hasExtra("intent_job_detail_description_link_clicked")){
             openFromJobDetail();

      } else if(getIntent().hasExtra("intent_open_content")){
              loadContent();
          }
          // Runs after whichever branch was taken, even when no branch matched, but it only acts
          // under the conditions checked in markScreenOpened.
          markScreenOpened(notifId);
      }

    private void bindViews(){
        backButton = (TextView) findViewById(R.id.backBtn);
        downloadLayout = (RelativeLayout) findViewById(R.id.rlDwn);
        retryLayout = (RelativeLayout) findViewById(R.id.rlRetry);
        shareLayout = (RelativeLayout) findViewById(R.id.rlShare);
        reportLayout = (RelativeLayout) findViewById(R.id.rlReport);
        sendLayout = (RelativeLayout) findViewById(R.id.rlSend);
        copyLayout = (RelativeLayout) findViewById(R.id.rlCopyClip);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tooltipLayout = (ToolTipRelativeLayout) findViewById(R.id.webview_tooltipRelativeLayout);


        // Every listener is this activity, so adding a new button means adding its id to the
        // switch in onClick.
        backButton.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        sendLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
    }


    /**
     * Five seconds after creation, the tooltip is posted to the UI thread and anchored to the send
     * button, but only if that button is visible at that moment; loadNotificationItems hides it,
     * so notification feeds never show the tooltip.
     */
    private void scheduleTooltip() {
        final Runnable ttRunnable = new Runnable() {
            @Override
            public void run() {
                // This catch only covers posting the runnable; an exception inside the UI-thread
                // runnable is not caught here.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sendLayout.getVisibility() == View.VISIBLE) {
                                tooltipLayout.showToolTipForView(tooltip, findViewById(R.id.rlSend));
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        scheduler.schedule(ttRunnable, 5, TimeUnit.SECONDS);
    }


    /**
     * Validates the address in two steps, non-empty and then isValidEmail. Only on success does it
     * store the address, so showMailAttachmentsDialog offers it next time, before sending the link
     * and closing; an error leaves the dialog open with the field error shown.
     */
    private void showEmailDialog(final int jobId,final int walkinId){
        final Dialog dialog = new Dialog(SkillMapJobWebView.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.change_user_entered_email);
        final Button cancelBtn = (Button) dialog.findViewById(R.id.btnCancel);
        Button sendBtn = (Button) dialog.findViewById(R.id.btnSend);
        final EditText emailInput = (EditText) dialog.findViewById(R.id.txtMail);
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString();
                if (!email.isEmpty()) {
                     if(isValidEmail(email)){
                         AppPreferences.setUserEnteredEmail(SkillMapJobWebView.this,email);
                         FeedbackHelper feedbackHelper = new FeedbackHelper(SkillMapJobWebView.this);
                         feedbackHelper.sendEmailLink(jobId,walkinId);
                         dialog.dismiss();
                     }else {
                         emailInput.setError("Please Enter valid mail");
                     }
                } else {
                    emailInput.setError("Please Enter Something");
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Offers to send to the stored address. The address last typed in showEmailDialog takes
     * precedence over the account email, Yes sends right away, and the negative button opens
     * showEmailDialog to enter another address.
     */
    private void showMailAttachmentsDialog(final Integer jobid, final int walkinId) {
        final FeedbackHelper feedbackHelper = new FeedbackHelper(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String  email = AppPreferences.getUserEnteredEmail(this);
        if(email.isEmpty()){
            email = AppPreferences.getEmail(this);
        }
        builder.setMessage(String.format(getResources().getString(R.string.mailAttachments), email))
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        feedbackHelper.sendEmailLink(jobid,walkinId);
                    }
                })
                .setNegativeButton("Send to another mail" , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        showEmailDialog(jobid,walkinId);
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Builds a single page from already-resolved fields, inserts it at index 0 and shows it with
     * nullErrorCode as the walk-in id; it is shared by the push and fetched-content paths.
     */
    private void addNotificationItem(String addedShareText, int notifId, String optimizedLink, String shareableLink, String notificationType, String origloc, String errorHandleData, String contentHtml){
        NotificationItem notificationModel = new NotificationItem(addedShareText, EMPTY, EMPTY, notifId, EMPTY, EMPTY, EMPTY, EMPTY, optimizedLink, EMPTY, EMPTY, 0, EMPTY, EMPTY, shareableLink, EMPTY, EMPTY, nullErrorCode, notificationType, origloc, errorHandleData, EMPTY,contentHtml);
        items.add(0, notificationModel);
        showItems(0,nullErrorCode);
    }

    /**
     * Posts the report parameters. A toast appears only when the response type is "ok", ignoring
     * case; a response missing type or message is only logged, and failures are ignored.
     */
    private void submitFormData(Map<String,String> params){
        ApiService service = new ApiService(this, new ApiService.ApiServiceCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String type = jsonObject.getString("type");
                        String message = jsonObject.getString("message");
                        if(type.equalsIgnoreCase("ok")){
                            Toast.makeText(SkillMapJobWebView.this,message,Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {

            }
        });
        service.postRequest(session.getAddReportUrl(),params);
    }

    private void showItems(int page,int walkin_id){
        // A new adapter replaces any earlier one, so the pager always reflects the current
        // contents of items.
        pagerAdapter = new JobPagerAdapter(getSupportFragmentManager(),this,items,walkin_id,this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(page);
        // Initial share visibility follows the shareable link of the opening page, while swipes
        // later decide it from the optimized link.
        shareLayout.setVisibility(items.get(page).getShareableLink().isEmpty()?View.GONE:View.VISIBLE);
        hideDownloadIfNotDocument(items.get(page).getLinkOptimized());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int pos) {
                // Only unread items are marked read locally, and only that case sets the flag
                // returned on Back.
                if(items.get(pos).getUnRead() > 0){
                    notificationRepo.markNotificationRead(items.get(pos).getId());
                    viewPagerChanged = true;
                }

                //MARK IS READ
                int itemId = items.get(pos).getId();
                JSONObject requestData = new JSONObject();
                try {
                    requestData.put("id",itemId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The clicked action is queued for every selected page, whether or not it was
                // unread.
                apiClient.queueTimestampedAction(session.getNotificationClickedUrl(),requestData,false);


                // This branch only ever shows the share button; selecting a page without a link
                // leaves it as it was.
                if( !items.get(pos).getLinkOptimized().isEmpty()){
                   shareLayout.setVisibility(View.VISIBLE);
                }
                //SHARE CONTENT
                AppUtils.setShareData(items.get(pos).getMessage(),EMPTY,"http://links.example/l?l="+items.get(pos).getLinkOptimized(),SkillMapJobWebView.this);

                //HIDE D/L BTN
                hideDownloadIfNotDocument(items.get(pos).getLinkOptimized());
            }

            @Override public void onPageScrollStateChanged(int state) {}

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        showSwipeTutorialIfNeeded();
    }


    /**
     * params arrive from onClick with a report type and id, or empty when neither id is usable.
     * User id, text, session key and app version are added on send; the version is simply missing
     * if the package lookup fails. An empty report keeps the dialog open with an error.
     */
    private void showReportDialog(final Map<String, String> params) {
        final Dialog dialog = new Dialog(SkillMapJobWebView.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.report_dialog);
        final Button cancelBtn = (Button) dialog.findViewById(R.id.btnCancel);
        Button sendBtn = (Button) dialog.findViewById(R.id.btnSend);
        final EditText reportText = (EditText) dialog.findViewById(R.id.txtReportHere);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!reportText.getText().toString().isEmpty()) {
                    params.put("uid", AppPreferences.getUid(SkillMapJobWebView.this));
                    params.put("response_text", reportText.getText().toString());
                    params.put("passkey", AppPreferences.getRegistrationSession(SkillMapJobWebView.this));
                    try {
                        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                        params.put("app_ver",String.valueOf(info.versionCode));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    submitFormData(params);
                    dialog.dismiss();
                } else {
                    reportText.setError("Please Enter Something");
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void shareText(String url, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        sendIntent.setType("text/plain");
        // The send intent is started directly, without a chooser.
        startActivity(sendIntent);
    }

    private void copyToClipboard(String url){
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", url);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(SkillMapJobWebView.this,"Link Copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * The button stays visible only for a listed document or image link that has not yet reached
     * download status 1. An empty URL leaves visibility unchanged. The extension is the text after
     * the last dot, or the whole URL if it has no dot, and only the listed all-lowercase or
     * all-uppercase forms count, so "a.Pdf" hides the button.
     */
    private void hideDownloadIfNotDocument(String url){
        if(!TextUtils.isEmpty(url)){
            String extension = url.substring(url.lastIndexOf(".")+1);
            if(extension.equals("pdf") || extension.equals("PDF") || extension.equals("doc") || extension.equals("docx") || extension.equals("DOC") || extension.equals("DOCX") || extension.equals("png") || extension.equals("PNG") || extension.equals("jpg") || extension.equals("JPG") || extension.equals("jpeg") || extension.equals("JPEG")){
                String downloadUrl = url;
                if(url.contains("&url=")){
                    downloadUrl = downloadUrl.split("&url=")[1];
                }
                if(!downloadUrl.startsWith("http://") && !downloadUrl.startsWith("https://"))
                    downloadUrl = "http://" + downloadUrl;

                if(downloadStatusDb.getFileDownloadStatus(downloadUrl) != 1){
                    downloadLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
            downloadLayout.setVisibility(View.GONE);
        }
    }

    private void downloadFile(String path){
        if(hasStoragePermission()){
            // mkdirs does nothing harmful when the folder already exists, and its result is not
            // checked before the download starts.
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyJobs" + "/JobsData";
            File file = new File(dirPath);
            file.mkdirs();
            fileDownloader.startDownload(this,path,dirPath,0,false);
        }else {
            // Without permission the permission screen opens with request code typeSecond, and
            // onActivityResult routes its result back.
            requestRuntimePermission(AppUtils.typeSecond);
        }
    }

    /**
     * With a content type, every saved item of that type is shown in saved order, opening at the
     * requested id. For example, saved A(type x, id 5), B(type y), C(type x, id 9), with type x
     * and id 9, give items [A, C] and page 1. Without a type, only the item with that id is shown.
     * If no item matches, nothing is shown.
     */
    private void loadNotificationItems(int notifId){
        int    page                  = 0;
        // Hidden in feed mode, which also stops the delayed tooltip from appearing.
        sendLayout.setVisibility(View.GONE);
        String notificationType = null;
        ArrayList<NotificationItem> savedNotifications = notificationRepo.getSavedNotifications().getArrNotifications();
        if(getIntent().hasExtra("intent_notification_content_type")) {
             notificationType = getIntent().getStringExtra("intent_notification_content_type");
        }
        int count = 0;
        for(NotificationItem item : savedNotifications){
            if(!TextUtils.isEmpty(item.getContentType()) && item.getContentType().equals(notificationType)){
                items.add(item);
                if (item.getId() == notifId) {
                    page = count;
                }
                count++;
            }else if(TextUtils.isEmpty(notificationType)){
                if(item.getId() == notifId){
                    items.add(item);
                    break;
                }
            }
        }
        if(items.isEmpty()) return;
        showItems(page,AppUtils.nullErrorCode);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and helpers must exist before handleIntentExtras, because every source ends in
        // showItems, which uses the pager, the databases and the toolbar layouts; the tooltip is
        // built before it is scheduled for the same reason.
        setContentView(R.layout.walkin_web_view);
        apiClient = new ApiRequester(this);
        notificationRepo = new PrefetchDatabase(SkillMapJobWebView.this);
        fileDownloader = new DownloadHelper(this);
        downloadStatusDb=  new CallingDetailsDatabase(SkillMapJobWebView.this);
        bindViews();
        tooltip = new ToolTip();
        tooltip.withText("Difficult to read ? \n Get link on email.");
        tooltip.withColor(Color.parseColor("#009688"));
        tooltip.withTextColor(Color.parseColor("#FFFFFF"));
        tooltip.withShadow();
        scheduleTooltip();
        handleIntentExtras();
    }

    @Override
    protected void onDestroy() {
        // View statistics are sent only for screens opened with an attachment id.
        if(getIntent().hasExtra("attachmentId")) {
            pagerAdapter.sendViewStats();
        }
        // Unregisters the download receiver registered in onResume.
        if(fileDownloader != null && fileDownloader.downloadReceiver != null) {
                unregisterReceiver(fileDownloader.downloadReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
       // Listens for the download manager's completion broadcast while the screen is shown. On
       // Android 13 and later, registration must state whether other apps may send to the
       // receiver, and here it is exported.
       if(fileDownloader != null && fileDownloader.downloadReceiver != null ) {
            IntentFilter filter = new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
                registerReceiver(fileDownloader.downloadReceiver, filter, Context.RECEIVER_EXPORTED);
            else
                registerReceiver(fileDownloader.downloadReceiver, filter);
       }

    }

    private boolean isValidEmail(String email) {
        String expression = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * Reads the push payload from extras, applies the same document-viewer wrapping as the
     * job-detail path, and hands the result to addNotificationItem.
     */
    private void addPushNotificationItem(int notifId){
        String optimizedLink = getIntent().getStringExtra("url_optimized");
        String  origloc= getIntent().getStringExtra("originalUrl");
        String errorHandleData = getIntent().getStringExtra("intent_website_error_handler_data");
        String notificationType = getIntent().getStringExtra("intent_notification_content_type");
        String addedShareText = getIntent().getStringExtra("intent_website_share_text");
        String shareableLink = getIntent().getStringExtra("intent_shareable_link");
        String contentHtml = getIntent().getStringExtra("intent_content_html");
        if(!TextUtils.isEmpty(optimizedLink) && optimizedLink.contains(".pdf") && !optimizedLink.contains(docViewerUrl)) {
            optimizedLink = docViewerUrl + optimizedLink;
        }
        addNotificationItem(addedShareText, notifId, optimizedLink, shareableLink, notificationType, origloc, errorHandleData,contentHtml);
    }

    @Override
    public void updatePermissionState(boolean granted, int reqId) {
        if(granted) {
            // After a grant for request id 2, the download click is replayed. It is posted so it
            // runs after this callback returns, and it then passes the permission check in
            // downloadFile. Denials and other ids are ignored.
            if (reqId == 2) {
                downloadLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadLayout.performClick();
                    }
                });

            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int currentPage = viewPager.getCurrentItem();
        // The pager can sit at index 0 with an empty list, so item fields are read only when the
        // index exists; otherwise only Back and the network retry act.
        boolean hasItem = currentPage < items.size();
        if(!hasItem && id != R.id.backBtn && id != R.id.llNetworkIssueText) return;
        String normalLink  = hasItem ? items.get(currentPage).getLinkNormal() : null;
        String link = hasItem ? items.get(currentPage).getLinkOptimized() : null;
        String shareableLink = hasItem ? items.get(currentPage).getShareableLink() : null;
        String webviewShareData = hasItem ? items.get(currentPage).getMessage() : null;
        String walkinIdCsv = hasItem ? items.get(currentPage).getWalkinIdCsv() : null;
        // For downloads and copying, the normal link takes precedence over the optimized one.
        if(!TextUtils.isEmpty(normalLink)){
            link = normalLink;
        }
        switch (id){
            case R.id.llNetworkIssueText :
                handleIntentExtras();
                break;
            case R.id.backBtn:
                if(getIntent().hasExtra("intent_action_to_open_screen") || (getIntent().hasExtra("intent_for_deep"))){
                    Intent intent = new Intent(SkillMapJobWebView.this, HomeActivity.class);
                    intent.putExtra("intent_screen_name_to_open_from_main", "notification_screen");
                    intent.putExtra("intent_action_to_open_screen", Boolean.TRUE);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.rlShare:
                shareText(shareableLink,webviewShareData);
                break;
            case R.id.rlReport:
                Map<String,String> params = new HashMap<>();
                int notifId = getCurrentNotificationId();
                // A real notification id gives a notification report. Otherwise the walk-in value
                // is parsed as one integer and used if it is not nullErrorCode, and if neither
                // applies the dialog gets empty params.
                if(notifId != AppUtils.emptyErrorCode){
                    params.put("report_type","notification");
                    params.put("notification_id",String.valueOf(notifId));
                }else if(!TextUtils.isEmpty(walkinIdCsv) && Integer.parseInt(walkinIdCsv) != AppUtils.nullErrorCode){
                    params.put("report_type","attachment");
                    params.put("walkin_id",String.valueOf(Integer.parseInt(walkinIdCsv)));
                }
                showReportDialog(params);
                break;
            case R.id.rlDwn:
                try {
                if (TextUtils.isEmpty(link)) {
                    Toast.makeText(this, "This file can't download", Toast.LENGTH_SHORT).show();
                    return;
                }
                String downloadUrl = link;
                if(link.contains("&url=")){
                    downloadUrl = downloadUrl.split("&url=")[1];
                }
                if(!downloadUrl.startsWith("http://") && !downloadUrl.startsWith("https://"))
                    downloadUrl = "http://" + downloadUrl;
                downloadFile(downloadUrl);
            } catch(Exception ex){
                ex.printStackTrace();
            }
                break;
            case R.id.rlRetry:
                // The page's web view is found by a tag built from the page index, so page 2 looks
                // for "WebView2"; nothing happens if it is not found.
                SkillMapWebView webView = (SkillMapWebView) viewPager.findViewWithTag("WebView" + currentPage);
                if(webView != null){
                    webView.reload();
                }
                break;
            case R.id.rlSend:
                if(!TextUtils.isEmpty(walkinIdCsv)){
                    // Passes the walkinId field first and the parsed walk-in value of the current
                    // item second.
                    showMailAttachmentsDialog(walkinId, Integer.parseInt(walkinIdCsv));
                }
               break;
            case R.id.rlCopyClip:
                // Copying prefers the shareable link, then the normal link chosen above.
                if(!TextUtils.isEmpty(shareableLink)){
                    normalLink = shareableLink;
                }
                copyToClipboard(normalLink);
                break;
        }
    }

    /**
     * The request id is both the extra read by the permission screen and the request code, so
     * onActivityResult can tell this result from a file chooser's.
     */
    private void requestRuntimePermission(int requestId) {
        Intent permissionIntent = new Intent(this, PermissionHelperScreen.class);
        permissionIntent.putExtra("intent_run_time_permission_id", requestId);
        startActivityForResult(permissionIntent, requestId);
    }


    private void markScreenOpened(int notifid){
        // Sent only when opened through an action intent with a real notification id, using the
        // same clicked endpoint as a page swipe.
        if(getIntent().hasExtra("intent_action_to_open_screen") && notifid != AppUtils.emptyErrorCode){
            JSONObject markOpenJson = new JSONObject();
            try {
                markOpenJson.put("id",notifid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            apiClient.queueTimestampedAction(session.getNotificationClickedUrl(),markOpenJson,false);

        }
    }

    /**
     * optString returns an empty string for missing keys, so the built page has no null fields;
     * the id is emptyErrorCode, so reports from such a page fall back to the walk-in branch.
     * Malformed JSON is only logged, and nothing is shown.
     */
    @Override
    public void onDataLoaded(String response, String url) {
        try {
            JSONObject object = new JSONObject(response);
            String pushFeedUrl = object.optString("urlOptimized");
            String shareableLink = object.optString("shareableLink");
            String shareText = object.optString("message");
            String shareType = object.optString("contentType");
            String originalLink = object.optString("linkOriginal");
            String errorHandleData = object.optString("websiteHandlingData");
            String contentHtml = object.optString("contentHtml");

            addNotificationItem(shareText,emptyErrorCode,pushFeedUrl,shareableLink,shareType,originalLink,errorHandleData,contentHtml);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(VolleyError request, String errorMessage) {

    }


   @Override
   public void showProgress(boolean visibility) {

   }

    /**
     * Moves the pager to the given index; when the page changes, the listener from showItems
     * updates read state and the toolbar as it does for a swipe.
     */
    public void setCurrentPage(int page){
        viewPager.setCurrentItem(page);
    }
}
