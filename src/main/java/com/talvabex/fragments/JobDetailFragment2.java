/*
 * Shows the full detail of one job and lets the user apply, share or open its attachments.
 * onCreateView reads the job id from the arguments, binds and styles the views, and starts a
 * JobDetailFetcher with this fragment as its listener. onJobLoaded stores the share texts,
 * attachment links and employer email and phone, then calls refreshJobDetails, which posts the job
 * id to session.getHindiJobDetailUrl(); onRequestSuccess parses that JSON and passes its fields to
 * bindJobDetails. Fields such as actionType, phoneNumber, employerWebsiteUrl and attachmentId are
 * filled by these callbacks and read later by the click handlers, chiefly onInterestedClicked. On
 * errors the scroll view is replaced by a network notice or a refresh control.
 */
package com.talvabex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvabex.R;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.SkillMapJobWebView;
import com.talvabex.adapters.AmazonProductAdapter;
import com.talvabex.network.JobDetailFetcher;
import com.talvabex.api.RemoteConfigKeys;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.fragments2.NetworkFragment;
import com.talvabex.helpers.DeepScrollView;
import com.talvabex.helpers.LocaleHelper;
import com.talvabex.model.AmazonProduct;
import com.talvabex.model.JobDetail;
import com.talvabex.util.AnalyticsDimensions;
import com.talvabex.util.AppPreferences;
import com.talvabex.util.FeedbackHelper;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is both the click listener for every view wired in setClickListeners and the
 * JobDetailListener handed to JobDetailFetcher, so user taps and fetch results both arrive through
 * methods of this class and share its fields.
 */
public class JobDetailFragment2 extends NetworkFragment implements View.OnClickListener, JobDetailFetcher.JobDetailListener {

    private DeepScrollView detailScrollView;
    private LinearLayout hrDetailLayout;
    private RelativeLayout messageLayout;
    private LinearLayout companyProfileLayout;
    private LinearLayout dateLayout;
    private LinearLayout companyDetailsLayout, interviewAddressLayout;
    private LinearLayout employerWebsiteLayout;
    private LinearLayout openingDetailsLayout;
    private LinearLayout startTimeLayout;
    private LinearLayout networkIssueLayout;
    private LinearLayout refreshLayout;
    private LinearLayout attachmentsLayout;


    private Button interestedButton;
    private TextView walkInDataText;
    private TextView companyNameText;
    private TextView experienceText;
    private TextView interviewTimeText;
    private TextView salaryText;
    private TextView cityText;
    private TextView companyProfileText;
    private TextView walkInMessageText;
    private TextView vacancyText;
    private TextView openingDiscText;
    private TextView interviewAddressText;
    private TextView jobDescText;
    private TextView networkIssueText;
    private TextView industryDataText;
    private TextView roleDataText;
    private TextView headingText;
    private TextView functionalDataText;
    private TextView roleCategoryDataText;
    private TextView keyDataText;
    private TextView jobCandidaeDesc;
    private TextView shareFriendsText;
    private TextView employerWebsiteText;
    private TextView contactPersonText;
    private TextView employerPhoneText;
    private TextView employerEmailText;
    private TextView employerAboutText;
    private TextView employerWebsiteValueText;
    private TextView interviewDateText;
    private TextView openingDetailsMoreText;
    private TextView companyTitleText;
    private TextView companyHideText;
    private TextView candidateDescriptionText;
    private TextView interviewAddText;
    private TextView industryText;
    private TextView roleTitleText;
    private TextView functionalTitleText;
    private TextView roleCategoryTitleText;
    private TextView keySkillTitleText;
    private TextView qualificationText;
    private TextView attachmentsText;
    private TextView attachmentMailText;
    private TextView attachmentMoreText;
    private TextView companyMoreText;
    private TextView monthText;
    private TextView dateText;
    private TextView whatsappText;
    private TextView facebookText;
    private TextView interviewAddMoreText;
    private RecyclerView amazonRecyclerView;
    private TextView refreshText;
    private TextView copyText;
    private TextView messageIconText;
    private TextView employerEmailView;
    private TextView employerAboutView;
    private RecyclerView.Adapter amazonAdapter;

    private RelativeLayout interviewAddressSection;
    private TextView candidateDescView;
    private RelativeLayout desiredProfileLayout;

    private RelativeLayout vacanciesLayout;
    private RelativeLayout experienceLayout;
    private RelativeLayout jobLocationLayout;
    private RelativeLayout salaryLayout;
    private RelativeLayout jobQualificationSection;
    private RelativeLayout companyTitleLayout;
    private RelativeLayout attachmentLayout;
    private List<AmazonProduct> amazonAdItems;
    private LinearLayout employerDetailsLayout;
    private LinearLayout companyDetailsSection;

    /**
     * The three share templates start empty and are replaced in onJobLoaded only by non-blank
     * texts. Each is later run through String.format with the user's referral value, so a template
     * is expected to hold one %s.
     */
    private String whatsappShareMessage = CommonUtils.EMPTY;
    private String facebookShareMessage = CommonUtils.EMPTY;
    private String clipboardShareMessage = CommonUtils.EMPTY;
    /**
     * Despite its name, this holds the first attachment's url, stored by bindJobDetails. It is the
     * target for the "viewwebsite" action and the fallback when a downloaded file cannot be
     * opened; openEmployerWebsite does nothing while it is empty.
     */
    private String employerWebsiteUrl = CommonUtils.EMPTY;
    /**
     * Raw job id taken from the fragment arguments; refreshJobDetails sends it as the "jobId"
     * request parameter.
     */
    String jobId;
    /**
     * Numeric form of jobId, parsed once in onCreateView. It goes into intent extras, the email
     * subject, call records and the attachment extras map.
     */
    private int jobIdNumber;
    /**
     * Set in onJobLoaded only when the employer phone is present. It may hold several numbers
     * separated by commas, which sends the user to pickPhoneNumber instead of straight to the
     * dialer.
     */
    private String phoneNumber;
    /**
     * Created at the end of onCreateView. It must exist before the "viewwebsite" action or the
     * single-number phone tap runs, because both dereference it.
     */
    private CallingDetailsDatabase linkHelper;

    /**
     * Chosen by bindJobDetails from the response: "callnow", "sendemail", "viewwebsite" or
     * "apply". While it is still empty, onInterestedClicked falls through to its default branch
     * and does nothing.
     */
    private String actionType = CommonUtils.EMPTY;
    /**
     * Read only by buildMailBody, where it fills the greeting line.
     */
    private String recipientName = CommonUtils.EMPTY;
    /**
     * Stays null until onJobLoaded parses the attachment ids. openEmployerWebsite adds it as an
     * extra only when it is set, and the mail-attachment flows pass it to
     * FeedbackHelper.sendEmailLink.
     */
    private Integer attachmentId;

    /**
     * Obtained in c(); sendEmail reads the CC address from it, so c() must have run before any
     * email is composed.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * A single dialog shared by showProgress and dismissProgressDialog. It is rebuilt whenever no
     * dialog exists or the old one is hidden.
     */
    private ProgressDialog progressDialog;


    private View rootView;

    /**
     * Safe to call at any time, including when no dialog was ever created. It is invoked from the
     * lifecycle overrides, the error callbacks and the request-success path.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private void initLinkHelper() {
        linkHelper = new CallingDetailsDatabase(getActivity());
    }

    /**
     * Asks for confirmation before leaving the app for directions. "Yes" reads the address text at
     * the moment of the tap, so it shows whatever bindJobDetails last put there.
     */
    private void showDirectionsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.redirectToGoogleMaps);
        builder.setMessage(R.string.directionsDisclaimer)
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String address = interviewAddressText.getText().toString();

                        // Uri.encode makes the free-text address safe as a query value, so a space
                        // becomes %20. The 0,0 centre lets the maps app place the result by search
                        // alone.
                        String uriString = "geo:0,0?q=" + Uri.encode(address);
                        Uri gmmIntentUri = Uri.parse(uriString);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                        // When no app can handle the geo intent, the exception is swallowed and
                        // the dialog just closes.
                        try {
                            startActivity(mapIntent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Opens the in-app web view on the stored attachment url and passes the same url as both the
     * optimized and original address. The empty extras fill keys the web view expects; the
     * attachment id is added only when one was parsed.
     */
    private void openEmployerWebsite() {
        if (!TextUtils.isEmpty(employerWebsiteUrl)) {
            Intent websiteIntent = new Intent(getActivity(), SkillMapJobWebView.class);

            websiteIntent.putExtra("intent_job_detail_open_website", Boolean.TRUE);
            websiteIntent.putExtra("intent_job_id", jobIdNumber);
            websiteIntent.putExtra("url_optimized", employerWebsiteUrl);
            websiteIntent.putExtra("originalUrl", employerWebsiteUrl);
            websiteIntent.putExtra("intent_website_error_handler_data", CommonUtils.EMPTY);
            websiteIntent.putExtra("header_title", "Employer Website");
            websiteIntent.putExtra("intent_website_share_text", CommonUtils.EMPTY);
            websiteIntent.putExtra("intent_content_html", CommonUtils.EMPTY);
            if (attachmentId != null)
                websiteIntent.putExtra("intent_attachment_id_website", attachmentId);
            startActivity(websiteIntent);
        }
    }

    /**
     * Offers to mail the attachments to the user's address. "Yes" asks FeedbackHelper to send the
     * link for attachmentId and the job. The other button closes this dialog and opens
     * showChangeEmailDialog so the user can type a different address.
     */
    private void showSendAttachmentsDialog() {
        if(getActivity() != null){
            final FeedbackHelper feedbackHelper = new FeedbackHelper(getActivity());
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            String userEnteredEmail = AppPreferences.getUserEnteredEmail(getActivity());
            // An address the user typed earlier takes priority. For example, with a stored
            // user-entered address that one is shown, while with an empty one the saved account
            // email from AppPreferences is used instead.
            String emailId = userEnteredEmail.isEmpty() ? AppPreferences.getEmail(getActivity()) : userEnteredEmail;

            builder.setMessage(String.format(getResources().getString(R.string.mailAttachments), emailId)).setCancelable(true)
                    .setPositiveButton(getString(R.string.positive_dialog_response), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {

                            feedbackHelper.sendEmailLink(attachmentId,jobIdNumber);

                        }
                    }).setNegativeButton(getString(R.string.send_other_email), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    showChangeEmailDialog();
                }
            });


            AlertDialog alert = builder.create();
            alert.show();
       
        }
        
    }


    /**
     * Every listener is this fragment, so onClick tells the taps apart by view id.
     * interviewAddressSection and employerPhoneText get their listeners later, and only when their
     * data is present. This must run after bindViews has filled the fields, or each call here
     * dereferences null.
     */
    private void setClickListeners() {

        copyText.setOnClickListener(this);
        companyMoreText.setOnClickListener(this);
        companyHideText.setOnClickListener(this);
        attachmentMoreText.setOnClickListener(this);
        whatsappText.setOnClickListener(this);
        facebookText.setOnClickListener(this);
        attachmentMailText.setOnClickListener(this);
        openingDetailsLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        interviewAddMoreText.setOnClickListener(this);
        refreshText.setOnClickListener(this);

        openingDetailsMoreText.setOnClickListener(this);
        interestedButton.setOnClickListener(this);


    }

    /**
     * Looks up every view in rootView, so it must run after the layout is inflated in
     * onCreateView. It ends with setClickListeners because that method uses the fields found here.
     */
    private void bindViews() {

        LinearLayout amazonAdLayout = (LinearLayout) rootView.findViewById(R.id.amazon_ad_layout);
        amazonRecyclerView = (RecyclerView) rootView.findViewById(R.id.joblisting_amazon_recyclerview);
        // The adapter is backed by this list. It starts empty, and anything added to amazonAdItems
        // would still need a notify call on amazonAdapter before it shows.
        amazonAdItems = new ArrayList<>();
        amazonAdapter = new AmazonProductAdapter(amazonAdItems, getActivity());
        // Horizontal layout with reverseLayout set to true, so items are laid out starting from
        // the end edge of the row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        amazonRecyclerView.setLayoutManager(mLayoutManager);
        amazonRecyclerView.setAdapter(amazonAdapter);
        detailScrollView = (DeepScrollView) rootView.findViewById(R.id.detail_scroll);

        networkIssueText = (TextView) rootView.findViewById(R.id.networkIssueText);
        refreshText = (TextView) rootView.findViewById(R.id.txtRefresh);
        walkInMessageText = (TextView) rootView.findViewById(R.id.walkInMessage);
        copyText = (TextView) rootView.findViewById(R.id.txt_copy);

        Activity activity = getActivity();
        if(activity instanceof HomeActivity) {
           
        }

        messageIconText = (TextView) rootView.findViewById(R.id.txtMessageIcon);

        interviewAddressSection = (RelativeLayout) rootView.findViewById(R.id.interview_address_section);
        candidateDescView = (TextView) rootView.findViewById(R.id.txt_candidate_desc_detail);
        attachmentMoreText = (TextView) rootView.findViewById(R.id.attachment_more);
        attachmentMailText = (TextView) rootView.findViewById(R.id.attachment_mail);
        attachmentsLayout = (LinearLayout) rootView.findViewById(R.id.lin_attachments);
        attachmentsText = (TextView) rootView.findViewById(R.id.attachments);
        monthText = (TextView) rootView.findViewById(R.id.txt_month);
        dateText = (TextView) rootView.findViewById(R.id.txt_date);

        walkInDataText = (TextView) rootView.findViewById(R.id.walkindata);
        companyNameText = (TextView) rootView.findViewById(R.id.txt_cmpny_name);
        experienceText = (TextView) rootView.findViewById(R.id.txt_exp);
        interviewTimeText = (TextView) rootView.findViewById(R.id.txt_intw_time);
        salaryText = (TextView) rootView.findViewById(R.id.txt_salary);
        cityText = (TextView) rootView.findViewById(R.id.txt_city);
        companyProfileText = (TextView) rootView.findViewById(R.id.cmp_pro_txt);
        vacancyText = (TextView) rootView.findViewById(R.id.txt_vacancy);
        interviewAddressText = (TextView) rootView.findViewById(R.id.txt_intw_address);
        jobDescText = (TextView) rootView.findViewById(R.id.txt_job_desc);
        industryDataText = (TextView) rootView.findViewById(R.id.industrydata);
        roleDataText = (TextView) rootView.findViewById(R.id.roledata);
        headingText = (TextView) rootView.findViewById(R.id.textView);
        functionalDataText = (TextView) rootView.findViewById(R.id.functionaldata);
        roleCategoryDataText = (TextView) rootView.findViewById(R.id.rolecatdata);
        keyDataText = (TextView) rootView.findViewById(R.id.keydata);
        // Looks up the same id as candidateDescView, so both fields point to one view.
        candidateDescriptionText = (TextView) rootView.findViewById(R.id.txt_candidate_desc_detail);

        employerWebsiteText = (TextView) rootView.findViewById(R.id.txt_emp_website);
        contactPersonText = (TextView) rootView.findViewById(R.id.txt_emp_contact_person);
        employerPhoneText = (TextView) rootView.findViewById(R.id.txt_emp_phone);
        employerEmailText = (TextView) rootView.findViewById(R.id.txt_emp_email);
        employerAboutText = (TextView) rootView.findViewById(R.id.txt_emp_about);
        employerWebsiteValueText = (TextView) rootView.findViewById(R.id.emp_website);
        interviewDateText = (TextView) rootView.findViewById(R.id.interDateTxt);
        openingDetailsMoreText = (TextView) rootView.findViewById(R.id.txtOpeningDetailsMore);
        shareFriendsText = (TextView) rootView.findViewById(R.id.txtShareFriends);
        companyTitleText = (TextView) rootView.findViewById(R.id.txt_comp_title);
        openingDiscText = (TextView) rootView.findViewById(R.id.txtOpeningDisc);

        employerEmailView = (TextView) rootView.findViewById(R.id.emp_email);
        employerAboutView = (TextView) rootView.findViewById(R.id.emp_about);


        interviewAddMoreText = (TextView) rootView.findViewById(R.id.txt_interview_addMore);
        interviewAddText = (TextView) rootView.findViewById(R.id.txt_interview_add);
        industryText = (TextView) rootView.findViewById(R.id.txt_industry);
        roleTitleText = (TextView) rootView.findViewById(R.id.txt_role_title);
        functionalTitleText = (TextView) rootView.findViewById(R.id.txt_functional_title);
        roleCategoryTitleText = (TextView) rootView.findViewById(R.id.txt_rolecat_title);
        keySkillTitleText = (TextView) rootView.findViewById(R.id.txt_keyskill_title);
        qualificationText = (TextView) rootView.findViewById(R.id.txt_Qualification_desc);
        whatsappText = (TextView) rootView.findViewById(R.id.txt_whatsapp);
        facebookText = (TextView) rootView.findViewById(R.id.txt_fb);
        companyMoreText = (TextView) rootView.findViewById(R.id.txt_comp_more);
        companyDetailsLayout = (LinearLayout) rootView.findViewById(R.id.comp_details);
        interviewAddressLayout = (LinearLayout) rootView.findViewById(R.id.lin_interview_address);
        startTimeLayout = (LinearLayout) rootView.findViewById(R.id.startTime);
        employerWebsiteLayout = (LinearLayout) rootView.findViewById(R.id.llempWebsite);
        networkIssueLayout = (LinearLayout) rootView.findViewById(R.id.llnetworkIssueText);
        refreshLayout = (LinearLayout) rootView.findViewById(R.id.llRefresh);

        companyProfileLayout = (LinearLayout) rootView.findViewById(R.id.llCompanyProfileLay);

        hrDetailLayout = (LinearLayout) rootView.findViewById(R.id.llHrDetail);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.llDate);
        openingDetailsLayout = (LinearLayout) rootView.findViewById(R.id.llWholeOpeningDetailsMore);
        desiredProfileLayout = (RelativeLayout) rootView.findViewById(R.id.lin_desired_profile);
        desiredProfileLayout.setVisibility(View.GONE);
        vacanciesLayout = (RelativeLayout) rootView.findViewById(R.id.rlVacancies);
        experienceLayout = (RelativeLayout) rootView.findViewById(R.id.rlReqExp);
        jobLocationLayout = (RelativeLayout) rootView.findViewById(R.id.rlJobLocation);
        salaryLayout = (RelativeLayout) rootView.findViewById(R.id.rlOfferedSalary);
        companyTitleLayout = (RelativeLayout) rootView.findViewById(R.id.rlCompTitle);
        companyTitleLayout.setVisibility(View.GONE);
        attachmentLayout = (RelativeLayout) rootView.findViewById(R.id.rlAttachment);
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.rlMessage);
        jobQualificationSection = (RelativeLayout) rootView.findViewById(R.id.rlJobQualification);
        employerDetailsLayout = (LinearLayout) rootView.findViewById(R.id.lin_emp_details);
        companyDetailsSection = (LinearLayout) rootView.findViewById(R.id.lin_comp_details);
        companyHideText = (TextView) rootView.findViewById(R.id.txt_comp_hide);
        interestedButton = (Button) rootView.findViewById(R.id.btn_interested);

        setClickListeners();
    }

    /**
     * Loads the font asset once and applies the same Typeface object to every text view. It needs
     * bindViews to have run first, and it returns early when getActivity() is null because the asset manager
     * is reached through it.
     */
    private void applyTypeface() {

        if(getActivity() == null) return;

        Typeface robotoLight = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");

        walkInDataText.setTypeface(robotoLight);
        experienceText.setTypeface(robotoLight);
        interviewTimeText.setTypeface(robotoLight);
        salaryText.setTypeface(robotoLight);
        cityText.setTypeface(robotoLight);
        companyProfileText.setTypeface(robotoLight);
        walkInMessageText.setTypeface(robotoLight);
        vacancyText.setTypeface(robotoLight);
        openingDiscText.setTypeface(robotoLight);
        shareFriendsText.setTypeface(robotoLight);
        companyTitleText.setTypeface(robotoLight);
        interviewAddMoreText.setTypeface(robotoLight);
        openingDetailsMoreText.setTypeface(robotoLight);
        attachmentMoreText.setTypeface(robotoLight);
        companyMoreText.setTypeface(robotoLight);
        interviewDateText.setTypeface(robotoLight);

        candidateDescView.setTypeface(robotoLight);
        monthText.setTypeface(robotoLight);
        headingText.setTypeface(robotoLight);
        dateText.setTypeface(robotoLight);

        companyNameText.setTypeface(robotoLight);

        interviewAddressText.setTypeface(robotoLight);
        jobDescText.setTypeface(robotoLight);


        industryDataText.setTypeface(robotoLight);
        roleDataText.setTypeface(robotoLight);

        functionalDataText.setTypeface(robotoLight);
        roleCategoryDataText.setTypeface(robotoLight);

        keyDataText.setTypeface(robotoLight);
        candidateDescriptionText.setTypeface(robotoLight);
        employerWebsiteText.setTypeface(robotoLight);
        contactPersonText.setTypeface(robotoLight);
        employerEmailText.setTypeface(robotoLight);
        employerAboutText.setTypeface(robotoLight);

        employerAboutText.setTypeface(robotoLight);
        employerWebsiteValueText.setTypeface(robotoLight);
        employerAboutView.setTypeface(robotoLight);
        employerEmailView.setTypeface(robotoLight);
        interviewAddText.setTypeface(robotoLight);
        industryText.setTypeface(robotoLight);
        roleTitleText.setTypeface(robotoLight);
        functionalTitleText.setTypeface(robotoLight);
        roleCategoryTitleText.setTypeface(robotoLight);
        keySkillTitleText.setTypeface(robotoLight);
        qualificationText.setTypeface(robotoLight);
    }

    // Progressbar for showing loading
    private void showProgress() {

        if ((progressDialog == null) || (!progressDialog.isShowing())) {
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                return;
            }

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(true);
        }

        progressDialog.show();
    }

    /**
     * Sends one Google Analytics event for a WhatsApp job share, with the screen name and the
     * dimensions built by AnalyticsDimensions attached to the tracker. It is called only after the
     * share chooser has been started.
     */
    private void trackWhatsAppShare() {

        if(getActivity() != null) {
            Tracker mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker("UA-00000000-0");
            mTracker.setScreenName("Walkin Details");

            mTracker.send(AnalyticsDimensions.build(getActivity()));

            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setAction("WhatsApp clicked");
            eventBuilder.setCategory("Job share");
            eventBuilder.setLabel("submit");
            mTracker.send(eventBuilder.build());

        }

    }

    /**
     * Replaces a plain URLSpan with a ClickableSpan over the same range and with the same flags. A
     * tap then opens the in-app web view instead of an external browser. The start and end offsets
     * are read before the old span is removed, because afterwards they can no longer be looked up.
     */
    private void replaceUrlSpan(SpannableStringBuilder ssb, final URLSpan urlSpan, final Map<String, Map<String, String>> alaramInfoExtras) {

        int linkStart = ssb.getSpanStart(urlSpan);
        int linkEnd = ssb.getSpanEnd(urlSpan);
        int whatToFlagAsDesired = ssb.getSpanFlags(urlSpan);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The visible link text serves as the web view title and as the key into the
                // extras map. For example, an anchor shown as "Brochure.pdf" looks up the entry
                // that onJobLoaded stored under that attachment name.
                String linkName = ssb.subSequence(linkStart, linkEnd).toString();

                Intent websiteIntent = new Intent(getActivity(), SkillMapJobWebView.class);
                websiteIntent.putExtra("intent_job_detail_description_link_clicked", Boolean.TRUE);
                websiteIntent.putExtra("intent_job_id", jobIdNumber);
                websiteIntent.putExtra("url_optimized", urlSpan.getURL());
                websiteIntent.putExtra("originalUrl", urlSpan.getURL());
                websiteIntent.putExtra("intent_website_error_handler_data", CommonUtils.EMPTY);
                websiteIntent.putExtra("header_title", linkName);
                websiteIntent.putExtra("intent_website_share_text", CommonUtils.EMPTY);
                websiteIntent.putExtra("intent_content_html", CommonUtils.EMPTY);

                // Each entry in the looked-up map becomes a string extra, for example
                // "attachmentId" and "Id", so the web view knows which attachment and job the link
                // belongs to.
                if (alaramInfoExtras != null) {
                    Map<String, String> extras = alaramInfoExtras.get(linkName);
                    if (extras == null) extras = new HashMap<>();


                    for (Map.Entry<String, String> entry : extras.entrySet()) {
                        websiteIntent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
                startActivity(websiteIntent);
            }
        }, linkStart, linkEnd, whatToFlagAsDesired);

        // The original span is removed so only the new ClickableSpan reacts to the tap; otherwise
        // the URLSpan would also fire its own view intent.
        ssb.removeSpan(urlSpan);
    }

    /**
     * Converts the HTML to styled text, swaps every link for a clickable span through
     * replaceUrlSpan, and installs the result. Spans are collected over the whole sequence first,
     * so each link is handled exactly once.
     */
    private void setHtmlWithLinks(TextView textView, String html, Map<String, Map<String, String>> alarmData) {

        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan span : urls) {
            replaceUrlSpan(strBuilder, span, alarmData);
        }

        textView.setText(strBuilder);
        textView.setTextColor(getResources().getColor(R.color.blue));
        textView.setLinksClickable(true);
        // LinkMovementMethod is what sends taps to the ClickableSpans; without it the links would
        // render but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Fills the screen from the fields of the JSON response. A JSON null comes back from optString
     * as the text "null", so each value is tested for both empty and that literal before it is
     * shown. A section whose value is missing is hidden instead of being left blank.
     */
    private void bindJobDetails(String actionType, String jobName, String companyName, String minExperience, String maxExperience,
                                String openings, String compensation, String qualification, String description, String address,
                                String contactPerson, String contactNumber, String endDate, String companyProfile, String cities,
                                String atachmentName, String attachmentUrl, String email,String employer_website) {
        // Set the job name and company name
        walkInDataText.setText(jobName);
        companyNameText.setText(companyName);

        this.actionType = actionType;


        // actionType decides the label of the main button, the one-character icon text and the
        // hint message. "apply" hides the message row instead. Unknown values leave the layout
        // defaults, and onInterestedClicked will ignore the tap.
        switch (actionType) {
            case "callnow":
                interestedButton.setText(getString(R.string.call_now));
                messageIconText.setText("r");
                walkInMessageText.setText(getString(R.string.apply_call_message));
                break;
            case "sendemail":
                interestedButton.setText(getString(R.string.apply_with_email));
                messageIconText.setText("d");
                walkInMessageText.setText(getString(R.string.apply_email_message));
                break;
            case "viewwebsite":
                interestedButton.setText(getString(R.string.view_website));
                messageIconText.setText("S");
                walkInMessageText.setText(getString(R.string.apply_website_message));
                break;
            case "apply":
                interestedButton.setText(R.string.apply);
                messageLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // set the experience
        if (!(TextUtils.isEmpty(minExperience) || minExperience.equalsIgnoreCase("null"))) {
            // Only the minimum is checked; for example "2" and "5" give "2-5 years".
            experienceText.setText(minExperience + "-" + maxExperience + " years");
        } else {
            experienceLayout.setVisibility(View.GONE);
        }

        // set the number of openings
        if (!(TextUtils.isEmpty(openings) || openings.equalsIgnoreCase("null"))) {
            vacancyText.setText(openings);
        } else {
            vacanciesLayout.setVisibility(View.GONE);
        }

        // Set the locations
        if (!(TextUtils.isEmpty(cities) || cities.equalsIgnoreCase("null"))) {
            cityText.setText(cities);
        } else {
            jobLocationLayout.setVisibility(View.GONE);
        }

        // Set the compensation
        if (!(TextUtils.isEmpty(compensation) || compensation.equalsIgnoreCase("null"))) {
            salaryText.setText(compensation);
        } else {
            salaryLayout.setVisibility(View.GONE);
        }

        // Set the qualification
        if (!(TextUtils.isEmpty(qualification) || qualification.equalsIgnoreCase("null"))) {
            qualificationText.setText(qualification);
        } else {
            jobQualificationSection.setVisibility(View.GONE);
        }

        // Set the description
        if (!(TextUtils.isEmpty(description) || description.equalsIgnoreCase("null"))) {
            // The description is rendered as HTML. When it is missing, the description view keeps
            // whatever the layout holds and is not hidden.
            jobDescText.setText(Html.fromHtml(description));
        }

        if (!(TextUtils.isEmpty(address) || address.equalsIgnoreCase("null"))) {
            interviewAddressText.setText(Html.fromHtml(address));
            // The directions dialog is wired only when an address exists, which is why
            // setClickListeners does not register this view.
            interviewAddressSection.setOnClickListener(this);
        } else {
            interviewAddressSection.setVisibility(View.GONE);
        }


        // Set the contact person details
        if (!(TextUtils.isEmpty(contactPerson) || contactPerson.equalsIgnoreCase("null")) &&
                !(TextUtils.isEmpty(contactNumber) || contactNumber.equalsIgnoreCase("null"))) {

            if ((!TextUtils.isEmpty(contactPerson) && !contactPerson.equalsIgnoreCase("null"))) {
                contactPersonText.setText(contactPerson);
            } else {
                contactPersonText.setVisibility(View.GONE);
            }
            if ((!TextUtils.isEmpty(contactNumber) && !contactNumber.equalsIgnoreCase("null"))) {
                // Set the contact person number
                employerPhoneText.setText(contactNumber);
            } else {
                employerPhoneText.setVisibility(View.GONE);
            }
        } else {
            hrDetailLayout.setVisibility(View.GONE);

        }

        // onJobLoaded runs before this response arrives and may already have set or hidden the
        // same email views; this later pass can overwrite or hide them again.
        if ((!TextUtils.isEmpty(email) && !email.equalsIgnoreCase("null"))) {
            employerEmailText.setText(email);
        } else {
            employerEmailText.setVisibility(View.GONE);
            employerEmailView.setVisibility(View.GONE);

        }

        // The end date is cut at its "T" separator and its three dash-separated parts are printed
        // in reverse order, parts[2]/parts[1]/parts[0], after the "apply by" label. A missing date
        // hides the whole date row.
        if(!(TextUtils.isEmpty(endDate) || endDate.equalsIgnoreCase("null"))) {
            int index = endDate.indexOf("T");
            // Format the end date
            String dateString = endDate.substring(0, index);

            String[] dateParts = dateString.split("-");

            String formattedDate = getString(R.string.apply_by) + " - "
                    + dateParts[2] + '/' + dateParts[1] + '/' + dateParts[0];


            dateText.setText(formattedDate);

        }else{
            dateLayout.setVisibility(View.GONE);
        }
        // The start-time row is hidden for every job, whatever the response holds.
        startTimeLayout.setVisibility(View.GONE);

        if (!(TextUtils.isEmpty(companyProfile) || companyProfile.equalsIgnoreCase("null"))) {
            employerAboutText.setText(companyProfile);
        } else {
            employerDetailsLayout.setVisibility(View.GONE);
        }
        employerWebsiteLayout.setVisibility(View.GONE);

        if (!(TextUtils.isEmpty(employer_website) || employer_website.equalsIgnoreCase("null"))) {
            employerWebsiteValueText.setText(employer_website);

        } else {
            employerWebsiteLayout.setVisibility(View.GONE);
        }

        // Hide the company profile section
        companyProfileLayout.setVisibility(View.GONE);

        // Set the attachment details
        if (!(TextUtils.isEmpty(atachmentName) || atachmentName.equalsIgnoreCase("null"))) {
            attachmentsText.setText(atachmentName);
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }
        if (!(TextUtils.isEmpty(attachmentUrl) || attachmentUrl.equalsIgnoreCase("null"))) {
            employerWebsiteUrl = attachmentUrl;
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }

        TextUtils.isEmpty(employerEmailText.getText().toString());


    }

    /**
     * Composes the application email. ACTION_SENDTO with a bare mailto: data uri is offered only
     * to email apps. The subject carries the numeric job id, for example "Job Application(1234)",
     * and the HTML body is converted to styled text.
     */
    private void sendEmail(String message, String[] emails) {

        String ccEmail = remoteConfig.getString(RemoteConfigKeys.CC_EMAIL);
        Intent reportIntent = new Intent(Intent.ACTION_SENDTO);
        reportIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
        reportIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        reportIntent.putExtra(Intent.EXTRA_CC, new String[]{ccEmail});
        reportIntent.putExtra(Intent.EXTRA_SUBJECT, "Job Application" + "(" + jobIdNumber + ")");
        reportIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));

        try {
            startActivity(reportIntent);

        } catch (ActivityNotFoundException e) {
            // The toast is shown only while isAdded() holds, so a failure after the screen has gone
            // produces no message.
            if (isAdded()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the comma-split numbers as a list. The chosen one is opened in the dialer with
     * ACTION_DIAL, which fills in the number without placing the call, and only when
     * isPermissionOptional() allows it.
     */
    private void pickPhoneNumber(final CharSequence numbers[]) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.pick_number));
        builder.setItems(numbers, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                if (isPermissionOptional()) {
                    Intent dialerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers[which]));
                    startActivity(dialerIntent);
                } else {
                    checkFragmentState(AppUtils.typeFirst);
                }
            }
        });
        AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * Opens a file that was downloaded earlier with whatever app handles its type. The extension
     * is lowercased before the MIME lookup, so "PDF" and "pdf" both map to the same type.
     * NO_HISTORY keeps the viewer off the back stack, and if no app accepts the intent the remote
     * url is opened in the web view instead.
     */
    private void openDownloadedFile(final String webLinkPath, final String fileExt) {
        String ext = fileExt.toLowerCase();
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String mimeType = myMime.getMimeTypeFromExtension(ext);
        File possibleAttachment = new File(webLinkPath);
        Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
        openAttachmentIntent.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.talvabex.fileprovider", possibleAttachment), mimeType);
        openAttachmentIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(openAttachmentIntent);

        } catch (ActivityNotFoundException e) {
            openEmployerWebsite();
        }
    }

    private void checkFragmentState(int type) {

        if (!isAdded()) {
            return;
        }

        Activity activity = getActivity();
        if (activity instanceof HomeActivity) {

        }

    }

    /**
     * Fills the template's placeholder with the user's referral value, for example "Join via %s"
     * with "ABC" becomes "Join via ABC". The text is put on the clipboard when the service is
     * available. The confirmation toast is shown in either case.
     */
    private void copyToClipboard(String message) {
        String referralCode = AppPreferences.getReferral(getActivity());
        message = String.format(message, referralCode);
        if(getActivity() != null) {
            ClipboardManager clipboard = ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE));
            ClipData clip = ClipData.newPlainText("label", message);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the WhatsApp package is not installed,
     * which turns into the "not installed" toast. Otherwise the send intent is pinned to that
     * package, so the chooser offers only WhatsApp targets, and the share is tracked right after
     * the chooser starts.
     */
    private void shareOnWhatsApp(String message) {
        String referralCode = AppPreferences.getReferral(getActivity());
        
        if(getActivity() != null) {
            PackageManager pm = getActivity().getPackageManager();

            try {

                Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("text/plain");
                message = String.format(message, referralCode);

                // Throws if WhatsApp is not installed
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                waIntent.setPackage("com.whatsapp");

                waIntent.putExtra(Intent.EXTRA_TEXT, message);

                startActivity(Intent.createChooser(waIntent, getString(R.string.share_with)));
                trackWhatsAppShare();

            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lists every activity that accepts a plain-text send and targets the first one whose class
     * name contains "facebook". The toast appears only when no such activity is found. Null
     * entries in the result are skipped rather than failing.
     */
    private void shareOnFacebook(String message) {

        String referralCode = AppPreferences.getReferral(getActivity());
        message = String.format(message, referralCode);
        Intent fbIntent = new Intent(Intent.ACTION_SEND);
        fbIntent.setType("text/plain");
        fbIntent.putExtra(Intent.EXTRA_TEXT, message);
        if (getActivity() != null) {
            List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(fbIntent, 0);
            Boolean found = false;
            for (ResolveInfo info : resInfo) {

                if(info == null) continue;
                if (info.activityInfo == null) continue;

                if (info.activityInfo.name == null) continue;

                if (info.activityInfo.name.contains("facebook")) {
                    found = true;
                    ActivityInfo ai = info.activityInfo;
                    ComponentName component = new ComponentName(ai.applicationInfo.packageName, ai.name);

                    fbIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    fbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    fbIntent.setComponent(component);
                    getActivity().startActivity(fbIntent);
                    break;
                }
            }

            if (!found) {
                Toast.makeText(getActivity(), getResources().getString(R.string.fb_not_available), Toast.LENGTH_LONG).show();
            }
        }


    }

    private boolean isValidEmail(String email) {
        String regex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    /**
     * Lets the user type another address for the attachment mail. A valid address is saved as the
     * user-entered email, so showSendAttachmentsDialog offers it next time, and the link is sent
     * before the dialog closes. An empty or invalid entry leaves the dialog open with an error on
     * the field.
     */
    private void showChangeEmailDialog() {
        if(getActivity() != null) {
            final Dialog dialog = new Dialog(getActivity());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.change_user_entered_email);
            Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
            Button send = (Button) dialog.findViewById(R.id.btnSend);

            final EditText emailTextEnter = (EditText) dialog.findViewById(R.id.txtMail);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String emailAddress = emailTextEnter.getText().toString();
                    if (!TextUtils.isEmpty(emailAddress)) {
                        if (isValidEmail(emailAddress)) {
                            AppPreferences.setUserEnteredEmail(getActivity(), emailAddress);
                            FeedbackHelper feedbackHelper = new FeedbackHelper(getActivity());
                            feedbackHelper.sendEmailLink(attachmentId,jobIdNumber);
                            dialog.dismiss();
                        } else {
                            emailTextEnter.setError(getResources().getString(R.string.enter_valid_email));
                        }
                    } else {
                        emailTextEnter.setError(getResources().getString(R.string.empty_email));
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds the HTML email body: a greeting with recipientName, the application sentence,
     * "Regards", the user's name and an optional extra note. The job title is read from
     * walkInDataText, so this gives an empty title until bindJobDetails has run.
     */
    private String buildMailBody() {
        StringBuilder mailBody = new StringBuilder();

        mailBody.append(String.format(getString(R.string.hi_txt), recipientName));
        mailBody.append("<br><br>");

        String wlkJobName = walkInDataText.getText().toString();

        JSONObject confObject = loadCachedJson(getActivity());

        // optString gives an empty string for a missing key. An empty template falls back to the
        // send_message_txt resource, while an empty extra note just adds nothing after the final
        // breaks.
        String FORMAT_STRING = confObject.optString("jobSendMailTxt");
        String extraInfoText = confObject.optString("jobSendMailExtraInfoTxt");

        FORMAT_STRING = !TextUtils.isEmpty(FORMAT_STRING) ? FORMAT_STRING : getString(R.string.send_message_txt);



        mailBody.append(String.format(FORMAT_STRING,wlkJobName));

        mailBody.append("<br><br>");
        mailBody.append("Regards");
        mailBody.append("<br>");

        mailBody.append(AppPreferences.getName(getActivity()));

        mailBody.append("<br><br>");
        mailBody.append(extraInfoText);

        return mailBody.toString();
    }

    /**
     * Starts the job-detail fetch for this job id while isAdded() holds. The result arrives through the
     * JobDetailListener methods below: onLoadStarted, onJobLoaded and onError.
     */
    private void loadAds() {

        if(!isAdded()) return;

        new JobDetailFetcher(getActivity(), this, String.valueOf(jobIdNumber));

    }

    /**
     * Shows the progress dialog and requests the job detail with the job id. The reply is handled
     * by onRequestSuccess, which ignores any url other than session.getHindiJobDetailUrl(). It is also
     * used by both refresh controls.
     */
    private void refreshJobDetails() {

        showProgress(true);
        Map<String, String> params = new HashMap<>();
        params.put("jobId", jobId);
        fetchData(session.getHindiJobDetailUrl(), params);


    }

    /**
     * Performs the action chosen by actionType: email the employer, call them, or open the
     * attachment or website. An empty or "apply" action does nothing here.
     */
    private void onInterestedClicked() {
        String emailBody;
        switch (actionType) {
            case "sendemail":
                // The email text may list several addresses; splitByDelimiter turns it into the
                // recipient array for sendEmail.
                String emailAddress = employerEmailText.getText().toString();
                if (!TextUtils.isEmpty(emailAddress)) {
                    emailBody = buildMailBody();
                    sendEmail(emailBody, splitByDelimiter(emailAddress));
                }
                break;
            case "callnow":
                if (isPermissionOptional()) {

                    // An empty phone number or CommonUtils.ZERO means there is nothing to dial. A
                    // comma means several numbers, so the user picks one first.
                    if ((!TextUtils.isEmpty(phoneNumber)) && (!phoneNumber.equals(CommonUtils.ZERO))) {
                        if (phoneNumber.contains(CommonUtils.COMMA)) {
                            CharSequence[] numbers = phoneNumber.split(CommonUtils.COMMA);
                            pickPhoneNumber(numbers);
                        } else {
                            Intent dialerIntentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));

                            startActivity(dialerIntentPhone);

                        }
                    }
                } else {
                    checkFragmentState(AppUtils.typeFirst);
                }
                break;
            case "viewwebsite":
                String url = employerWebsiteUrl;
                if (!TextUtils.isEmpty(url) && url.contains("&url=")) {
                    url = url.split("&url=")[1];
                }

                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;

                // Open the locally stored copy when the file was already downloaded
                int isFileDownloaded = linkHelper.getFileDownloadStatus(url);
                if (isFileDownloaded == 1) {
                    String webLinkPath = linkHelper.getFileLocalPath(url);
                    // The extension is the text after the last dot, for example "report.PDF" gives
                    // "PDF", which openDownloadedFile lowercases.
                    String fileExt = url.substring(url.lastIndexOf(".") + 1);
                    openDownloadedFile(webLinkPath, fileExt);

                } else {
                    openEmployerWebsite();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the layout, applies the saved language, then binds views, sets fonts, starts the
     * detail fetch and creates linkHelper, in that order. The arguments must carry a numeric
     * "jobId"; parseInt throws for anything else.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_job_data_detail_regional, container, false);

        String language = AppPreferences.getLanguageOrDefault(getActivity(), "locale");
        LocaleHelper.setLocale(getResources(), language);


        Bundle arguments = getArguments();

        if(arguments != null) {

            jobId = arguments.getString("jobId");
        }

        jobIdNumber = Integer.parseInt(jobId);

        bindViews();

        applyTypeface();
        // The fetch needs getActivity(), so it is skipped when getActivity() is null and nothing else starts loading
        // the screen.
        if(getActivity() != null) {
            loadAds();
        }


        initLinkHelper();


        return rootView;
    }

    @Override
    public void onLoadStarted() {
        showProgress();
    }

    @Override
    public void onJobLoaded(final JobDetail jobDetail) {


        if (jobDetail != null) {
            if (!isAdded()) {
                return;
            }

            try {

                // Share text for clipboard
                if (!TextUtils.isEmpty(jobDetail.getShrMsgCLTCB()))
                    clipboardShareMessage = jobDetail.getShrMsgCLTCB();

                if (!TextUtils.isEmpty(jobDetail.getShrMsgWA()))
                    whatsappShareMessage = jobDetail.getShrMsgWA();

                if (!TextUtils.isEmpty(jobDetail.getShrMsgFB()))
                    facebookShareMessage = jobDetail.getShrMsgFB();

                TextUtils.isEmpty(jobDetail.getShrMsgAS());

                // Handle the attachments
                if (jobDetail.getAttachments() == null) {
                    attachmentsLayout.setVisibility(View.GONE);
                    attachmentLayout.setVisibility(View.GONE);

                } else {
                    List<JobDetail.JobAttachment> attachments = jobDetail.getAttachments();
                    StringBuilder html = new StringBuilder();
                    Map<String, Map<String, String>> alarmData = new HashMap<>();
                    String attachmentIds = "";
                    for (JobDetail.JobAttachment attachment : attachments) {
                        Map<String, String> data = new HashMap<>();
                        data.put("attachmentId", attachment.getId().toString());
                        data.put("Id", String.valueOf(jobIdNumber));
                        alarmData.put(attachment.getName(), data);

                        html.append("<a href=\"").append(attachment.getUrl(session)).append("\">")
                                .append(attachment.getName()).append("</a><br><br>");
                        // Ids are joined with a leading comma that substring(1) then removes; for
                        // example a single id 7 gives ",7", then "7", which becomes attachmentId
                        // 7.
                        attachmentIds += "," + attachment.getId().toString();
                    }
                    attachmentIds = attachmentIds.isEmpty() ? attachmentIds : attachmentIds.substring(1);
                    if (!TextUtils.isEmpty(attachmentIds))
                        attachmentId = Integer.parseInt(attachmentIds.split(",")[0]);

                    setHtmlWithLinks(attachmentsText, html.toString(), alarmData);
                }


                // A missing, empty or "null" email hides both the value and its label. A present
                // one is turned into a tappable mailto link by Linkify.
                if ((jobDetail.getEmp_email() == null || jobDetail.getEmp_email().isEmpty()) || (jobDetail.getEmp_email().equals("null"))) {
                    employerEmailText.setVisibility(View.GONE);
                    employerEmailView.setVisibility(View.GONE);

                } else {

                    employerEmailText.setText(jobDetail.getEmp_email());

                    employerEmailText.setTextColor(getResources().getColor(R.color.blue));
                    Linkify.addLinks(employerEmailText, Linkify.EMAIL_ADDRESSES);
                }
                if ((jobDetail.getEmp_phone() == null || jobDetail.getEmp_phone().isEmpty()) || (jobDetail.getEmp_phone().equals("null")))
                    employerPhoneText.setVisibility(View.GONE);
                else {

                    phoneNumber = jobDetail.getEmp_phone();
                    employerPhoneText.setText(phoneNumber);
                    employerPhoneText.setTextColor(getResources().getColor(R.color.app_theme_color));

                    // Several numbers open the picker. A single number records the call through
                    // linkHelper before opening the dialer, so only single-number calls are
                    // stored.
                    if (phoneNumber != null && phoneNumber.contains(",")) {
                        final CharSequence[] phoneNumbers = phoneNumber.split(CommonUtils.COMMA);
                        employerPhoneText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickPhoneNumber(phoneNumbers);
                            }
                        });

                    } else {
                        employerPhoneText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isPermissionOptional()) {

                                    linkHelper.insertCallRecord(phoneNumber, AppPreferences.getUid(getActivity()), String.valueOf(jobIdNumber));
                                    Intent dialerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));

                                    startActivity(dialerIntent);
                                } else {
                                    checkFragmentState(AppUtils.typeFirst);
                                }
                            }
                        });

                    }
                }
            } catch (Exception e) {
                Log.e(JobDetailFragment2.class.getSimpleName(), "Error occurred " + e.getMessage());
            }
            refreshJobDetails();


        }
    }

    @Override
    public void onRequestError(VolleyError error, String url) {

        showProgress(false);
        detailScrollView.setVisibility(View.GONE);
        networkIssueLayout.setVisibility(View.VISIBLE);
        interestedButton.setVisibility(View.GONE);
        networkIssueText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(Exception exception) {

        if (!isAdded()) return;

        dismissProgressDialog();

        if(exception == null) {
            CommonUtils.writeLog("Exception is null");
            return;
        }

        if (exception instanceof IOException || exception instanceof NoConnectionError) {
            detailScrollView.setVisibility(View.GONE);
            networkIssueLayout.setVisibility(View.VISIBLE);
            networkIssueText.setVisibility(View.VISIBLE);
            interestedButton.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);

        } else if(exception instanceof TimeoutError) {

            detailScrollView.setVisibility(View.GONE);
            networkIssueLayout.setVisibility(View.GONE);
            networkIssueText.setVisibility(View.GONE);
            interestedButton.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

        }
        else {
            CommonUtils.writeLog("Error is not from above:- " + exception.getMessage());
        }
    }

    @Override
    public void onRequestSuccess(String response, String url) {

        if(url.equals(session.getHindiJobDetailUrl())) {

            dismissProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(response);

                JSONObject responseObj = jsonObject.getJSONObject("response");

                String actionType = responseObj.optString("actionType");
                String jobName = responseObj.optString("name");
                String companyName = responseObj.optString("company");
                String minExperience = responseObj.optString("minExperience");
                String maxExperience = responseObj.optString("maxExperience");
                String openings = responseObj.optString("openings");
                String compensation = responseObj.optString("rawCompensation");
                String qualification = responseObj.optString("qualification");
                String description = responseObj.optString("description");
                String address = responseObj.optString("address");
                String contactPerson = responseObj.optString("contactPerson");
                String contactNumber = responseObj.optString("contactNumber");
                String endDate = responseObj.optString("endDate");
                String companyProfile = responseObj.optString("companyProfile");
                String email = responseObj.optString("email");
                String employer_website = responseObj.optString("employerWebsite");

                JSONArray citiesColl = responseObj.optJSONArray("citiesColl");

                String cities = "";

                // The cities are joined with commas and the leading comma is dropped; for example
                // stateName values "A" and "B" give ",A,B", then "A,B".
                if(citiesColl.length() != 0) {

                    String citiesString = "";

                    for(int itemPos = 0; itemPos < citiesColl.length(); itemPos++) {

                        JSONObject cityObject = citiesColl.optJSONObject(itemPos);

                        citiesString += "," + cityObject.optString("stateName");

                    }

                    citiesString = citiesString.substring(1);

                    cities = citiesString;
                }

                JSONArray attachments = responseObj.optJSONArray("attachments");


                // Only the first attachment's name and url are used here; when there is no first
                // element both stay CommonUtils.EMPTY.
                JSONObject attachment = attachments == null ? null : attachments.optJSONObject(0);

                String atachmentName = CommonUtils.EMPTY;
                String attachmentUrl = CommonUtils.EMPTY;

                if(attachment != null){
                    atachmentName = attachment.optString("name");
                    attachmentUrl = attachment.optString("url");
                }

                bindJobDetails(actionType, jobName, companyName, minExperience, maxExperience, openings, compensation,
                        qualification, description, address, contactPerson, contactNumber, endDate, companyProfile,
                        cities, atachmentName, attachmentUrl, email,employer_website);

                showProgress(false);
                // The main button is shown only after a successful bind, so a JSON parse failure
                // leaves its visibility unchanged.
                interestedButton.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onPause() {
        dismissProgressDialog();
        super.onPause();
        if (isAdded()) {
            Activity activity = getActivity();
            if(activity instanceof HomeActivity) {
                
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissProgressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            showProgress();
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_interested:
                onInterestedClicked();
                break;

            case R.id.interview_address_section:
                showDirectionsDialog();
                break;
            // Both the refresh text and its surrounding layout repeat the job-detail request.
            case R.id.txtRefresh:
            case R.id.llRefresh:
                refreshJobDetails();
                break;

            case R.id.attachment_more:
                if (attachmentsLayout.getVisibility() == View.GONE) {
                    attachmentsLayout.setVisibility(View.VISIBLE);
                    attachmentMoreText.setText(getResources().getString(R.string.hide));
                } else {
                    attachmentsLayout.setVisibility(View.GONE);
                    attachmentMoreText.setText(getResources().getString(R.string.more));
                }
                break;

            case R.id.txtOpeningDetailsMore:
                if (openingDetailsLayout.getVisibility() == View.GONE) {
                    openingDetailsLayout.setVisibility(View.VISIBLE);
                    openingDetailsMoreText.setText(getResources().getString(R.string.hide));
                } else {
                    openingDetailsLayout.setVisibility(View.GONE);
                    openingDetailsMoreText.setText(getResources().getString(R.string.more));
                }
                break;

            // The opening-details layout has its own listener, so tapping the section itself while
            // it is visible hides it again, just like its "more" text.
            case R.id.llWholeOpeningDetailsMore:
                if (openingDetailsLayout.getVisibility() == View.GONE) {
                    openingDetailsLayout.setVisibility(View.VISIBLE);
                    openingDetailsMoreText.setText(getResources().getString(R.string.hide));
                } else {
                    openingDetailsLayout.setVisibility(View.GONE);
                    openingDetailsMoreText.setText(getResources().getString(R.string.more));
                }
                break;

            case R.id.attachment_mail:
                showSendAttachmentsDialog();
                break;

            case R.id.txt_comp_more:
                if (companyDetailsSection.getVisibility() == View.GONE) {
                    companyDetailsSection.setVisibility(View.VISIBLE);
                    companyMoreText.setText(getResources().getString(R.string.hide));
                } else {
                    companyDetailsSection.setVisibility(View.GONE);
                    companyMoreText.setText(getResources().getString(R.string.more));
                }
                break;


            // Hides the company details block and brings back the "more" text so the user can open
            // the details again.
            case R.id.txt_comp_hide:
                companyDetailsLayout.setVisibility(View.GONE);
                companyMoreText.setVisibility(View.VISIBLE);
                companyHideText.setVisibility(View.GONE);
                break;

            case R.id.txt_interview_addMore:
                if (interviewAddressLayout.getVisibility() == View.GONE) {
                    interviewAddressLayout.setVisibility(View.VISIBLE);
                    interviewAddMoreText.setText(getResources().getString(R.string.hide));
                } else {
                    interviewAddressLayout.setVisibility(View.GONE);
                    interviewAddMoreText.setText(getResources().getString(R.string.more));
                }
                break;

            // The share actions use the templates stored by onJobLoaded; before that they are
            // empty strings.
            case R.id.txt_copy:
                copyToClipboard(clipboardShareMessage);
                break;
            case R.id.txt_whatsapp:
                shareOnWhatsApp(whatsappShareMessage);
                break;

            case R.id.txt_fb:
                shareOnFacebook(facebookShareMessage);
                break;

            default:
                break;
        }
    }

}
