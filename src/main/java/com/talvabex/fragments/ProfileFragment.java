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
import com.vincent.filepicker.filter.entity.NormalFile;
import com.talvabex.R;
import com.talvabex.activities.ChangeLanguage;
import com.talvabex.activities.FeedbackScreen;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.ProfileActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.fragments2.NetworkFragment;
import com.talvabex.helpers.FontAwesomeWithAutoResize;
import com.talvabex.services.ApiClientFactory;
import com.talvabex.services.UploadApi;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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

  @Override public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {

    View view = inflater.inflate(R.layout.fragment_profile, container, false);
    bindViews(view);
    setClickListeners();
    // In the start make the resume shortcut invisible
    updateResumeShortcut(false, null);
    updateMenuForProfile();
    return view;
  }

  @Override public void onRequestSuccess(String response, String url) {

  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (requestCode == UPLOAD_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      if (data != null) {
        if (getActivity() instanceof HomeActivity) {
          ArrayList<NormalFile> list = data.getParcelableArrayListExtra("ResultPickFILE");
          for (int i = 0; i < list.size(); i++) {
            NormalFile file = list.get(i);
            // Show the picked file name on the upload button
            uploadResumeButton.setText(file.getName() + "  X");
            updateResumeShortcut(true, file);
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

  @Override public void onRequestError(VolleyError error, String url) {

  }

  @Override public void onCreate(Bundle savedInstanceState) {

    apiClient =
        new ApiClientFactory(getActivity());
    super.onCreate(savedInstanceState);
  }

  @Override public void showProgress(boolean show) {

  }

  @Override public void onClick(View v) {

    Intent intent;
    switch (v.getId()) {
      case R.id.tv_profile_language:
      case R.id.fawr_language:
        intent = new Intent(getContext(),
            ChangeLanguage.class);
        startActivity(intent);
        break;
      case R.id.fawr_personal:
      case R.id.tv_profile_personal:
        intent = new Intent(getContext(),
            ProfileActivity.class);
        startActivity(intent);
        break;
      case R.id.tv_profile_refer:
      case R.id.fawr_refer:
        showFeedbackDialog();
        break;
      case R.id.fawr_feedback:
      case R.id.tv_profile_feedback:
        if (getActivity() instanceof HomeActivity) {
          if (getContext() != null) {
            startActivity(new Intent(getContext(), FeedbackScreen.class));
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

    if (getActivity() instanceof HomeActivity) {
      String referCode = ((HomeActivity) getActivity()).loadReferral();
      final Dialog dialog = new Dialog(getActivity());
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
      link = "https://play.google.com/store/apps/details?id=" + AppUtils.videoResumePackage;
      intent = new Intent("android.intent.action.VIEW",
          Uri.parse(link));
    } else if (linkType.equalsIgnoreCase("resume")) {
      link = "https://play.google.com/store/apps/details?id=" + AppUtils.freeResumePackage;
      intent = new Intent("android.intent.action.VIEW",
          Uri.parse(link));
    } else {
      return;
    }
    startActivity(intent);
  }

  private void shareOnFacebook() {

    if (getActivity() instanceof HomeActivity) {
      String referCode = ((HomeActivity) getActivity()).loadReferral();
      String shareBody = "Check this interesting " + getString(R.string.app_name) + " :\t " +
          "\"FASTEST JOB SEARCH ENGINE AND INTERVIEW PREPARATION\" " +
          "on mobile having 600+ companies. Download the App, " +
          "sounds cool: http://appshare.example/a/u/" + referCode + "/6";
      Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

      PackageManager pm = getActivity().getPackageManager();
      List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
      boolean isFacebookInstalled = false;
      for (ResolveInfo app : activityList) {
        if ((app.activityInfo.name).contains("facebook")) {
          final ActivityInfo activity = app.activityInfo;
          final ComponentName name =
              new ComponentName(activity.applicationInfo.packageName,
                  activity.name);
          shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
          shareIntent.setFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
          shareIntent.setComponent(name);
          getActivity().startActivity(shareIntent);
          isFacebookInstalled = true;
          break;
        }
      }
      if (!isFacebookInstalled) {
        Toast.makeText(getActivity(), getResources().getString(R.string.fb_not_available),
            Toast.LENGTH_LONG).show();
      }
    }
  }

  private void shareOnWhatsapp() {

    if (getActivity() instanceof HomeActivity) {
      String referCode = ((HomeActivity) getActivity()).loadReferral();

      PackageManager pm = getActivity().getPackageManager();
      try {
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType("text/plain");
        String text = "Check this interesting " + getString(R.string.app_name) + " :\t " +
            "\"FASTEST JOB SEARCH ENGINE AND INTERVIEW PREPARATION\" " +
            "on mobile having 600+ companies. Download the App, " +
            "sounds cool: http://appshare.example/a/u/a/" + referCode + "/3";
        // Throws NameNotFoundException when WhatsApp is not installed
        pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
        waIntent.setPackage("com.whatsapp");
        waIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(waIntent, "Share with"));
      } catch (PackageManager.NameNotFoundException e) {
        Toast.makeText(getActivity(), getResources().getString(R.string.whatsapp_not_installed),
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

    Intent pickFileIntent = new Intent(getActivity(),
        NormalFilePickActivity
            .class);
    pickFileIntent.putExtra("MaxNumber", 1);
    pickFileIntent.putExtra("Suffix", new String[] { "doc", "docx", "pdf" });
    startActivityForResult(pickFileIntent, UPLOAD_FILE_REQUEST_CODE);
  }

  private void updateResumeShortcut(boolean isVisible, NormalFile file) {

    if (!isVisible) {
      if (getActivity() instanceof HomeActivity && file == null) {
        ((HomeActivity) getActivity()).fab.setVisibility(View.GONE);
      }
    } else {
      if (getActivity() instanceof HomeActivity && file != null) {
        ((HomeActivity) getActivity()).fab.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_file_upload));
        ((HomeActivity) getActivity()).fab.setOnClickListener(view -> {
          showProgressDialog();
          uploadResume(file);
        });
      }
    }
  }

  private void uploadResume(NormalFile pickedFile) {

    UploadApi api = apiClient.create(UploadApi.class);
    File file = new File(pickedFile.getPath());
    RequestBody requestFile =
        RequestBody.create(MediaType.parse("multipart/form-data"),
            file);

    MultipartBody.Part body =
        MultipartBody.Part.createFormData("file", file.getName(), requestFile);
    RequestBody folderName =
        RequestBody.create(MediaType.parse("multipart/form-data"), "resume-uploads");
    RequestBody fileName =
        RequestBody.create(MediaType.parse("multipart/form-data"), "android/" + file.getName());

    api.uploadFile(folderName, fileName, body).enqueue(
        new Callback<ResponseBody>() {

          @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            if (response.body() != null) {
              new Handler(Looper.getMainLooper()).post(() -> {
                dismissProgressDialog();
                uploadResumeText.setText("YOUR RESUME HAS BEEN UPLOADED SUCCESSFULLY!");
                uploadResumeButton.setVisibility(View.INVISIBLE);
                AppPreferences.setResumeUploadSuccess(getActivity(), true);
                updateResumeShortcut(false, null);
              });
            }
          }

          @Override public void onFailure(Call<ResponseBody> call, final Throwable t) {

            new Handler(Looper.getMainLooper()).post(() -> {
              dismissProgressDialog();
              uploadResumeText.setText("UNABLE TO UPLOAD RESUME! PLEASE TRY AGAIN.");
              Toast.makeText(getActivity(), "Error occurred " + t.getMessage(),
                  Toast.LENGTH_SHORT)
                  .show();
            });
          }
        });
  }

  private void dismissProgressDialog() {

    if (progressDialog != null && progressDialog.isShowing()) {
      if (isAdded()) {
        progressDialog.dismiss();
      }
    }
  }

  private void showProgressDialog() {

    progressDialog =
        new ProgressDialog(getActivity());
    progressDialog.setMessage(getString(R.string.please_wait));
    progressDialog.setCancelable(true);
    progressDialog.show();
  }

  private void updateMenuForProfile() {

    if (getActivity() instanceof HomeActivity) {
      ((HomeActivity) getActivity()).updateMenuVisibility("profile");
    }
  }
}
