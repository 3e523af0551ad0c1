package com.talvabex.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.m.c.e_2;
import com.talvabex.R;
import com.talvabex.activities.ChangeLanguage;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.ProfileActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.fragments2.NetworkFragment;
import com.talvabex.helpers.FontAwesomeWithAutoResize;
import com.talvabex.services.ApiClientFactory;
import com.talvabex.services.UploadApi;
import com.talvabex.util.AppPreferences;

import j.l;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends NetworkFragment implements View.OnClickListener {

  private TextView personalText;
  private TextView referText;
  private TextView languageText;
  private TextView feedbackText;

  private FontAwesomeWithAutoResize personalIcon;
  private FontAwesomeWithAutoResize referIcon;
  private FontAwesomeWithAutoResize languageIcon;
  private FontAwesomeWithAutoResize feedbackIcon;

  private ProgressDialog progressDialog;

  private ImageButton videoButton;

  private ApiClientFactory apiClient;

  private ImageButton resumeButton;

  private Button uploadResumeButton;
  private TextView uploadResumeText;

  @Override public View a(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {

    View view = inflater.inflate(R.layout.fragment_profile, container, false);
    bindViews(view);
    setClickListeners();
    // In the start make the resume shortcut invisible
    updateResumeShortcut(false, null);
    defaultRetryPolicy();
    return view;
  }

  @Override public void onRequestSuccess(String response, String tag) {

  }

  @Override public void a(int requestCode, int resultCode, Intent data) {

    if (requestCode == UPLOAD_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      if (data != null) {
        if (m() instanceof HomeActivity) {
          ArrayList<e_2> list = data.getParcelableArrayListExtra("ResultPickFILE");
          for (int i = 0; i < list.size(); i++) {
            e_2 f = list.get(i);
            // Show the picked file name on the upload button
            uploadResumeButton.setText(f.j() + "  X");
            updateResumeShortcut(true, f);
          }
        }
      }
    }
  }

  private void setClickListeners() {

    personalText.setOnClickListener(this);
    referText.setOnClickListener(this);
    languageText.setOnClickListener(this);
    feedbackText.setOnClickListener(this);

    personalIcon.setOnClickListener(this);
    referIcon.setOnClickListener(this);
    languageIcon.setOnClickListener(this);
    feedbackIcon.setOnClickListener(this);

    uploadResumeButton.setOnClickListener(this);

    resumeButton.setOnClickListener(this);
    videoButton.setOnClickListener(this);
  }

  private static final int UPLOAD_FILE_REQUEST_CODE = 1024;

  @Override public void onRequestError(d.a.a.u error, String tag) {

  }

  @Override public void c(Bundle savedInstanceState) {

    apiClient =
        new ApiClientFactory(m());
    super.c(savedInstanceState);
  }

  @Override public void showProgress(boolean status) {

  }

  @Override public void onClick(View v) {

    Intent intent;
    switch (v.getId()) {
      case R.id.tv_profile_language:
      case R.id.fawr_language:
        intent = new Intent(t(),
            ChangeLanguage.class);
        a(intent);
        break;
      case R.id.fawr_personal:
      case R.id.tv_profile_personal:
        intent = new Intent(t(),
            ProfileActivity.class);
        a(intent);
        break;
      case R.id.tv_profile_refer:
      case R.id.fawr_refer:
        showFeedbackDialog();
        break;
      case R.id.fawr_feedback:
      case R.id.tv_profile_feedback:
        if (m() instanceof HomeActivity) {
          if (t() != null) {
            ((HomeActivity) t()).openFragment(new FeedbackFragment());
          }
        }
        break;

      case R.id.btn_resume_upload:
        pickResumeFile();
        break;
      case R.id.ib_resume:
        openPlayStoreLink("resume");
        break;
      case R.id.ib_video:
        openPlayStoreLink("video");
        break;
    }
  }

  private void showFeedbackDialog() {

    if (m() instanceof HomeActivity) {
      String referCode = ((HomeActivity) m()).getReferralCode();
      final Dialog dialog = new Dialog(m());
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.feedbackdialog);

      LinearLayout fbLayout = (LinearLayout) dialog.findViewById(R.id.lin_fb);
      LinearLayout whatsappLayout = (LinearLayout) dialog.findViewById(R.id.lin_whatsapp);

      TextView referCodeText = (TextView) dialog.findViewById(R.id.referCode);
      referCodeText.setText(referCode);
      fbLayout.setOnClickListener(view -> {
        shareOnFacebook();
      });

      whatsappLayout.setOnClickListener(v -> shareOnWhatsapp());

      dialog.show();

      Window window = dialog.getWindow();
      if (window != null) {
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT);
      }
    }
  }

  private void openPlayStoreLink(String linkType) {

    String link;
    Intent intent = null;
    if (linkType.equalsIgnoreCase("video")) {
      link = "https://play.google.com/store/apps/details?id=" + AppUtils.videoAppPackage;
      intent = new Intent("android.intent.action.VIEW",
          Uri.parse(link));
    } else if (linkType.equalsIgnoreCase("resume")) {
      link = "https://play.google.com/store/apps/details?id=" + AppUtils.resumeAppPackage;
      intent = new Intent("android.intent.action.VIEW",
          Uri.parse(link));
    } else {
      return;
    }
    a(intent);
  }

  private void shareOnFacebook() {

    if (m() instanceof HomeActivity) {
      String referCode = ((HomeActivity) m()).getReferralCode();
      String shareBody = "Check this interesting " + c(R.string.app_name) + " :\t " +
          "\"FASTEST JOB SEARCH ENGINE AND INTERVIEW PREPARATION\" " +
          "on mobile having 600+ companies. Download the App, " +
          "sounds cool: http://appshare.example/a/u/" + referCode + "/6";
      Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
      whatsappIntent.setType("text/plain");
      whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

      PackageManager pm = m().getPackageManager();
      List<ResolveInfo> activityList = pm.queryIntentActivities(whatsappIntent, 0);
      boolean isFacebookInstalled = false;
      for (ResolveInfo app : activityList) {
        if ((app.activityInfo.name).contains("facebook")) {
          final ActivityInfo activity = app.activityInfo;
          final ComponentName name =
              new ComponentName(activity.applicationInfo.packageName,
                  activity.name);
          whatsappIntent.addCategory(Intent.CATEGORY_LAUNCHER);
          whatsappIntent.setFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
          whatsappIntent.setComponent(name);
          m().startActivity(whatsappIntent);
          isFacebookInstalled = true;
          break;
        }
      }
      if (!isFacebookInstalled) {
        Toast.makeText(m(), F().getString(R.string.fb_not_available),
            Toast.LENGTH_LONG).show();
      }
    }
  }

  private void shareOnWhatsapp() {

    if (m() instanceof HomeActivity) {
      String referCode = ((HomeActivity) m()).getReferralCode();

      PackageManager pm = m().getPackageManager();
      try {
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType("text/plain");
        String text = "Check this interesting " + c(R.string.app_name) + " :\t " +
            "\"FASTEST JOB SEARCH ENGINE AND INTERVIEW PREPARATION\" " +
            "on mobile having 600+ companies. Download the App, " +
            "sounds cool: http://appshare.example/a/u/a/" + referCode + "/3";
        // Throws NameNotFoundException when WhatsApp is not installed
        pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
        waIntent.setPackage("com.whatsapp");
        waIntent.putExtra(Intent.EXTRA_TEXT, text);
        a(Intent.createChooser(waIntent, "Share with"));
      } catch (PackageManager.NameNotFoundException e) {
        Toast.makeText(m(), F().getString(R.string.whatsapp_not_installed),
            Toast.LENGTH_SHORT)
            .show();
      }
    }
  }

  private void bindViews(View view) {

    uploadResumeText = (TextView) view.findViewById(R.id.tv_upload_resume);
    personalText = (TextView) view.findViewById(R.id.tv_profile_personal);
    referText = (TextView) view.findViewById(R.id.tv_profile_refer);
    languageText = (TextView) view.findViewById(R.id.tv_profile_language);
    feedbackText = (TextView) view.findViewById(R.id.tv_profile_feedback);
    uploadResumeButton = (Button) view.findViewById(R.id.btn_resume_upload);

    personalIcon = (FontAwesomeWithAutoResize) view.findViewById(R.id.fawr_personal);
    referIcon = (FontAwesomeWithAutoResize) view.findViewById(R.id.fawr_refer);
    languageIcon = (FontAwesomeWithAutoResize) view.findViewById(R.id.fawr_language);
    feedbackIcon = (FontAwesomeWithAutoResize) view.findViewById(R.id.fawr_feedback);

    resumeButton = (ImageButton) view.findViewById(R.id.ib_resume);
    videoButton = (ImageButton) view.findViewById(R.id.ib_video);
  }

  private void pickResumeFile() {

    Intent intent1 = new Intent(m(),
        NormalFilePickActivity
            .class);
    intent1.putExtra("MaxNumber", 1);
    intent1.putExtra("Suffix", new String[] { "doc", "docx", "pdf" });
    startActivityForResult(intent1, UPLOAD_FILE_REQUEST_CODE);
  }

  private void updateResumeShortcut(boolean isVisible, e_2 f) {

    if (!isVisible) {
      if (m() instanceof HomeActivity && f == null) {
        ((HomeActivity) m()).floatingButton.setVisibility(View.GONE);
      }
    } else {
      if (m() instanceof HomeActivity && f != null) {
        ((HomeActivity) m()).floatingButton.setVisibility(View.VISIBLE);
        ((HomeActivity) m()).floatingButton.setImageDrawable(F().getDrawable(R.drawable.ic_file_upload));
        ((HomeActivity) m()).floatingButton.setOnClickListener(view -> {
          showProgressDialog();
          uploadResume(f);
        });
      }
    }
  }

  private void uploadResume(e_2 f) {

    UploadApi api = apiClient.create(UploadApi.class);
    File file = new File(f.k());
    g.b0 requestFile =
        g.b0.a(g.v.a("multipart/form-data"),
            file);

    g.w.b_2 body =
        g.w.b_2.a("file", file.getName(), requestFile);
    g.b0 folderName =
        g.b0.a(g.v.a("multipart/form-data"), "resume-uploads");
    g.b0 fileName =
        g.b0.a(g.v.a("multipart/form-data"), "android/" + file.getName());

    api.uploadFile(folderName, fileName, body).a(
        new j.d_2<g.d0>() {

          @Override public void a(j.b_2<g.d0> call, l<g.d0> response) {

            if (response.a() != null) {
              new Handler(Looper.getMainLooper()).post(() -> {
                dismissProgressDialog();
                uploadResumeText.setText("YOUR RESUME HAS BEEN UPLOADED SUCCESSFULLY!");
                uploadResumeButton.setVisibility(View.INVISIBLE);
                AppPreferences.setResumeUploaded(m(), true);
                updateResumeShortcut(false, null);
              });
            }
          }

          @Override public void a(j.b_2<g.d0> call, final Throwable t) {

            new Handler(Looper.getMainLooper()).post(() -> {
              dismissProgressDialog();
              uploadResumeText.setText("UNABLE TO UPLOAD RESUME! PLEASE TRY AGAIN.");
              Toast.makeText(m(), "Error occurred " + t.getMessage(),
                  Toast.LENGTH_SHORT)
                  .show();
            });
          }
        });
  }

  private void dismissProgressDialog() {

    if (progressDialog != null && progressDialog.isShowing()) {
      if (O()) {
        progressDialog.dismiss();
      }
    }
  }

  private void showProgressDialog() {

    progressDialog =
        new ProgressDialog(m());
    progressDialog.setMessage(c(R.string.please_wait));
    progressDialog.setCancelable(true);
    progressDialog.show();
  }

  private void defaultRetryPolicy() {

    if (m() instanceof HomeActivity) {
      ((HomeActivity) m()).setCurrentSection("profile");
    }
  }
}
