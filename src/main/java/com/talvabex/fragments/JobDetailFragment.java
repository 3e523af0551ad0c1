/*
 * Shows one job's full details and lets the user act on it: apply, call, email, open the employer
 * site, share, copy a link or mail the attachments. onCreateView reads the job id from the
 * fragment arguments, binds every view and starts a JobDetailFetcher with this fragment as its
 * listener; onJobLoaded then fills or hides each section and calls updateApplyButton.
 * updateApplyButton picks the main button's label and click behaviour from the action type stored
 * locally for this job. A click records the next action in InterestedActionsDb, reports it through
 * InterestSubmitter, and redraws the button through refreshAfterAction. Fields such as
 * contactPhone, employerWebsite, attachmentId, campaignId and isPastJob are written by onJobLoaded
 * and read by later click handlers, so those handlers see their defaults until a job has loaded.
 * onRequestSuccess routes each network reply by its request URL, and several reply paths go on to
 * start the next step of the share flow.
 */
package com.talvabex.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvabex.R;
import com.talvabex.activities.AdaptiveQuestionAnswers;
import com.talvabex.activities.DeferredStartScreen;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.JobDetailReport;
import com.talvabex.activities.SkillMapJobWebView;
import com.talvabex.base.BaseActivity;
import com.talvabex.adapters.AmazonProductAdapter;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.config.PrefKeys;
import com.talvabex.customviews.MessageBanner;
import com.talvabex.data.FormState;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.database.InterestedActionsDb;
import com.talvabex.database.test.CampaignTestTable;
import com.talvabex.fragments2.NetworkFragment;
import com.talvabex.helpers.ApiRequester;
import com.talvabex.helpers.DeepScrollView;
import com.talvabex.helpers.DownloadHelper;
import com.talvabex.helpers.FontAwesomeWithAutoResize;
import com.talvabex.model.AmazonProduct;
import com.talvabex.model.JobDetail;
import com.talvabex.model.MenuSection;
import com.talvabex.model.SelectableItem;
import com.talvabex.model.WalkInRecord;
import com.talvabex.network.ApiUrls;
import com.talvabex.network.InterestSubmitter;
import com.talvabex.network.JobDetailFetcher;
import com.talvabex.util.AnalyticsDimensions;
import com.talvabex.util.AppHelper;
import com.talvabex.util.AppPreferences;
import com.talvabex.util.ConnectivityChecker;
import com.talvabex.util.FeedbackHelper;
import com.talvabex.widget.TagCloudLinkView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for most of its own views, with onClick choosing the branch by view
 * identity. It also receives the detail load through the JobDetailListener callbacks
 * onLoadStarted, onJobLoaded and onError, and receives other replies through onRequestSuccess and
 * onRequestError keyed by request URL.
 */
public class JobDetailFragment extends NetworkFragment implements View.OnClickListener, JobDetailFetcher.JobDetailListener {
    /**
     * Configured and pointed at employerWebsite at the end of updateApplyButton, with JavaScript,
     * DOM storage and file access turned on; its error and page-finished callbacks are empty, so
     * nothing reacts to the load.
     */
    private WebView cacheWebView;
    /**
     * Holds either one employer number or several joined by CommonUtils.COMMA. It is seeded with
     * "0" in onCreateView and replaced only when the loaded job has a phone; the CALL_NOW handler
     * skips dialling when the value is empty or equals CommonUtils.ZERO.
     */
    private String contactPhone;
    private ConnectivityChecker networkChecker;
    /**
     * Per-job local record keyed by jobIdNumber. updateApplyButton reads the action type and send
     * type from it, and the button's click handler writes the next action type back.
     */
    private InterestedActionsDb jobStatusStore;
    /**
     * Used for two separate jobs: call records (insertCallRecord, getCallHistoryForWalkIn) and
     * downloaded-file records keyed by URL (insertFileRecord, getFileDownloadStatus,
     * getFileLocalPath).
     */
    private CallingDetailsDatabase callLogStore;
    /**
     * Queried with campaignId. A getTestInfo result of 1 suppresses the quiz prompt and the
     * channel dialog; any other value shows them.
     */
    private CampaignTestTable quizStore;
    /**
     * Sends each action the user takes to the server with sendInterestRequest, alongside the local
     * write to jobStatusStore.
     */
    private InterestSubmitter actionTracker;
    private Button interestedButton;
    /**
     * String id taken from the argument "Id", falling back to "job_id". It is sent in request
     * bodies, intent extras and formatted share and copy links.
     */
    public String jobId;
    /**
     * Integer form of jobId, used as the key for every local store lookup. jobId must hold a
     * decimal integer, because onCreateView parses it with Integer.parseInt.
     */
    public int jobIdNumber;

    private TextView vacancyText;
    private TextView interviewAddressText;
    private TextView jobDescText;
    private TextView industryText;
    private TextView roleText;
    private TextView functionalAreaText;
    private TextView monthText;
    private TextView dateText;
    private TextView jobTitleText;
    private TextView candidateProfileText;
    private TextView empAboutText;
    private TextView experienceText;
    private TextView interviewTimeText;
    private TextView salaryText;
    private TextView qualificationText;
    private TextView cityText;
    private TextView experienceLabel;
    private TextView vacanciesLabel;
    private TextView locationText;
    private TextView interviewAddText;
    private TextView industryLabel;
    private TextView roleLabel;
    private TextView functionalLabel;
    private TextView roleCategoryLabel;
    private TextView mapText;
    private TextView salaryDiscText;
    private TextView headerText;
    private TextView companyNameText;
    private TextView walkInMessageText;
    private TextView networkIssueText;
    private TextView refreshText;
    private TextView candidateDescText;
    private TextView relatedSkillsText;
    private TextView relatedSkillsInfoText;
    private TextView hideCompanyText;
    private TextView roleCategoryText;
    private TextView keySkillsText;
    private TextView similarJobText;
    private TextView companyProfileText;
    private TextView empAboutLabel;
    private TextView empEmailLabel;
    private TextView keySkillsLabel;
    private TextView empWebsiteLinkText;
    private TextView interestedImageText;
    private TextView attendedImageText;
    private FontAwesomeWithAutoResize openingDetailsMoreIcon;
    private TextView copyText;
    private TextView whatsappText;
    private TextView empWebsiteText;
    private TextView facebookText;
    private TextView attachmentsText;
    private TextView messageIconText;
    private TextView attachmentMoreText;
    private TextView empContactPersonText;
    private TextView empPhoneText;
    private TextView interviewDateText;
    private TextView openingDiscText;
    private TextView attachmentMailText;
    private TextView empEmailText;
    private TextView empContactPersonLabel;
    private TextView companyProfileLabel;
    private TextView shareFriendsText;
    private TextView companyTitleText;
    private FirebaseRemoteConfig remoteConfig;
    private MessageBanner messageHelper;
    private DeepScrollView detailScrollView;
    private LinearLayout attachmentsLayout;
    private LinearLayout companyDetailsLayout;
    private LinearLayout interviewAddressSection;
    private LinearLayout startTimeLayout;
    private LinearLayout empWebsiteLayout;
    private LinearLayout networkIssueLayout;
    private LinearLayout refreshLayout;
    private LinearLayout companyProfileLayout;
    private LinearLayout hrDetailLayout;
    private LinearLayout dateLayout;
    private LinearLayout openingDetailsLayout;
    private LinearLayout relatedSkillsLayout;
    private RelativeLayout locationLayout;
    private RelativeLayout salaryLayout;
    private RelativeLayout qualificationLayout;
    private LinearLayout industryLayout;
    private LinearLayout roleLayout;
    private LinearLayout functionalLayout;
    private LinearLayout roleCategoryLayout;
    private LinearLayout empDetailsLayout;
    private LinearLayout companyDetailsSection;
    private TagCloudLinkView relatedSkillsTagCloud;
    /**
     * Set from the loaded job's getEmp_website. It serves three purposes: a candidate document to
     * download, the page cacheWebView loads, and the target of the VIEW_WEBSITE action; the empty
     * default makes openJobWebsite do nothing before load.
     */
    private String employerWebsite = CommonUtils.EMPTY;
    /**
     * First id among the job's attachments, or null when none have been parsed. Passed to the
     * website screens when present and unboxed by the attachment-mail handlers.
     */
    private Integer attachmentId;
    /**
     * Created in onCreate. Its downloadReceiver is registered after a download starts and
     * unregistered in onDestroy.
     */
    private DownloadHelper downloadHelper;
    /**
     * Set only after registerDownloadReceiver actually registers, so onDestroy unregisters just
     * the receiver that was registered and never one that was not.
     */
    private boolean downloadReceiverRegistered = false;
    /**
     * The single PhoneStateListener currently subscribed to call-state changes. showPhoneChooser
     * unsubscribes the previous one before storing a new one, and onDestroy unsubscribes it.
     */
    private PhoneStateListener callStateListener;
    /**
     * Computed in onJobLoaded from the start date. When true, the REMOVE_ALERT state shows
     * "attended" and a click records COMPLETED_JOB instead of toggling the alert.
     */
    private boolean isPastJob;
    /**
     * Loaded job title, used in the share texts of openJobShareLink and shareToWhatsApp.
     */
    private String jobTitle;
    /**
     * Contact person's name from the loaded job, used in the greeting of buildEmailBody; it stays
     * empty when the job has no contact person.
     */
    private String recruiterName = CommonUtils.EMPTY;

    /**
     * Horizontal list filled from the product reply handled in onRequestSuccess.
     */
    private RecyclerView similarJobsRecycler;
    /**
     * Backing list shared with productAdapter. onRequestSuccess appends to it, so the adapter must
     * be notified after each change.
     */
    private List<AmazonProduct> products;
    private RecyclerView.Adapter productAdapter;
    /**
     * Product section container, made visible only after the product reply has been parsed without
     * a JSON error.
     */
    LinearLayout adLayout;
    /**
     * Copied from the job when it has an interview address; only when true does the address row
     * get a click listener that offers map directions.
     */
    private boolean mapEnabled = false;
    /**
     * From the "firstLogin" argument. When true, navigateToHome leaves HomeActivity's visibility
     * and page fields untouched.
     */
    private boolean isFirstLogin = false;
    /**
     * Created in onCreateView and used once there, to queue the job-detail-clicked request.
     */
    private ApiRequester apiRequester;
    /**
     * Replaced by a new dialog on every showProgressDialog call, so hideProgress can only dismiss
     * the most recent one.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout interviewAddressLayout;
    private RelativeLayout interviewAddMoreLayout;
    private RelativeLayout expImageLayout;
    private RelativeLayout similarJobLayout;
    private RelativeLayout companyTitleLayout;
    private RelativeLayout attachmentLayout;
    private RelativeLayout desiredProfileLayout;
    private RelativeLayout vacanciesLayout;
    private RelativeLayout experienceLayout;
    private RelativeLayout messageLayout;
    private FontAwesomeWithAutoResize interviewAddMoreIcon;
    /**
     * Inflated once in onCreateView and returned as this fragment's view; every findViewById below
     * searches it.
     */
    private View rootView;

    /**
     * Share texts for the report screen. Each stays empty unless the loaded job supplies a
     * non-empty value, and all four are forwarded as extras to JobDetailReport.
     */
    private String shareWhatsAppMsg = CommonUtils.EMPTY;
    private String shareFacebookMsg = CommonUtils.EMPTY;
    private String shareClickToCallMsg = CommonUtils.EMPTY;
    private String shareAsMsg = CommonUtils.EMPTY;
    private FontAwesomeWithAutoResize companyMoreIcon;
    /**
     * Campaign used for the quiz status lookups. It holds AppUtils.nullErrorCode until onJobLoaded
     * sets it from the job.
     */
    private int campaignId = AppUtils.nullErrorCode;

    /**
     * Empty public constructor, as the framework needs for recreating fragments; all input arrives
     * through getArguments.
     */
    public JobDetailFragment() {
    }

    /**
     * Returns the string job id, which the unregistered path hands to DeferredStartScreen so it
     * can come back to this job.
     */
    public String getSelectedWalkInId() {
        return jobId;
    }

    /**
     * Builds the screen and starts every first-time task, in order: stores and helpers, the id
     * lookup, view binding, fonts, the detail load, the click-tracking request, the contact sync
     * or open counter, the reminder counter and the toolbar listener. The detail arrives later
     * through the listener callbacks, so nothing here can read loaded job fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.walkinlistdetail, container, false);
        // Must run before any store use; updateApplyButton and the click handlers dereference
        // these stores without null checks.
        initStores();
        messageHelper = new MessageBanner(getActivity());
        networkChecker = new ConnectivityChecker(getActivity());
        apiRequester = new ApiRequester(getActivity());

        // Looks for the id under "Id" first and falls back to "job_id" when that is empty.
        // Example: arguments holding only "job_id" = "345" give jobId "345".
        if (getArguments() != null) {
            jobId = getArguments().getString("Id");
            if (TextUtils.isEmpty(jobId)) {
                jobId = getArguments().getString("job_id");
            }
        }
        // With no id the fragment asks to be removed from the back stack. popBackStack only
        // enqueues the pop, so the rest of this method still runs.
        if (TextUtils.isEmpty(jobId) && getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
        if (getArguments() != null) {
            jobId = getArguments().getString("Id");
            if (TextUtils.isEmpty(jobId)) {
                jobId = getArguments().getString("job_id");
            }
        }
        // Parsed once here; every later store call uses this number rather than reparsing jobId.
        jobIdNumber = Integer.parseInt(jobId);
        actionTracker = new InterestSubmitter(getActivity());
        // A static flag on HomeActivity, set to true exactly when the arguments carry the
        // notification or deep-link key; it is set to false on every other open.
        HomeActivity.pendingLocationLoad = getArguments() != null && getArguments().containsKey("intent_action_from_notification_or_deep_linking");
        // Defaults to false when the key is absent.
        isFirstLogin = getArguments().getBoolean("firstLogin", false);

        //Amazon ads
        adLayout = rootView.findViewById(R.id.amazon_ad_layout);
        // The product list and its adapter share the same list instance, so later appends show up
        // after notifyDataSetChanged.
        similarJobsRecycler = rootView.findViewById(R.id.joblisting_amazon_recyclerview);
        products = new ArrayList<>();
        productAdapter = new AmazonProductAdapter(products, getActivity());
        // The true argument reverses the layout, so the first product is placed at the end side of
        // the horizontal row.
        similarJobsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        similarJobsRecycler.setAdapter(productAdapter);

        detailScrollView = (DeepScrollView) rootView.findViewById(R.id.detail_scroll);
        networkIssueText = (TextView) rootView.findViewById(R.id.networkIssueText);
        refreshText = (TextView) rootView.findViewById(R.id.txtRefresh);
        walkInMessageText = (TextView) rootView.findViewById(R.id.walkInMessage);
        copyText = (TextView) rootView.findViewById(R.id.txt_copy);
        relatedSkillsText = (TextView) rootView.findViewById(R.id.mTxtRelatedSkills);
        relatedSkillsInfoText = (TextView) rootView.findViewById(R.id.mTxtRelatedSkillsInfo);

        // This WebView never becomes the visible content here; updateApplyButton uses it to load
        // the employer site.
        cacheWebView = rootView.findViewById(R.id.webViewForCache);
        relatedSkillsTagCloud = (TagCloudLinkView) rootView.findViewById(R.id.tagsLayoutRelatedSkills);

        // Each view registered with "this" ends up in onClick, which tells the views apart by
        // identity.
        copyText.setOnClickListener(this);
        boolean isHomeActivity = (getActivity() instanceof HomeActivity);
        attendedImageText = (TextView) rootView.findViewById(R.id.detailAttendedImg);
        interestedImageText = (TextView) rootView.findViewById(R.id.detailInterestedImg);
        expImageLayout = (RelativeLayout) rootView.findViewById(R.id.rlExpImg);
        messageIconText = (TextView) rootView.findViewById(R.id.txtMessageIcon);
        interviewAddressLayout = (RelativeLayout) rootView.findViewById(R.id.interview_address_section);
        interviewAddMoreLayout = (RelativeLayout) rootView.findViewById(R.id.rlInterviewDetailAddMore);
        similarJobLayout = (RelativeLayout) rootView.findViewById(R.id.mRlSimilarJob);
        candidateDescText = (TextView) rootView.findViewById(R.id.txt_candidate_desc_detail);
        attachmentMoreText = (TextView) rootView.findViewById(R.id.attachment_more);
        attachmentMailText = (TextView) rootView.findViewById(R.id.attachment_mail);
        similarJobText = (TextView) rootView.findViewById(R.id.mTxtSimilarJob);
        attachmentsLayout = (LinearLayout) rootView.findViewById(R.id.lin_attachments);
        attachmentsText = (TextView) rootView.findViewById(R.id.attachments);
        monthText = (TextView) rootView.findViewById(R.id.txt_month);
        dateText = (TextView) rootView.findViewById(R.id.txt_date);
        jobTitleText = (TextView) rootView.findViewById(R.id.walkindata);
        companyNameText = (TextView) rootView.findViewById(R.id.txt_cmpny_name);
        experienceText = (TextView) rootView.findViewById(R.id.txt_exp);
        interviewTimeText = (TextView) rootView.findViewById(R.id.txt_intw_time);
        salaryText = (TextView) rootView.findViewById(R.id.txt_salary);
        cityText = (TextView) rootView.findViewById(R.id.txt_city);
        companyProfileText = (TextView) rootView.findViewById(R.id.cmp_pro_txt);
        vacancyText = (TextView) rootView.findViewById(R.id.txt_vacancy);
        interviewAddressText = (TextView) rootView.findViewById(R.id.txt_intw_address);
        jobDescText = (TextView) rootView.findViewById(R.id.txt_job_desc);
        industryText = (TextView) rootView.findViewById(R.id.industrydata);
        roleText = (TextView) rootView.findViewById(R.id.roledata);
        headerText=(TextView)rootView.findViewById(R.id.textView);
        functionalAreaText = (TextView) rootView.findViewById(R.id.functionaldata);
        roleCategoryText = (TextView) rootView.findViewById(R.id.rolecatdata);
        keySkillsText = (TextView) rootView.findViewById(R.id.keydata);
        companyProfileLabel = (TextView) rootView.findViewById(R.id.company_profile);
        candidateProfileText = (TextView) rootView.findViewById(R.id.txt_candidate_desc_detail);
        empWebsiteLinkText = (TextView) rootView.findViewById(R.id.txt_emp_website);
        empContactPersonText = (TextView) rootView.findViewById(R.id.txt_emp_contact_person);
        empPhoneText = (TextView) rootView.findViewById(R.id.txt_emp_phone);
        empEmailText = (TextView) rootView.findViewById(R.id.txt_emp_email);
        empAboutText = (TextView) rootView.findViewById(R.id.txt_emp_about);
        empWebsiteText = (TextView) rootView.findViewById(R.id.emp_website);
        interviewDateText = (TextView) rootView.findViewById(R.id.interDateTxt);
        empContactPersonLabel = (TextView) rootView.findViewById(R.id.emp_contact_person);
        openingDetailsMoreIcon = (FontAwesomeWithAutoResize) rootView.findViewById(R.id.txtOpeningDetailsMore);
        shareFriendsText = (TextView) rootView.findViewById(R.id.txtShareFriends);
        companyTitleText = (TextView) rootView.findViewById(R.id.txt_comp_title);
        openingDiscText = (TextView) rootView.findViewById(R.id.txtOpeningDisc);
        // Only the views wired to this fragment reach onClick. The interview address row joins
        // them later, in onJobLoaded, and only when the map is enabled.
        openingDetailsMoreIcon.setOnClickListener(this);
        empEmailLabel = (TextView) rootView.findViewById(R.id.emp_email);
        empAboutLabel = (TextView) rootView.findViewById(R.id.emp_about);
        interviewAddMoreIcon = (FontAwesomeWithAutoResize) rootView.findViewById(R.id.txt_interview_addMore);
        interviewAddMoreIcon.setOnClickListener(this);
        refreshText.setOnClickListener(this);
        interviewAddText = (TextView) rootView.findViewById(R.id.txt_interview_add);
        industryLabel = (TextView) rootView.findViewById(R.id.txt_industry);
        roleLabel = (TextView) rootView.findViewById(R.id.txt_role_title);
        functionalLabel = (TextView) rootView.findViewById(R.id.txt_functional_title);
        roleCategoryLabel = (TextView) rootView.findViewById(R.id.txt_rolecat_title);
        keySkillsLabel = (TextView) rootView.findViewById(R.id.txt_keyskill_title);
        experienceLabel = (TextView) rootView.findViewById(R.id.req_exp);
        vacanciesLabel = (TextView) rootView.findViewById(R.id.txt_vacancies);
        locationText = (TextView) rootView.findViewById(R.id.txt_location);
        salaryDiscText = (TextView) rootView.findViewById(R.id.txt_salary_disc);
        qualificationText = (TextView) rootView.findViewById(R.id.txt_Qualification_desc);
        mapText = (TextView) rootView.findViewById(R.id.mTxtMap);
        whatsappText = (TextView) rootView.findViewById(R.id.txt_whatsapp);
        facebookText = (TextView) rootView.findViewById(R.id.txt_fb);
        companyMoreIcon = (FontAwesomeWithAutoResize) rootView.findViewById(R.id.txt_comp_more);
        companyDetailsLayout = (LinearLayout) rootView.findViewById(R.id.comp_details);
        interviewAddressSection = (LinearLayout) rootView.findViewById(R.id.lin_interview_address);
        startTimeLayout = (LinearLayout) rootView.findViewById(R.id.startTime);
        empWebsiteLayout = (LinearLayout) rootView.findViewById(R.id.llempWebsite);
        networkIssueLayout = (LinearLayout) rootView.findViewById(R.id.llnetworkIssueText);
        refreshLayout = (LinearLayout) rootView.findViewById(R.id.llRefresh);
        refreshLayout.setOnClickListener(this);
        companyProfileLayout = (LinearLayout) rootView.findViewById(R.id.llCompanyProfileLay);
        hrDetailLayout = (LinearLayout) rootView.findViewById(R.id.llHrDetail);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.llDate);
        openingDetailsLayout = (LinearLayout) rootView.findViewById(R.id.llWholeOpeningDetailsMore);
        openingDetailsLayout.setOnClickListener(this);
        desiredProfileLayout = (RelativeLayout) rootView.findViewById(R.id.lin_desired_profile);
        vacanciesLayout = (RelativeLayout) rootView.findViewById(R.id.rlVacancies);
        experienceLayout = (RelativeLayout) rootView.findViewById(R.id.rlReqExp);
        locationLayout = (RelativeLayout) rootView.findViewById(R.id.rlJobLocation);
        salaryLayout = (RelativeLayout) rootView.findViewById(R.id.rlOfferedSalary);
        companyTitleLayout = (RelativeLayout) rootView.findViewById(R.id.rlCompTitle);
        attachmentLayout = (RelativeLayout) rootView.findViewById(R.id.rlAttachment);
        relatedSkillsLayout = (LinearLayout) rootView.findViewById(R.id.llRelatedSkills);
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.rlMessage);
        qualificationLayout = (RelativeLayout) rootView.findViewById(R.id.rlJobQualification);
        industryLayout = (LinearLayout) rootView.findViewById(R.id.industrytxt);
        roleLayout = (LinearLayout) rootView.findViewById(R.id.roletxt);
        functionalLayout = (LinearLayout) rootView.findViewById(R.id.functionaltxt);
        roleCategoryLayout = (LinearLayout) rootView.findViewById(R.id.rolecattxt);
        empDetailsLayout = (LinearLayout) rootView.findViewById(R.id.lin_emp_details);
        companyDetailsSection = (LinearLayout) rootView.findViewById(R.id.lin_comp_details);
        hideCompanyText = (TextView) rootView.findViewById(R.id.txt_comp_hide);
        interestedButton = (Button) rootView.findViewById(R.id.btn_interested);
        companyMoreIcon.setOnClickListener(this);
        hideCompanyText.setOnClickListener(this);
        attachmentMoreText.setOnClickListener(this);
        whatsappText.setOnClickListener(this);
        facebookText.setOnClickListener(this);
        attachmentMailText.setOnClickListener(this);
        similarJobLayout.setOnClickListener(this);

        // Loads one Roboto-Light typeface from the app assets and applies it to all the text views
        // below. The null check skips styling when the fragment is detached, because getAssets
        // needs an activity.
        if (getActivity() != null) {
            Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
            experienceText.setTypeface(myTypeface);
            interviewTimeText.setTypeface(myTypeface);
            salaryText.setTypeface(myTypeface);
            cityText.setTypeface(myTypeface);
            companyProfileText.setTypeface(myTypeface);
            walkInMessageText.setTypeface(myTypeface);
            vacancyText.setTypeface(myTypeface);
            openingDiscText.setTypeface(myTypeface);
            shareFriendsText.setTypeface(myTypeface);
            companyTitleText.setTypeface(myTypeface);
            relatedSkillsText.setTypeface(myTypeface);
            relatedSkillsInfoText.setTypeface(myTypeface);
            similarJobText.setTypeface(myTypeface);
            attachmentMoreText.setTypeface(myTypeface);
            companyMoreIcon.setTypeface(myTypeface);
            interviewDateText.setTypeface(myTypeface);
            candidateDescText.setTypeface(myTypeface);
            monthText.setTypeface(myTypeface);
            headerText.setTypeface(myTypeface);
            dateText.setTypeface(myTypeface);
            interviewAddressText.setTypeface(myTypeface);
            jobDescText.setTypeface(myTypeface);
            industryText.setTypeface(myTypeface);
            roleText.setTypeface(myTypeface);
            functionalAreaText.setTypeface(myTypeface);
            roleCategoryText.setTypeface(myTypeface);
            keySkillsText.setTypeface(myTypeface);
            candidateProfileText.setTypeface(myTypeface);
            empWebsiteLinkText.setTypeface(myTypeface);
            empContactPersonText.setTypeface(myTypeface);
            empEmailText.setTypeface(myTypeface);
            empAboutText.setTypeface(myTypeface);
            empAboutText.setTypeface(myTypeface);
            empWebsiteText.setTypeface(myTypeface);
            empAboutLabel.setTypeface(myTypeface);
            empEmailLabel.setTypeface(myTypeface);
            interviewAddText.setTypeface(myTypeface);
            industryLabel.setTypeface(myTypeface);
            roleLabel.setTypeface(myTypeface);
            functionalLabel.setTypeface(myTypeface);
            roleCategoryLabel.setTypeface(myTypeface);
            keySkillsLabel.setTypeface(myTypeface);
            qualificationText.setTypeface(myTypeface);
        }

        // "0" is the placeholder the call handlers treat as having no number; onJobLoaded
        // overwrites it only when the job has a phone.
        contactPhone = "0";


        // Starts the asynchronous detail load; onLoadStarted, onJobLoaded or onError then update
        // the view.
        fetchJobProfile();



        // When launched with the feedback-dialog key, the completed-feedback report opens straight
        // away. It carries the share texts these fields hold at this moment, which the detail load
        // has not yet filled.
        if (getArguments() != null) {
            if (getArguments().containsKey("intent_open_feedback_dialog")) {
                Intent intent = new Intent(getActivity(), JobDetailReport.class);
                intent.putExtra("walkinId", jobId);
                intent.putExtra("intent_feed_back_type", "completedFeedback");
                intent.putExtra("intent_share_wa", shareWhatsAppMsg);
                intent.putExtra("intent_share_as", shareAsMsg);
                intent.putExtra("intent_share_fb", shareFacebookMsg);
                intent.putExtra("intent_share_ctcb", shareClickToCallMsg);
                startActivity(intent);
            }
        }
        // Body is {"id": jobId}. A JSONException here is only printed, and the request is queued
        // with whatever the object holds.
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("id", jobId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Queues the request only while the fragment is attached, since the URL comes from session
        // and the request needs a context.
        if (isAdded())
            apiRequester.queueTimestampedAction(session.getJobDetailClickedUrl(), requestBody, false);
        // Tells HomeActivity which job is open, so it can show this job's bookmark state.
        selectJobOnHome();

        // With contacts permission the app contact is added or updated now. Without it, the
        // jobScreenOpenedCount preference is increased by one instead, starting from whatever
        // getSavedInt returns.
        if (hasContactsPermission()) {
            syncContact();
        } else {
            int openCount = AppPreferences.getSavedInt(getActivity(), PrefKeys.jobScreenOpenedCount);
            AppPreferences.saveInt(getActivity(), PrefKeys.jobScreenOpenedCount, openCount + 1);
        }

        // Updates the reminder counters; nothing is shown to the user from here.
        maybeShowReminder();
        // Installed last, so the toolbar listener refers to a fragment whose view is already
        // built.
        setupMenuClickListener();
        return rootView;
    }

    /**
     * Replaces the HomeActivity toolbar's menu listener, so every menu item toggles this job's
     * bookmark. Returning false reports the item as not consumed. Outside HomeActivity nothing is
     * installed.
     */
    private void setupMenuClickListener() {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).toolbar.setOnMenuItemClickListener(item -> {
                ((HomeActivity)getActivity()).toggleBookmark(this);
                return false;
            });
        }
    }

    /**
     * CampaignTestTable comes from getInstance, while the other two stores are new objects for
     * each view creation.
     */
    private void initStores() {
        jobStatusStore = new InterestedActionsDb(getActivity());
        callLogStore = new CallingDetailsDatabase(getActivity());
        quizStore = CampaignTestTable.getInstance(getActivity());
    }

    /**
     * Sets the main button's label, enabled state and click handler from the stored action type,
     * plus the status icons from the stored send type. When no action type is stored, none of this
     * runs, and the button keeps its layout state with no handler. A COMPLETED_JOB send type hides
     * the button and returns before any handler or WebView setup. Example: action APPLIED_JOB with
     * quiz status 0 gives the complete_quiz label and a live button; with status 1 it gives the
     * applied label, disabled.
     */
    private void updateApplyButton() {
        final String actionType = jobStatusStore.getActionType(jobIdNumber);

        if (actionType != null && !actionType.isEmpty()) {
            //Get status of job
            String jobStatus = jobStatusStore.getSendType(jobIdNumber);
            if (jobStatus != null) {
                if (jobStatus.equalsIgnoreCase(JobDetail.COMPLETED_JOB)) {
                    expImageLayout.setVisibility(View.VISIBLE);
                    interestedImageText.setVisibility(View.GONE);
                    attendedImageText.setVisibility(View.VISIBLE);
                    interestedButton.setVisibility(View.GONE);
                    return;
                }
                if (jobStatus.equalsIgnoreCase(JobDetail.APPLIED_JOB)) {
                    expImageLayout.setVisibility(View.VISIBLE);
                    interestedImageText.setVisibility(View.GONE);
                    attendedImageText.setVisibility(View.VISIBLE);
                } else if (jobStatus.equalsIgnoreCase(JobDetail.SET_ALERT)) {
                    expImageLayout.setVisibility(View.VISIBLE);
                    interestedImageText.setVisibility(View.VISIBLE);
                    attendedImageText.setVisibility(View.GONE);
                } else {
                    expImageLayout.setVisibility(View.GONE);
                    interestedImageText.setVisibility(View.GONE);
                    attendedImageText.setVisibility(View.GONE);
                }
            }
            // Keeps the icon container visible whenever the interested icon is showing, whatever
            // the send-type branch above did to the container.
            if(interestedImageText.getVisibility() == View.VISIBLE)
                expImageLayout.setVisibility(View.VISIBLE);


            // Label matching ignores case. REMOVE_ALERT reads as attended once the job's start
            // date has passed.
            if (actionType.equalsIgnoreCase(JobDetail.REMOVE_ALERT)) {
                interestedButton.setText(R.string.removeAlert);
                if (isPastJob)
                    interestedButton.setText(R.string.attended);
            } else if (actionType.equalsIgnoreCase(JobDetail.SET_ALERT)) {
                interestedButton.setText(R.string.setAlert);
            } else if (actionType.equalsIgnoreCase(JobDetail.APPLY_JOB)) {
                interestedButton.setText(R.string.apply);
            } else if (actionType.equalsIgnoreCase(JobDetail.APPLIED_JOB)) {
                // An applied job stays disabled unless its quiz is not yet done. In that case the
                // button invites the quiz and re-enables, so a click reaches the APPLIED_JOB
                // branch below.
                interestedButton.setText(R.string.applied);
                interestedButton.setEnabled(false);
                //get status of quiz
                int quizStatus = quizStore.getTestInfo(campaignId);
                if (quizStatus != 1) {
                    interestedButton.setText(R.string.complete_quiz);
                    interestedButton.setEnabled(true);
                }
            } else if (actionType.equalsIgnoreCase(JobDetail.VIEW_WEBSITE)) {
                interestedButton.setText(R.string.view_website);
            } else if (actionType.equalsIgnoreCase(JobDetail.SEND_EMAIL)) {
                interestedButton.setText(R.string.apply_with_email);
            } else if (actionType.equalsIgnoreCase(JobDetail.CALL_NOW)) {
                interestedButton.setEnabled(true);
                interestedButton.setText(R.string.call_now);
            } else {
                //Hide Apply button for unknown action types
                interestedButton.setVisibility(View.GONE);
            }

            // The handler captures the action type read at this call. refreshAfterAction calls
            // updateApplyButton again, which attaches a fresh handler for the new type, so each
            // click acts on the state that was current when the button was last drawn.
            interestedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only registered users act here; others go to the registration start screen
                    // in the else branch.
                    if (AppPreferences.getIsRegistered(getActivity())) {
                        String statusToLog = "";
                        // APPLY_JOB stores and reports APPLIED_JOB, and refreshAfterAction then
                        // redraws the button as applied and may offer the quiz channels.
                        if (actionType.equals(JobDetail.APPLY_JOB)) {
                            jobStatusStore.setActionTypeForWalkIn(jobIdNumber, JobDetail.APPLIED_JOB);
                            actionTracker.sendInterestRequest(jobIdNumber, JobDetail.APPLIED_JOB);
                            statusToLog = JobDetail.APPLIED_JOB;
                        } else if (actionType.equals(JobDetail.VIEW_WEBSITE)) {
                            String url = employerWebsite;
                            // use the target of a redirect link
                            if (!TextUtils.isEmpty(url) && url.contains("&url=")) {
                                url = url.split("&url=")[1];
                            }

                            String encodedUrl = "";
                            String fileType;

                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                encodedUrl = "http://" + url;
                            else
                                encodedUrl = url;

                            // A status of 1 opens the local copy. The file type is the text after
                            // the last dot, for example "PDF" from a name ending ".PDF", which
                            // openDownloadedFile lowercases before the MIME lookup.
                            int isDownloaded = callLogStore.getFileDownloadStatus(encodedUrl);
                            if (isDownloaded == 1) {
                                final String downloadedFilePath = callLogStore.getFileLocalPath(encodedUrl);
                                fileType = encodedUrl.substring(encodedUrl.lastIndexOf(".") + 1);
                                openDownloadedFile(downloadedFilePath, fileType);
                            } else {
                                openJobWebsite();
                            }
                            // The action is recorded and reported whether the local file opened,
                            // the site opened, or employerWebsite was empty and nothing opened.
                            jobStatusStore.setActionTypeForWalkIn(jobIdNumber, JobDetail.VIEW_WEBSITE);
                            actionTracker.sendInterestRequest(jobIdNumber, JobDetail.VIEW_WEBSITE);
                            statusToLog = JobDetail.VIEW_WEBSITE;
                        } else if (actionType.equals(JobDetail.CALL_NOW)) {


                            // When isPermissionOptional reports false, the click asks HomeActivity
                            // for the call permission and stops; nothing is recorded until the
                            // user taps again.
                            if (!isPermissionOptional()) {
                                requestCallPermission(AppUtils.typeFirst);
                                return;
                            }

                            // Several comma-separated numbers open a chooser that handles dialling
                            // itself. A single number opens the dialler directly and logs the call
                            // against this job. The action is recorded in both cases, and also
                            // when no number is known.
                            if (!TextUtils.isEmpty(contactPhone) && !contactPhone.equals(CommonUtils.ZERO)) {
                                if (contactPhone.contains(CommonUtils.COMMA)) {
                                    String[] contactPhoneNumbers = contactPhone.split(CommonUtils.COMMA);
                                    showPhoneChooser(contactPhoneNumbers);
                                } else {
                                    Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone));

                                    startActivity(phoneCallIntent);
                                    callLogStore.insertCallRecord(contactPhone, AppPreferences.getUid(getActivity()), jobId);
                                }

                            }
                            jobStatusStore.setActionTypeForWalkIn(jobIdNumber, JobDetail.CALL_NOW);
                            actionTracker.sendInterestRequest(jobIdNumber, JobDetail.CALL_NOW);
                            statusToLog = JobDetail.CALL_NOW;
                        } else if (actionType.equals(JobDetail.SEND_EMAIL)) {

                            // The action is stored and reported before composing. The recipients
                            // come from the displayed email text, split by splitByDelimiter. The
                            // early return skips refreshAfterAction, so the button stays as it is.
                            jobStatusStore.setActionTypeForWalkIn(jobIdNumber, JobDetail.SEND_EMAIL);
                            actionTracker.sendInterestRequest(jobIdNumber, JobDetail.SEND_EMAIL);
                            String email = empEmailText.getText().toString();//get this email from job data
                            if (!TextUtils.isEmpty(email)) {
                                sendEmail(buildEmailBody(), splitByDelimiter(email));
                            }
                            return;
                        } else if (actionType.equals(JobDetail.APPLIED_JOB)) {
                            int quizStatus = quizStore.getTestInfo(campaignId);
                            if (quizStatus != 1) {
                                showApplyChannelDialog();
                            }
                            return;
                        } else if (actionType.equals(JobDetail.SET_ALERT)) {
                            jobStatusStore.setActionTypeForWalkIn(jobIdNumber, JobDetail.REMOVE_ALERT);
                            actionTracker.sendInterestRequest(jobIdNumber, JobDetail.SET_ALERT);
                            statusToLog = JobDetail.REMOVE_ALERT;
                        } else if (actionType.equals(JobDetail.REMOVE_ALERT)) {
                            // For a past job, removing the alert is replaced by marking the job
                            // completed. The redraw then hides the button through the
                            // COMPLETED_JOB send-type check, as long as the store sets the send
                            // type to match.
                            if (isPastJob) {
                                jobStatusStore.setActionTypeForWalkIn(jobIdNumber, JobDetail.COMPLETED_JOB);
                                actionTracker.sendInterestRequest(jobIdNumber, JobDetail.COMPLETED_JOB);
                                statusToLog = JobDetail.COMPLETED_JOB;

                            } else {
                                jobStatusStore.setActionTypeForWalkIn(jobIdNumber, JobDetail.SET_ALERT);
                                actionTracker.sendInterestRequest(jobIdNumber, JobDetail.REMOVE_ALERT);
                                statusToLog = JobDetail.SET_ALERT;

                            }
                        } else {
                            return;
                        }
                        // Redraws the button from the store just written and passes the logged
                        // status, which decides whether the quiz channels are offered.
                        refreshAfterAction(statusToLog);
                    } else {
                        // Unregistered users are sent to DeferredStartScreen with the job id and
                        // the first permitted Google account email, if any, and this activity
                        // finishes.
                        Intent intent = new Intent(getActivity(), DeferredStartScreen.class);
                        intent.putExtra("registerUser", "yes");
                        intent.putExtra("walkInIdSelected", getSelectedWalkInId());
                        List<String> emailsOnDevice = getPermittedEmails();
                        if (emailsOnDevice.size() > 0) {
                            String email = emailsOnDevice.get(0);
                            intent.putExtra("userEmail", email);

                        }
                        startActivity(intent);
                        getActivity().finish();
                    }
                }

            });
            // Runs after the current UI work, with the click handler already attached. When
            // DeferredStartScreen set its static flag, the flag is cleared first and the button is
            // clicked once for the user.
            interestedButton.post(new Runnable() {
                @Override
                public void run() {
                    if (DeferredStartScreen.walkInSelected) {
                        DeferredStartScreen.walkInSelected = false;
                        interestedButton.performClick();
                    }
                }
            });
            // This load happens only when an action type exists. Neither an error nor a finished
            // page changes anything on screen.
            cacheWebView.getSettings().setJavaScriptEnabled(true);
            cacheWebView.getSettings().setDomStorageEnabled(true);
            cacheWebView.getSettings().setAllowFileAccess(true);
            cacheWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            cacheWebView.setWebViewClient(new WebViewClient() {
                                              @Override
                                              public void onReceivedError(WebView view, int errorCode, String description,
                                                                          String failingUrl) {
                                              }

                                              @Override
                                              public void onPageFinished(WebView view, String url) {
                                              }

                                          }
            );
            // Load URL.
            cacheWebView.loadUrl(employerWebsite);
        }
    }

    /**
     * Does nothing when employerWebsite is empty. Otherwise it opens SkillMapJobWebView with the
     * site as both optimized and original URL, empty share and HTML extras, and the attachment id
     * when one was parsed.
     */
    private void openJobWebsite() {
        if (!TextUtils.isEmpty(employerWebsite)) {

            Intent intent = new Intent(getActivity(), SkillMapJobWebView.class);
            intent.putExtra("intent_job_detail_open_website", Boolean.TRUE);
            intent.putExtra("intent_job_id", jobIdNumber);
            intent.putExtra("url_optimized", employerWebsite);
            intent.putExtra("originalUrl", employerWebsite);
            intent.putExtra("intent_website_error_handler_data", CommonUtils.EMPTY);
            intent.putExtra("header_title", "Employer Website");
            intent.putExtra("intent_website_share_text", CommonUtils.EMPTY);
            intent.putExtra("intent_content_html", CommonUtils.EMPTY);

            if (attachmentId != null)
                intent.putExtra("intent_attachment_id_website", attachmentId);
            startActivity(intent);
        }
    }

    /**
     * Lets HomeActivity refresh its bookmark state for this job; outside HomeActivity it does
     * nothing.
     */
    private void selectJobOnHome() {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).refreshBookmarkState(jobIdNumber);
        }
    }

    /**
     * Registers the download-complete receiver only when the helper and its receiver exist and an
     * activity is attached. From API 33 the register call takes an explicit export flag, and
     * earlier versions use the two-argument form. The registered flag is set only when a
     * registration happened.
     */
    private void registerDownloadReceiver() {
        if (downloadHelper != null && downloadHelper.downloadReceiver != null) {
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            if (getActivity() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    getActivity().registerReceiver(downloadHelper.downloadReceiver, filter, Context.RECEIVER_EXPORTED);
                else
                    getActivity().registerReceiver(downloadHelper.downloadReceiver, filter);
                downloadReceiverRegistered = true;
            }
        }
    }

    /**
     * Offers two apply channels in a list dialog. Row 0 runs handleEmailRequest, which reaches
     * openJobShareLink once a bot number is known, and row 1 runs openChatUrl. The icon and label
     * arrays are paired by index, so both must keep the same length and order.
     */
    private void showApplyChannelDialog() {
        // Array of choices
        int channelIcons[] = {
                R.drawable.whatsapp_icon,
                R.drawable.facebook_messenger_icon
        };
        final String channelList[] = {
                "Whatsapp",
                "Facebook Messenger"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("Select Channel to apply on");

        List<Map<String, Object>> data = new ArrayList<>();

        // Builds one map per row with "image" holding the drawable id and "text" holding the
        // label, the keys the adapter below binds.
        for (int i = 0, len = channelList.length; i < len; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("image", channelIcons[i]);
            item.put("text", channelList[i]);
            data.add(item);
        }

        // The from-keys and to-view ids pair by position: "image" goes to the row's image view and
        // "text" to its text view.
        SimpleAdapter adp = new SimpleAdapter(getContext(),
                data,
                R.layout.activity_alert_dialog_simple_adapter_row,
                new String[]{"image", "text"},
                new int[]{R.id.alertDialogItemImageView, R.id.alertDialogItemTextView});


        builder.setAdapter(adp,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                handleEmailRequest();
                                break;
                            case 1:
                                openChatUrl();
                                break;
                        }


                    }
                });
        // create() builds a dialog whose result is not kept; show() builds and shows its own.
        builder.create();
        builder.show();

    }

    /**
     * Updates the reminder counters. It acts only when the whole days since the stored time,
     * truncated by integer division, reach the no_days_before_reminding resource. It reads the
     * open counter, increments it, and refreshes the stored time when the value read was 3 or any
     * later multiple of 3. Example: 3.5 days elapsed counts as 3; with a read value of 6 the time
     * is refreshed, with 4 it is not.
     */
    private void maybeShowReminder() {

        if (isAdded() && getActivity() instanceof HomeActivity) {
            long timeOfShare = AppPreferences.getLastTimeJobDetailOpenTime(getActivity());
            int numOfDaysBeforeReminding = getActivity().getResources().getInteger(R.integer.no_days_before_reminding);
            long timeElapsedSinceLastShare = (System.currentTimeMillis() - timeOfShare) / (24 * 60 * 60 * 1000);
            if (timeElapsedSinceLastShare >= numOfDaysBeforeReminding) {
                int numberOfJobsOpened = AppPreferences.getJobDetailOpenNumber(getActivity());
                AppPreferences.incrementJobDetailOpenNumber(getActivity());
                switch (numberOfJobsOpened) {
                    case 1:
                        break;
                    case 2:

                        break;
                    case 3:
                        AppPreferences.updateLastJobDetailOpenTime(getActivity());
                        break;
                    default:
                        if (numberOfJobsOpened % 3 == 0) {
                            AppPreferences.updateLastJobDetailOpenTime(getActivity());
                        }
                        break;
                }

            }
        }
    }

    /**
     * Fills the session's apply format with the job id and opens the result with ACTION_VIEW.
     */
    private void openChatUrl() {

        String url = String.format(session.getWhatsappApplyIntentString(), jobId);
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Builds the share text from the title and id, normalizes the stored bot phone, fills both
     * into the session's open format, and opens the resulting URI. Callers must make sure the bot
     * phone is stored first; handleEmailRequest and the bot-number reply do.
     */
    private void openJobShareLink() {
        String textMessage = String.format(session.getJobShareMessageFormat(), jobTitle, jobId);
        String senderNumber = AppHelper.normalizePhoneNumber(AppPreferences.getBotPhone(getContext()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String uri = String.format(session.getOpenWhatsappIntentString(), senderNumber, textMessage);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    /**
     * Creates a tracker on each call, sets the screen name, sends the dimension hit built by
     * AnalyticsDimensions, and then sends one job-share event.
     */
    private void trackShareAnalytics() {
        Tracker gaTracker = GoogleAnalytics.getInstance(getActivity())
                .newTracker("UA-XXXXXXXX-X");
        gaTracker.setScreenName("Walkin Details");
        //Dimensions
        gaTracker.send(AnalyticsDimensions.build(getActivity()));

        //Build event
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setAction("WhatsApp clicked");
        eventBuilder.setCategory("Job share");
        eventBuilder.setLabel("submit");
        //send event
        gaTracker.send(eventBuilder.build());
    }

    /**
     * Replaces an HTML link span with a ClickableSpan over the same range and flags, so a tap
     * opens SkillMapJobWebView instead of the default URL handler. The link's visible text becomes
     * the screen title and the key for extra intent strings. Example: text "Brochure" mapped to
     * {"attachmentId":"12","Id":"345"} adds those two extras; text missing from the map adds none.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final Map<String, Map<String, String>> extra) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                String title = strBuilder.subSequence(start,end).toString();
                Intent intent = new Intent(getActivity(), SkillMapJobWebView.class);
                intent.putExtra("intent_job_detail_description_link_clicked", Boolean.TRUE);
                intent.putExtra("intent_job_id", jobIdNumber);
                intent.putExtra("url_optimized", span.getURL());
                intent.putExtra("originalUrl", span.getURL());
                intent.putExtra("intent_website_error_handler_data", CommonUtils.EMPTY);
                intent.putExtra("header_title", title);
                intent.putExtra("intent_website_share_text", CommonUtils.EMPTY);
                intent.putExtra("intent_content_html", CommonUtils.EMPTY);

                if(extra != null){
                    Map<String, String> data = extra.get(title);
                    if (data == null) data = new HashMap<>();
                    for(Map.Entry entry : data.entrySet()){
                        intent.putExtra((String) entry.getKey(),(String) entry.getValue());
                    }
                }
                startActivity(intent);
            }
        };
        // The new span is set before the old one is removed, so start, end and flags were already
        // read from the original span.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Parses the HTML, swaps every URL span for the in-app handler, and shows the result in blue.
     * LinkMovementMethod is needed for the ClickableSpans to receive taps.
     */
    private void setLinkedHtmlText(TextView textView, String html, Map<String, Map<String, String>> extra) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span, extra);
        }
        textView.setText(strBuilder);
        textView.setTextColor(getResources().getColor(R.color.blue));
        textView.setLinksClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds an HTML body: greeting with the recruiter name, the configured message formatted with
     * the displayed title, the user's name, and extra info. When the cached config has no
     * jobSendMailTxt, the send_message_txt string is used. Either template is passed to
     * String.format with the title, and a missing jobSendMailExtraInfoTxt adds an empty tail.
     */
    private String buildEmailBody() {
        StringBuilder emailStringBuilder = new StringBuilder();

        emailStringBuilder.append(String.format(getString(R.string.hi_txt), recruiterName))
                .append("<br><br>");
        String jobTitle = jobTitleText.getText().toString();


        JSONObject config = loadCachedJson(getActivity());
        String sendEmailMessage = config.optString("jobSendMailTxt");
        String extraInfo = config.optString("jobSendMailExtraInfoTxt");
        if (TextUtils.isEmpty(sendEmailMessage)) {
            sendEmailMessage = getString(R.string.send_message_txt);
        }

        sendEmailMessage = String.format(sendEmailMessage, jobTitle);

        emailStringBuilder.append(sendEmailMessage)
        .append("<br><br>")
        .append("Regards")
        .append("<br>")
        .append(AppPreferences.getName(getActivity()))
        .append("<br><br>")
                .append(extraInfo);
        return emailStringBuilder.toString();
    }

    /**
     * Composes a mail through ACTION_SENDTO with a "mailto:" URI, so only mail clients handle it.
     * The CC comes from Remote Config and the subject reads "Job Application(345)" for job 345.
     * The body is the HTML converted to styled text. With no mail client, a toast is shown while
     * the fragment is attached.
     */
    private void sendEmail(String emailBody, String[] emailAddress) {

        String ccEmail = remoteConfig.getString(ApiUrls.SKILLMAP_APP_CC_MAIL_ID_KEY);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
        intent.putExtra(Intent.EXTRA_CC, new String[]{ccEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Job Application(" + jobId + ")");
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException av) {
            if (isAdded()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears the tag cloud first, so redrawing never keeps old tags. An empty or null list hides
     * the section. Otherwise each skill is added as a selected FormState, any exception while
     * adding is swallowed, and a tap opens AdaptiveQuestionAnswers for the skill at the tapped
     * position. That position indexes the original list, so tag order must match list order.
     */
    private void showRelatedSkills(final List<SelectableItem> tags) {
        relatedSkillsTagCloud.getTags().clear();
        //if no related skills show nothing
        if (tags == null || tags.isEmpty()) {
            relatedSkillsLayout.setVisibility(View.GONE);
        } else {
            //paint all as selected

            try {
                for (SelectableItem tag : tags) {
                    relatedSkillsTagCloud.addTag(new FormState(1, tag.getName(), CommonUtils.EMPTY, CommonUtils.EMPTY, true));
                }
            } catch (Exception e) {
            }
            relatedSkillsTagCloud.setOnTagSelectListener(new TagCloudLinkView.OnTagSelectListener() {

                @Override
                public void onTagSelected(FormState tag, int position) {
                    //this will open adaptive question answers for selected skill
                    Intent intent = new Intent(getActivity(), AdaptiveQuestionAnswers.class);
                    intent.putExtra("intent_skill_category_id", tags.get(position).getId());
                    startActivity(intent);
                }

            });
            relatedSkillsTagCloud.drawTags();
        }
    }

    /**
     * Guarded by isAdded because the fetcher needs an activity. It is used for the first load and
     * again by the refresh views; the fetcher object itself is not kept.
     */
    private void fetchJobProfile() {
        if (isAdded()) {
            new JobDetailFetcher(getActivity(), this, jobId);
        }
    }

    /**
     * Lists the numbers in a dialog. With permission, a pick subscribes a new call-state listener,
     * first unsubscribing any earlier one, then opens the dialler and logs the call against this
     * job. Without permission, it asks HomeActivity for it. Nothing happens when the fragment has
     * no context.
     */
    private void showPhoneChooser(final CharSequence[] numbers) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.pick_number));
        builder.setItems(numbers, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indexSelected) {
                if (isPermissionOptional()) {
                    final PhoneStateListener phoneStateListener = new PhoneStateListener();

                    if (getContext() != null) {
                        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                        if (callStateListener != null) {
                            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
                        }
                        callStateListener = phoneStateListener;
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                        Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers[indexSelected]));

                        startActivity(phoneCallIntent);
                        callLogStore.insertCallRecord(numbers[indexSelected].toString(), AppPreferences.getUid(getActivity()), jobId);

                    }

                } else {
                    requestCallPermission(AppUtils.typeFirst);
                }

            }
        });
        builder.create().show();

    }

    /**
     * Takes a phone number, despite the parameter name, because the PhoneLookup filter URI matches
     * numbers. It returns the _ID of the last matching row, or AppUtils.unknownErrorCode when
     * nothing matches or the query returns no cursor. The cursor is always closed before
     * returning.
     */
    public static int lookupContactId(String name, Context cntx) {
        String[] projection = new String[]{
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data._ID
        };

        String name_encoded = Uri.encode(name);
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, name_encoded);
        Cursor cursor = cntx.getContentResolver().query(uri, projection, null, null, null);
        int contactId = AppUtils.unknownErrorCode;

        if (cursor != null && (cursor.getCount() > 0)) {
            while (cursor.moveToNext()) {
                contactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data._ID));

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return contactId;
    }

    /**
     * From API 23 onward, account emails are read only with READ_CONTACTS granted; below API 23
     * they are always read. In any other case the list is empty.
     */
    private List<String> getPermittedEmails() {
        List<String> emails = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            emails = getGoogleAccountEmails();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            emails = getGoogleAccountEmails();
        }
        return emails;
    }

    /**
     * Opens a downloaded file through the app's FileProvider authority, with read permission
     * granted to the viewer and no history entry. The MIME type comes from the lowercased
     * extension and is null when unknown. With no viewer available, it falls back to
     * openJobWebsite.
     */
    private void openDownloadedFile(String url, String ends) {

        String extension = ends.toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        File file = new File(url);
        Intent i = new Intent(Intent.ACTION_VIEW);

        i.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.talvabex.fileprovider", file), type);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException activityNotFoundException) {
            openJobWebsite();
        }

    }


    /**
     * Only HomeActivity can show the permission helper. Elsewhere, or when detached, the request
     * is dropped.
     */
    private void requestCallPermission(int type) {
        if (isAdded() && getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).openPermissionHelper(type);
        }
    }

    /**
     * Downloads the site value when it names a supported document. The extension must be all
     * lowercase or all uppercase among pdf, doc, docx, png, jpg and jpeg, so "Docx" is skipped.
     * The extension is taken before the redirect segment is extracted. A file already marked
     * downloaded is skipped. Otherwise the folder under external storage is created, the record is
     * inserted before the download starts, and the completion receiver is registered. Without
     * storage permission it records the request and asks BaseActivity for the permission instead.
     */
    private void downloadDocument(String url) {
        if (isAdded() && getActivity() instanceof HomeActivity) {
            if (((HomeActivity) getActivity()).hasStoragePermission()) {
                if (!TextUtils.isEmpty(url)) {
                    String ends = url.substring(url.lastIndexOf(".") + 1);

                    if (ends.equals("pdf") || ends.equals("PDF") ||
                            ends.equals("doc") || ends.equals("docx") ||
                            ends.equals("DOC") || ends.equals("DOCX") ||
                            ends.equals("png") || ends.equals("PNG") ||
                            ends.equals("jpg") || ends.equals("JPG") ||
                            ends.equals("jpeg") || ends.equals("JPEG")) {

                        String encodedUrl = "";

                        if (url.contains("&url=")) {
                            url = url.split("&url=")[1];
                        }

                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            encodedUrl = "http://" + url;
                        else
                            encodedUrl = url;
                        //first check if already downloaded
                        int isDownloaded = callLogStore.getFileDownloadStatus(encodedUrl);

                        if (isDownloaded == 1) {
                            return;
                        }

                        String destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppStorage/JobsData";
                        File dirPath = new File(destPath);
                        dirPath.mkdirs();
                        callLogStore.insertFileRecord(encodedUrl, destPath);
                        downloadHelper.startDownload(getActivity(), encodedUrl, destPath, 2, Boolean.TRUE);
                        registerDownloadReceiver();
                    }
                }
            } else {
                AppPreferences.setStoragePermissionRequested(getActivity());
                ((BaseActivity) getActivity()).requestStoragePermission();

            }

        }
    }

    /**
     * True for null or "", and false for whitespace-only text.
     */
    public static boolean isNullOrEmpty(String string) {
        return (string == null) || (string.isEmpty());
    }

    /**
     * With no stored bot phone, it starts the user-details request. onRequestSuccess then stores
     * the phone or fetches it, and only the bot-number reply opens the share link. Any exception
     * is printed, not shown to the user.
     */
    private void handleEmailRequest() {
        try {
            String userNumber = AppPreferences.getBotPhone(getContext());
            if (isNullOrEmpty(userNumber)) {
                requestUserDetails();
            } else {
                openJobShareLink();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"id": uid} to the portal-user URL; the reply is handled in onRequestSuccess.
     */
    private void requestUserDetails() {
        JSONObject jsonObject = new JSONObject();
        String uid = AppPreferences.getUid(getContext());
        try {
            jsonObject.put("id", uid);
            postJsonObject(session.getAddUpdatePortalUserUrl(), jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the names of accounts of type "com.google" that match the platform email pattern, in
     * account order. The SecurityException is declared because account access can be refused.
     */
    private List<String> getGoogleAccountEmails() throws SecurityException {
        List<String> emails = new ArrayList<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(getActivity());

        Account[] accounts = accountManager.getAccountsByType("com.google");

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emails.add(account.name);
            }

        }

        return emails;
    }

    /**
     * Asks for another address. Empty or invalid input sets an error on the field and keeps the
     * dialog open. A valid address is saved as the user-entered email, the attachment link is sent
     * for attachmentId and this job, and the dialog closes.
     */
    private void showEmailEntryDialog() {
        if (getActivity() != null) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.change_user_entered_email);
            Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
            Button sendButton = (Button) dialog.findViewById(R.id.btnSend);
            final EditText mailInput = (EditText) dialog.findViewById(R.id.txtMail);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mail = mailInput.getText().toString();
                    if (!TextUtils.isEmpty(mail)) {
                        // Validation uses isValidEmail's stricter pattern, not the platform email
                        // pattern used for accounts.
                        if (isValidEmail(mail)) {
                            AppPreferences.setUserEnteredEmail(getActivity(), mail);
                            FeedbackHelper feedbackHelper = new FeedbackHelper(getActivity());
                            feedbackHelper.sendEmailLink(attachmentId.intValue(), Integer.parseInt(jobId));
                            dialog.dismiss();
                        } else {
                            //show error
                            mailInput.setError("Please Enter valid mail");
                        }
                    } else {
                        mailInput.setError("Please Enter Something");
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Called when the fetch begins; it shows a new progress dialog.
     */
    @Override
    public void onLoadStarted() {
        showProgressDialog();
    }

    /**
     * Fills the screen from the loaded job and sets the fields later clicks depend on. Each
     * section is hidden when its value is null, empty or the literal text "null". All binding sits
     * in one try block, so an exception stops the remaining sections and is only printed. A null
     * job only hides the progress.
     */
    @Override
    public void onJobLoaded(JobDetail jobDetail) {
        if (jobDetail != null) {
            if (isAdded()) {
                hideProgress();
                String date = jobDetail.getStartDate();
                campaignId = jobDetail.getCampaignId();
                // The start date is parsed as midnight of that day in local time, so "after" is
                // true from the first moment of the start day. An unparseable date leaves
                // startDate null and isPastJob false.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date currentDate = new Date();
                Date startDate = null;
                jobTitle = jobDetail.getTitle();
                try {
                    startDate = dateFormat.parse(date);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                isPastJob = startDate != null && currentDate.after(startDate);
                // Showing the content and hiding every error and refresh view undoes whatever
                // onError showed on an earlier attempt.
                detailScrollView.setVisibility(View.VISIBLE);
                networkIssueLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                networkIssueText.setVisibility(View.GONE);
                interestedButton.setVisibility(View.VISIBLE);
                try {

                    if (jobDetail.getDate() != null && !jobDetail.getDate().isEmpty()) {
                        dateLayout.setVisibility(View.VISIBLE);
                        interviewDateText.setText(jobDetail.getDate());
                    } else {
                        dateLayout.setVisibility(View.GONE);
                    }

                    if (jobDetail.getTitle() == null || jobDetail.getTitle().isEmpty() || jobDetail.getTitle().equals("null")) {
                        jobTitleText.setVisibility(View.INVISIBLE);
                    } else {
                        jobTitleText.setText(jobDetail.getTitle());
                    }

                    // employerWebsite must be set before updateApplyButton, which loads it in
                    // cacheWebView and uses it in the VIEW_WEBSITE click. The download attempt
                    // comes first so a finished file can be opened locally.
                    employerWebsite = jobDetail.getEmp_website();

                    if (!TextUtils.isEmpty(employerWebsite)) {
                        downloadDocument(employerWebsite);
                    }
                    updateApplyButton();

                    if (jobDetail.getCmp_name() == null || jobDetail.getCmp_name().isEmpty() || jobDetail.getCmp_name().equals("null")) {
                        companyNameText.setVisibility(View.GONE);
                    } else {
                        if (jobDetail.getEmp_website() != null && !jobDetail.getEmp_website().isEmpty()) {
                            companyNameText.setText(jobDetail.getCmp_name());
                        } else {
                            companyNameText.setText(jobDetail.getCmp_name());
                        }
                    }

                    if (jobDetail.getExperience() == null || jobDetail.getExperience().isEmpty() || jobDetail.getExperience().equals("null")) {
                        experienceText.setVisibility(View.GONE);
                        experienceLabel.setVisibility(View.GONE);
                        experienceLayout.setVisibility(View.GONE);
                    } else {
                        experienceText.setText(jobDetail.getExperience());
                    }

                    if (jobDetail.getTime() == null || jobDetail.getTime().isEmpty() || jobDetail.getTime().equals("null")) {
                        interviewTimeText.setVisibility(View.GONE);
                        startTimeLayout.setVisibility(View.GONE);
                    } else {
                        startTimeLayout.setVisibility(View.VISIBLE);
                        interviewTimeText.setText(jobDetail.getTime());
                    }

                    if (jobDetail.getSalary() == null || jobDetail.getSalary().isEmpty() || jobDetail.getSalary().equals("null")) {
                        salaryText.setVisibility(View.GONE);
                        salaryDiscText.setVisibility(View.GONE);
                        salaryLayout.setVisibility(View.GONE);
                    } else {
                        salaryText.setText(jobDetail.getSalary());
                    }

                    if (jobDetail.getLocation() == null || jobDetail.getLocation().isEmpty() || jobDetail.getLocation().equals("null")) {
                        cityText.setVisibility(View.GONE);
                        locationText.setVisibility(View.GONE);
                        locationLayout.setVisibility(View.GONE);
                    } else {
                        cityText.setText(jobDetail.getLocation());
                    }

                    // The vacancy text arrives with a "Vacancies" suffix; "null Vacancies" marks a
                    // missing count. Example: "5 Vacancies" is shown as "5 ".
                    if (jobDetail.getVacancies() == null || jobDetail.getVacancies().isEmpty() || jobDetail.getVacancies().equals("null Vacancies")) {
                        vacancyText.setVisibility(View.GONE);
                        vacanciesLabel.setVisibility(View.GONE);
                        vacanciesLayout.setVisibility(View.GONE);
                    } else {
                        vacancyText.setText(jobDetail.getVacancies().replace("Vacancies",CommonUtils.EMPTY));
                    }

                    // Only when the job enables the map does the address row get this fragment as
                    // its listener; onClick then offers directions for the displayed address.
                    if (jobDetail.getInterview_add() == null || jobDetail.getInterview_add().isEmpty() || jobDetail.getInterview_add().equals("null")) {
                        interviewAddressLayout.setVisibility(View.GONE);
                    } else {
                        interviewAddressText.setText(jobDetail.getInterview_add());
                        mapEnabled = jobDetail.getMapEnabled();

                        if (mapEnabled) {
                            interviewAddressLayout.setOnClickListener(this);

                            mapText.setVisibility(View.VISIBLE);

                        } else {

                            mapText.setVisibility(View.GONE);
                        }
                    }

                    // Qualification is the only one of these sections that is explicitly made
                    // visible again when present.
                    if (jobDetail.getQualification() == null || jobDetail.getQualification().isEmpty() || jobDetail.getQualification().equals("null")) {
                        qualificationLayout.setVisibility(View.GONE);
                    } else {
                        qualificationLayout.setVisibility(View.VISIBLE);

                        qualificationText.setText(jobDetail.getQualification());
                    }
                    if (jobDetail.getJob_desc() == null || jobDetail.getJob_desc().isEmpty() || jobDetail.getJob_desc().equals("null")) {
                        jobDescText.setVisibility(View.GONE);
                    } else {
                        jobDescText.setText(Html.fromHtml(jobDetail.getJob_desc()));
                    }

                    if (jobDetail.getIndustry() == null || jobDetail.getIndustry().isEmpty() || jobDetail.getIndustry().equals("null")) {
                        industryText.setVisibility(View.GONE);
                        industryLayout.setVisibility(View.GONE);
                    } else {
                        industryText.setText(jobDetail.getIndustry());
                    }

                    if (jobDetail.getCompany_profile() == null || jobDetail.getCompany_profile().isEmpty() || jobDetail.getCompany_profile().equals("null")) {
                        companyProfileText.setVisibility(View.GONE);
                        companyProfileLabel.setVisibility(View.GONE);
                        companyProfileLayout.setVisibility(View.GONE);
                    } else {
                        companyProfileText.setText(jobDetail.getCompany_profile());
                    }

                    if (jobDetail.getRole() == null || jobDetail.getRole().isEmpty() || jobDetail.getRole().equals("null")) {
                        roleText.setVisibility(View.GONE);
                        roleLayout.setVisibility(View.GONE);
                    } else {
                        roleText.setText(jobDetail.getRole());
                    }

                    // The similar-jobs row is hidden when there is no message, though its click
                    // branch in onClick does nothing either way.
                    if(!TextUtils.isEmpty(jobDetail.getRelatedJobMsg())){
                            similarJobText.setText(jobDetail.getRelatedJobMsg());
                    }
                    else {
                        similarJobLayout.setVisibility(View.GONE);
                    }

                    if (jobDetail.getFunctional_area() == null || jobDetail.getFunctional_area().isEmpty() || jobDetail.getFunctional_area().equals("null")) {
                        functionalAreaText.setVisibility(View.GONE);
                        functionalLayout.setVisibility(View.GONE);
                    } else {
                        functionalAreaText.setText(jobDetail.getFunctional_area());
                    }

                    if (jobDetail.getRole_category() == null || jobDetail.getRole_category().isEmpty() || jobDetail.getRole_category().equals("null")) {
                        roleCategoryText.setVisibility(View.GONE);
                        roleCategoryLayout.setVisibility(View.GONE);
                    } else {
                        roleCategoryText.setText(jobDetail.getRole_category());
                    }

                    if (jobDetail.getCandidate_profile() == null || jobDetail.getCandidate_profile().isEmpty() || jobDetail.getCandidate_profile().equals("null")) {
                        candidateProfileText.setVisibility(View.GONE);
                        desiredProfileLayout.setVisibility(View.GONE);
                    } else {
                        candidateProfileText.setText(jobDetail.getCandidate_profile());
                    }

                    // The website row is shown only while the action type is not VIEW_WEBSITE,
                    // because the main button already opens the site in that state. The company
                    // title row is hidden when neither the website nor the company profile is
                    // shown.
                    if (jobDetail.getEmp_website() == null || jobDetail.getEmp_website().isEmpty() || jobDetail.getEmp_website().equals("null")) {
                        if(companyProfileLayout.getVisibility() == View.GONE)
                            companyTitleLayout.setVisibility(View.GONE);
                        empWebsiteText.setVisibility(View.GONE);
                        empWebsiteLayout.setVisibility(View.GONE);
                    } else {
                        if(!JobDetail.VIEW_WEBSITE.equals(jobStatusStore.getActionType(jobIdNumber))){
                            empWebsiteLayout.setVisibility(View.VISIBLE);
                            empWebsiteLinkText.setVisibility(View.VISIBLE);
                            empWebsiteText.setVisibility(View.VISIBLE);
                            empWebsiteLinkText.setText(""+jobDetail.getEmp_website());
                            // Opens the site in SkillMapJobWebView flagged as an attachment view,
                            // adding the attachment id under "attachmentId" when one has been
                            // parsed.
                            empWebsiteLinkText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), SkillMapJobWebView.class);
                                    intent.putExtra("intent_job_detail_attachment", Boolean.TRUE);
                                    intent.putExtra("intent_job_id", jobIdNumber);
                                    intent.putExtra("url_optimized", jobDetail.getEmp_website());
                                    intent.putExtra("originalUrl", jobDetail.getEmp_website());
                                    intent.putExtra("intent_website_error_handler_data", CommonUtils.EMPTY);
                                    intent.putExtra("header_title", "Employer Website");
                                    intent.putExtra("intent_website_share_text", CommonUtils.EMPTY);
                                    intent.putExtra("intent_content_html", CommonUtils.EMPTY);

                                    if (attachmentId != null)
                                        intent.putExtra("attachmentId", attachmentId);
                                    startActivity(intent);
                                }
                            });
                        }


                        else {
                            if(companyProfileLayout.getVisibility() == View.GONE)
                                companyTitleLayout.setVisibility(View.GONE);
                            empWebsiteLayout.setVisibility(View.GONE);
                        }
                    }

                    // Builds the HR row. When a phone exists, the text set on empPhoneText here is
                    // always replaced by the phone number in the phone block below. With neither
                    // person nor phone, the whole HR row is hidden.
                    if (jobDetail.getEmp_person() == null || jobDetail.getEmp_person().isEmpty() || jobDetail.getEmp_person().equals("null")) {
                        if (jobDetail.getEmp_phone() == null || jobDetail.getEmp_phone().isEmpty() || jobDetail.getEmp_phone().equals("null")) {
                            hrDetailLayout.setVisibility(View.GONE);
                        } else {
                            empPhoneText.setVisibility(View.VISIBLE);
                            empPhoneText.setText(jobDetail.getEmp_person());
                            empContactPersonText.setText("Number: ");
                        }
                    } else {
                        // Stored for the email greeting only when a contact person is present.
                        recruiterName = jobDetail.getEmp_person();
                        if (jobDetail.getEmp_phone() == null || jobDetail.getEmp_phone().isEmpty() || jobDetail.getEmp_phone().equals("null")) {
                            empPhoneText.setVisibility(View.GONE);
                            empContactPersonText.setText(jobDetail.getEmp_person());
                        } else {
                            empPhoneText.setVisibility(View.VISIBLE);
                            empPhoneText.setText(jobDetail.getEmp_person());
                            empContactPersonText.setText(jobDetail.getEmp_person() + ": ");
                        }
                    }

                    if (jobDetail.getEmp_email() == null || jobDetail.getEmp_email().isEmpty() || jobDetail.getEmp_email().equals("null")) {
                        empEmailText.setVisibility(View.GONE);
                        empEmailLabel.setVisibility(View.GONE);
                    } else {
                        empEmailText.setText(jobDetail.getEmp_email());
                        empEmailText.setTextColor(getResources().getColor(R.color.blue));
                        // Linkify turns the address into a mail link inside the same text view.
                        Linkify.addLinks(empEmailText, Linkify.EMAIL_ADDRESSES);
                    }

                    // A comma-separated phone value opens the chooser on tap. A single number logs
                    // the call before opening the dialler, or asks for permission when
                    // isPermissionOptional reports false.
                    final CharSequence[] sequences;
                    if (jobDetail.getEmp_phone() == null || jobDetail.getEmp_phone().isEmpty() || jobDetail.getEmp_phone().equals("null")) {
                        empPhoneText.setVisibility(View.GONE);
                    } else {
                        contactPhone = jobDetail.getEmp_phone();
                        empPhoneText.setText(contactPhone);
                        empPhoneText.setTextColor(getResources().getColor(R.color.app_theme_color));
                        if (contactPhone != null && contactPhone.contains(",")) {
                            sequences = contactPhone.split(CommonUtils.COMMA);
                            empPhoneText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPhoneChooser(sequences);

                                }
                            });
                        } else {
                            empPhoneText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (isPermissionOptional()) {
                                        callLogStore.insertCallRecord(contactPhone, AppPreferences.getUid(getActivity()), jobId);
                                        Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone));
                                        startActivity(phoneCallIntent);
                                    } else {
                                        requestCallPermission(AppUtils.typeFirst);
                                    }
                                }
                            });
                        }
                    }

                    if (jobDetail.getEmp_about() == null || jobDetail.getEmp_about().isEmpty() || jobDetail.getEmp_about().equals("null")) {
                        empAboutText.setVisibility(View.GONE);
                        empAboutLabel.setVisibility(View.GONE);

                    } else {
                        empAboutText.setText(jobDetail.getEmp_about());
                    }

                    // Builds one HTML anchor per attachment and a map from attachment name to
                    // {"attachmentId", "Id"} extras. It also collects the ids with a leading
                    // comma, and the first id becomes attachmentId. Example: ids 12 and 40 give
                    // ",12,40", then "12,40", so attachmentId is 12. An empty list leaves
                    // attachmentId as it was. Attachments sharing a name keep only the last
                    // entry's extras.
                    if (jobDetail.getAttachments() == null) {
                        attachmentsLayout.setVisibility(View.GONE);
                        attachmentLayout.setVisibility(View.GONE);
                    } else {
                        List<JobDetail.JobAttachment> attachments = jobDetail.getAttachments();
                        StringBuilder emailText = new StringBuilder();
                        Map<String, Map<String, String>> extra = new HashMap<>();
                        StringBuilder attachmentIdStr = new StringBuilder();
                        for (JobDetail.JobAttachment attachment : attachments) {
                            Map<String, String> data = new HashMap<>();
                            data.put("attachmentId", attachment.getId().toString());
                            data.put("Id", jobId);
                            extra.put(attachment.getName(),data);
                            emailText.append("<a href=\"");
                            emailText.append(attachment.getUrl(session));
                            emailText.append("\">");
                            emailText.append(attachment.getName());
                            emailText.append("</a>");
                            emailText.append("<br><br>");
                            attachmentIdStr.append(",");
                            attachmentIdStr.append(attachment.getId().toString());
                        }
                        String tempAttachmentId = attachmentIdStr.length() > 0 ? attachmentIdStr.toString().substring(1) : CommonUtils.EMPTY;
                        if(!TextUtils.isEmpty(tempAttachmentId)){
                            attachmentId = Integer.parseInt(tempAttachmentId.split(CommonUtils.COMMA)[0]);
                        }
                        setLinkedHtmlText(attachmentsText, emailText.toString(), extra);
                    }

                    // This check must come after every block above has set its views' visibility.
                    // The employer section shows when any of phone, email label, contact-person
                    // label or about label is still visible.
                    if (empPhoneText.getVisibility() == View.GONE && empEmailLabel.getVisibility() == View.GONE && empContactPersonLabel.getVisibility() == View.GONE && empAboutLabel.getVisibility() == View.GONE) {
                        empDetailsLayout.setVisibility(View.GONE);
                    } else {
                        empDetailsLayout.setVisibility(View.VISIBLE);
                    }

                    // The company section is shown when either the website label or the company
                    // profile label survived.
                    if (empWebsiteText.getVisibility() == View.GONE && companyProfileLabel.getVisibility() == View.GONE) {
                        companyDetailsSection.setVisibility(View.GONE);
                    } else {
                        companyDetailsSection.setVisibility(View.VISIBLE);
                    }

                    if (jobDetail.getJobRelatedMessage() != null) {
                        walkInMessageText.setText(jobDetail.getJobRelatedMessage());
                        messageIconText.setText(jobDetail.getAction_icon());
                    } else {
                        messageLayout.setVisibility(View.GONE);
                    }

                    // Hides the interview section only when time, date, email, phone and HR rows
                    // are all hidden. The "more" toggle is then hidden too, so it cannot open an
                    // empty section.
                    if (startTimeLayout.getVisibility() == View.GONE && dateLayout.getVisibility() == View.GONE
                            && empEmailText.getVisibility() == View.GONE && empPhoneText.getVisibility() == View.GONE
                            && hrDetailLayout.getVisibility() == View.GONE) {
                        interviewAddressSection.setVisibility(View.GONE);
                    }

                    if (interviewAddressSection.getVisibility() == View.GONE) {
                        interviewAddMoreLayout.setVisibility(View.GONE);
                    }

                    // Only non-empty share texts replace the defaults, so a reload with a missing
                    // text keeps the earlier value.
                    if (!TextUtils.isEmpty(jobDetail.getShrMsgWA())) {
                        shareWhatsAppMsg = jobDetail.getShrMsgWA();
                    }
                    if (!TextUtils.isEmpty(jobDetail.getShrMsgFB())) {
                        shareFacebookMsg = jobDetail.getShrMsgFB();
                    }
                    if (!TextUtils.isEmpty(jobDetail.getShrMsgAS())) {
                        shareAsMsg = jobDetail.getShrMsgAS();
                    }
                    if (!TextUtils.isEmpty(jobDetail.getShrMsgCLTCB())) {
                        shareClickToCallMsg = jobDetail.getShrMsgCLTCB();
                    }



                    List<SelectableItem> tags = jobDetail.getTagsInfoList();
                    showRelatedSkills(tags);

                } catch (Exception err) {
                    System.out.println("Error" + err);
                }
            }

        } else {
            // With no job, only the progress is hidden; the content and error views stay as they
            // were.
            hideProgress();
            boolean isHomeActivity = (getActivity() instanceof HomeActivity);

        }


        // Registers the loaded job for app indexing under its title and a link built from its id.
        if (isAdded() && jobDetail != null) {
            AppUtils.startAppIndexing(jobDetail.getTitle(), CommonUtils.EMPTY, "http://links.example/a/" + jobDetail.getId(), getContext());
        }
    }

    /**
     * Called for a failed load while the fragment is attached. I/O and no-connection errors show
     * the network message without the refresh control. A timeout shows only the refresh control.
     * Any other exception is just logged. The content and the main button are hidden in the first
     * two cases.
     */
    @Override
    public void onError(Exception exception) {
        if (isAdded()) {
            hideProgress();
            if ((exception != null)) {
                if (exception instanceof IOException || exception instanceof NoConnectionError) {
                    detailScrollView.setVisibility(View.GONE);
                    networkIssueLayout.setVisibility(View.VISIBLE);
                    networkIssueText.setVisibility(View.VISIBLE);
                    interestedButton.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                } else if (exception instanceof TimeoutError) {
                    detailScrollView.setVisibility(View.GONE);
                    networkIssueLayout.setVisibility(View.GONE);
                    networkIssueText.setVisibility(View.GONE);
                    interestedButton.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                } else {
                    CommonUtils.writeLog("Error is not from above:- " + exception.getMessage());
                }
            } else {
                CommonUtils.writeLog("Exception is null");

            }
        }
    }

    /**
     * Rewrites the phone number on the given contact's phone data rows, selected by contact id and
     * phone MIME type. An empty number gives an empty batch, so nothing changes. Remote and apply
     * failures are printed, not thrown.
     */
    public void updateContactPhone(String contactPhone, Context context, int contactId) {


        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] params = new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
        if (!contactPhone.isEmpty()) {
            operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection(where,
                            params)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactPhone)
                    .build());
        }


        try {
            context.getContentResolver().
                    applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses a handler by exact equality between requestUrl and the session URLs; a reply from
     * any other URL is ignored.
     */
    @Override
    public void onRequestSuccess(String response, String requestUrl) {
        if (requestUrl.equals(session.getAmazonAdUrl())) {
            try {
                // The product reply carries three parallel arrays, and entry i of each forms one
                // product. If a price or image array is shorter than the URL array, getString
                // throws a JSONException. Products added so far stay in the list, and the section
                // stays hidden.
                JSONObject resObj = new JSONObject(response);
                JSONArray url = resObj.optJSONArray("DetailPageURL");
                JSONArray imgUrl = resObj.optJSONArray("LargeImage");
                JSONArray price = resObj.optJSONArray("FormattedPrice");
                for (int i = 0; i < url.length(); i++) {
                    String arrUrlString = url.getString(i);
                    String arrImgurl = imgUrl.getString(i);
                    String arrprice = price.getString(i);
                    AmazonProduct product = new AmazonProduct();
                    product.setProductUrl(arrUrlString);
                    product.setProductImageUrl(arrImgurl);
                    product.setProductPrice(arrprice);
                    products.add(product);
                    productAdapter.notifyDataSetChanged();
                }
                adLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestUrl.equals(session.getAddUpdatePortalUserUrl())) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Only a reply code of 101 is processed. The screenName of a portal entry named
                // "whatsappbotChatUser", matched ignoring case, is saved as the bot phone. If none
                // is stored afterwards, the bot number is fetched, and only that reply goes on to
                // open the share link.
                Integer responseStatus = Integer.valueOf(jsonObject.optInt("successOrErrorCode"));
                if (responseStatus == 101) {
                    JSONObject result = jsonObject.optJSONObject("response");
                    JSONArray userportalAcctColl = result.optJSONArray("userPortalAcctColl");
                    for (int i = 0; i < userportalAcctColl.length(); i++) {
                        JSONObject userPortalobj = userportalAcctColl.optJSONObject(i);
                        String portalName = userPortalobj.optString("portalName");
                        if (portalName.equalsIgnoreCase("whatsappbotChatUser")) {
                            String accountId = userPortalobj.optString("screenName");
                            AppPreferences.setBotPhone(getContext(), accountId);
                        }

                    }
                    String userNumber = AppPreferences.getBotPhone(getContext());
                    if (isNullOrEmpty(userNumber)) {
                        fetchRawData(session.getBotNumberUrl());
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestUrl.equals(session.getBotNumberUrl())) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int responseStatus = jsonObject.optInt("successOrErrorCode");
                // A reply code of 0 stores the returned number and immediately opens the share
                // link, completing the flow handleEmailRequest started.
                if (responseStatus == 0) {
                    String accountId = jsonObject.optString("response");
                    AppPreferences.setBotPhone(getContext(), accountId);
                    openJobShareLink();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestUrl.equals(session.getMessageStatusUrl())) {
            try {
                JSONObject responseObj = new JSONObject(response);
                String receivedMessage = responseObj.optString("response");
                // optString never returns null, so every parsed message-status reply is logged.
                if (receivedMessage != null) {
                    Log.d(requestUrl, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Request failures from these URLs are only logged under the URL as tag; the screen does not
     * change.
     */
    @Override
    public void onRequestError(VolleyError error, String requestUrl) {
        Log.e(requestUrl, error.toString());
    }

    /**
     * Routes a show or hide request to the progress dialog helpers.
     */
    @Override
    public void showProgress(boolean show) {

        if (show) {
            showProgressDialog();
        } else {
            hideProgress();
        }
    }

    /**
     * Each clickable view maps to one branch. The address row asks before opening a geo URI for
     * the encoded address. The attachment mail row confirms the saved email and falls back to the
     * account email. The "more" icons toggle their sections. The share, copy and refresh views
     * start their actions, and the similar-jobs row does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(interviewAddressLayout)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.redirectToGoogleMaps);
            alert.setMessage(R.string.directionsDisclaimer).setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {


                        public void onClick(DialogInterface dialog, int id) {
                            // "geo:0,0?q=" asks a maps app to search for the address text. Without
                            // a handler, a banner reports that no map app is installed.
                            Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(interviewAddressText.getText().toString()));

                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                messageHelper.show(getResources().getString(R.string.map_not_installed), Toast.LENGTH_SHORT);
                            }

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } else if (v.equals(attachmentMailText)) {
           final FeedbackHelper helper = new FeedbackHelper(getActivity());
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            // The address the user typed earlier takes priority; an empty one falls back to the
            // account email stored in preferences.
            String email = AppPreferences.getUserEnteredEmail(getActivity());

            if(email.isEmpty())
                email = AppPreferences.getEmail(getActivity());

            alert.setMessage(String.format(getResources().getString(R.string.mailAttachments),email)).setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {


                        public void onClick(DialogInterface dialog, int id) {
                            helper.sendEmailLink(attachmentId.intValue(), Integer.parseInt(jobId));
                        }
                    }).setNegativeButton("Send to another mail", new DialogInterface.OnClickListener() {


                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    showEmailEntryDialog();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } else if (v.equals(openingDetailsMoreIcon)) {
            if (openingDetailsLayout.getVisibility() == View.GONE) {
                openingDetailsLayout.setVisibility(View.VISIBLE);

            } else {
                openingDetailsLayout.setVisibility(View.GONE);

            }
        } else if (v.equals(interviewAddMoreIcon)) {
            if (interviewAddressSection.getVisibility() == View.GONE) {
                interviewAddressSection.setVisibility(View.VISIBLE);

            } else {
                interviewAddressSection.setVisibility(View.GONE);

            }
        } else if (v.equals(companyMoreIcon)) {
            if (companyDetailsSection.getVisibility() == View.GONE) {
                companyDetailsSection.setVisibility(View.VISIBLE);
            } else {
                companyDetailsSection.setVisibility(View.GONE);
            }
        } else if (v.equals(attachmentMoreText)) {
            if (attachmentsLayout.getVisibility() == View.GONE) {
                attachmentsLayout.setVisibility(View.VISIBLE);
            } else {
                attachmentsLayout.setVisibility(View.GONE);
            }
        } else if (v.equals(hideCompanyText)) {
            // Hides the company details and swaps the hide control back for the "more" icon.
            companyDetailsLayout.setVisibility(View.GONE);
            companyMoreIcon.setVisibility(View.VISIBLE);
            hideCompanyText.setVisibility(View.GONE);
        } else if (v.equals(whatsappText)) {
            shareToWhatsApp(session.getWhatsappShareString());
        } else if (v.equals(facebookText)) {
            shareToFacebook("https://www.facebook.com/sharer/sharer.php?u=http://share.example/%s");
        } else if (v.equals(refreshText) || v.equals(refreshLayout)) {
            fetchJobProfile();
        } else if (v.equals(copyText)) {
            copyJobLink(session.getLinkCopyString());
        } else if (v.equals(similarJobLayout)) {

        }
    }

    public boolean isValidEmail(String email) {
        String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Unless this is the first login, it makes HomeActivity visible and sets its current page to
     * this job's id before popping the fragment.
     */
    public void navigateToHome() {
        //click on home
        if (!isFirstLogin) {
            HomeActivity.isVisible = true;
            HomeActivity.currentPage = Integer.valueOf(jobId);
        }
        getFragmentManager().popBackStack();
    }

    /**
     * Fills the session's copy format with the job id, puts the result on the clipboard under the
     * label "label", and confirms with a toast.
     */
    public void copyJobLink(String copyJobLink) {
        String jobLink = String.format(copyJobLink, jobId);
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", jobLink);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), getResources().getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds "Apply for the job <title> :" followed by the formatted share text. getPackageInfo
     * throws NameNotFoundException when the target package is missing, which skips the share and
     * shows a toast. Otherwise the send intent is restricted to that package, a chooser opens, and
     * the share is tracked.
     */
    public void shareToWhatsApp(String shareJobText) {

        PackageManager pm = getActivity().getPackageManager();
        try {


            String message = String.format("Apply for the job %s :", jobTitle);

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            String text = String.format(shareJobText, jobId);
            message = message.concat(text);
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(waIntent, "Share with"));

            trackShareAnalytics();
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), getResources().getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the content and redraws the button from the store. For an APPLIED_JOB status, it
     * offers the apply channels while the quiz is not done, or toasts that the test was already
     * given when the status is 1.
     */
    public void refreshAfterAction(String statusToLog) {
        if (isAdded()) {
            detailScrollView.setVisibility(View.VISIBLE);
            networkIssueLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            networkIssueText.setVisibility(View.GONE);
            updateApplyButton();
            if (statusToLog.equals(JobDetail.APPLIED_JOB)) {
                //show quiz like dialog
                int quizStatus = quizStore.getTestInfo(campaignId);
                if (quizStatus != 1)
                    showApplyChannelDialog();
                else if(statusToLog.equals(JobDetail.APPLIED_JOB)
                        && quizStore.getTestInfo(campaignId) == 1){
                    Toast.makeText(getActivity(),"You have given this test",Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Searches the ACTION_SEND handlers for the first activity whose class name contains
     * "facebook". It sends the formatted text to that component as a new task and stops searching.
     * With no match, a toast says sharing is unavailable; with no activity attached, nothing
     * happens.
     */
    public void shareToFacebook(String shareJobText) {

        String message = String.format(shareJobText, jobId);
        boolean facebookAppFound = false;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        if (getActivity() != null) {
            List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
            for (ResolveInfo info : matches) {
                if (info == null) continue;
                if (info.activityInfo != null && info.activityInfo.name != null && info.activityInfo.name.contains("facebook")) {
                    ComponentName cn = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setComponent(cn);
                    getActivity().startActivity(shareIntent);
                    facebookAppFound = true;
                    break;
                }
            }
            if (!facebookAppFound) {
                Toast.makeText(getActivity(), getResources().getString(R.string.fb_not_available), Toast.LENGTH_LONG).show();

            }
        }
    }


    /**
     * Keeps the app's contact in the address book in step with Remote Config. It finds the stored
     * number by the configured name, then resolves that number to a contact id. A missing contact
     * is added; an existing one gets the configured number. Nothing happens when the configured
     * number is empty.
     */
    public void syncContact() {
        if (isAdded()) {
            String contactName = remoteConfig.getString(ApiUrls.SKILLMAP_APP_NUMBER_NAME_KEY);
            String contactPhoneNumber = remoteConfig.getString(ApiUrls.SKILLMAP_APP_NUMBER_KEY);
            if (contactPhoneNumber != null && !TextUtils.isEmpty(contactPhoneNumber)) {
                String storedContactNumber = getContactNumber(contactName, getActivity());
                int id = AppUtils.unknownErrorCode;
                if (!TextUtils.isEmpty(storedContactNumber) && getActivity() != null) {
                    id = JobDetailFragment.lookupContactId(storedContactNumber, getActivity());
                }
                if (id == AppUtils.unknownErrorCode) {
                    addContact(contactName, contactPhoneNumber);
                } else {
                    updateContactPhone(contactPhoneNumber, getActivity(), id);
                }
            }
        }
    }

    /**
     * Inserts a raw contact with a null account type and name, which makes it a device-local
     * contact. The name row and the mobile phone row refer back to operation index 0 for the new
     * raw contact id, so the raw contact insert must stay first.
     */
    public void addContact(String contactName, String contactNumber) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        int rawContactInsertIndex = operations.size();
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactName)
                        .build());

        //for phone number
        operations.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        try {
            if (getActivity() != null)
                getActivity().getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the phone number stored on the device for the contact with the given name.
     *
     * @param contactName name of the contact
     * @param context
     * @return the number without dashes, or an empty string
     */
    public String getContactNumber(String contactName, Context context) {


        // Scans every phone row and returns the number of the first row whose display name equals
        // contactName, ignoring case, with dashes removed; "98-76-54" becomes "987654". When no
        // row matches or the query is empty, the result is empty.
        String phoneNumber = CommonUtils.EMPTY;
        Cursor cursorPhone;
        Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String DisplayName = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        String Number = ContactsContract.CommonDataKinds.Phone.NUMBER;
        String[] projections = {
                DisplayName, Number
        };
        cursorPhone = context.getContentResolver().query(uriPhone, projections, null, null, null);
        if ((cursorPhone != null ? cursorPhone.getCount() : 0) == 0) {
            if (cursorPhone != null) {
                cursorPhone.close();
            }
            return CommonUtils.EMPTY;
        } else {
            int displayNameIndex = cursorPhone.getColumnIndex(DisplayName);
            int numberIndex = cursorPhone.getColumnIndex(Number);
            cursorPhone.moveToFirst();
            do {
                String storedContactName = cursorPhone.getString(displayNameIndex);
                String storedContactNumber = cursorPhone.getString(numberIndex);
                if (!TextUtils.isEmpty(storedContactName) && storedContactName.equalsIgnoreCase(contactName)) {
                    cursorPhone.close();
                    return storedContactNumber.replace("-", "");
                }
            }
            while (cursorPhone.moveToNext());
            cursorPhone.close();
        }

        if (!TextUtils.isEmpty(phoneNumber))
            return phoneNumber.replace("-", "");
        else
            return phoneNumber;
    }

    /**
     * Creates and shows a new cancelable progress dialog each time, overwriting the reference to
     * any earlier one.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Dismisses only a showing dialog, and only while the fragment is attached.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing() && isAdded()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the call-feedback report for the first call record of this job, but only when online
     * and at least one record exists. It passes the record's id, the employer number and the four
     * share texts. Because onResume calls it every time, any resume with a record for this job
     * opens the report.
     */
    private void openJobReport() {
        if (networkChecker.isOnline()) {
            ArrayList<WalkInRecord> walkInHeaders = callLogStore.getCallHistoryForWalkIn(jobIdNumber);

            if (!walkInHeaders.isEmpty()) {
                WalkInRecord walkInRecord = walkInHeaders.get(0);
                Intent walkInDetailfragment = new Intent(getActivity(), JobDetailReport.class);
                walkInDetailfragment.putExtra("walkinId", jobId);
                walkInDetailfragment.putExtra("intent_call_track_id", walkInRecord.getId());
                walkInDetailfragment.putExtra("intent_feed_back_type", "call_feed_back");
                walkInDetailfragment.putExtra("intent_call_phone_number", walkInRecord.getEmpNumber());
                walkInDetailfragment.putExtra("intent_share_wa", shareWhatsAppMsg);
                walkInDetailfragment.putExtra("intent_share_as", shareAsMsg);
                walkInDetailfragment.putExtra("intent_share_fb", shareFacebookMsg);
                walkInDetailfragment.putExtra("intent_share_ctcb", shareClickToCallMsg);
                startActivity(walkInDetailfragment);

            }
        }
    }

    /**
     * Tracks the screen, marks the job-search section in HomeActivity and hides its button for
     * this view, then checks for a pending call report.
     */
    @Override
    public void onResume() {
        super.onResume();
        trackScreen(getString(R.string.com_talvabex_FragmentPac_JobDataDetail));
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setSelectedSection(MenuSection.JOB_SEARCH);
            ((HomeActivity) getActivity()).hideFabForDetail();
        }
        openJobReport();
    }

    /**
     * Runs before onCreateView, so downloadHelper and remoteConfig exist before onJobLoaded,
     * sendEmail or syncContact use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadHelper = new DownloadHelper(getActivity());
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /**
     * Releases what this fragment registered: the download receiver, only if
     * registerDownloadReceiver set the flag, and the call-state listener, by switching it to
     * LISTEN_NONE.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadHelper != null && downloadHelper.downloadReceiver != null && downloadReceiverRegistered) {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(downloadHelper.downloadReceiver);
                downloadReceiverRegistered = false;
            }
        }
        if (callStateListener != null && getContext() != null) {
            ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        boolean isHomeActivity = (getActivity() instanceof HomeActivity);
    }

    @Override
    public void onPause() {

        super.onPause();
        if (isAdded()) {
            boolean isHomeActivity = (getActivity() instanceof HomeActivity);
        }
    }
}
