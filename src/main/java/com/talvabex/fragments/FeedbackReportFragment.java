/*
 * Shows a question-by-question feedback form built at runtime from a JSON script, then posts the
 * collected answers to the server. The script is passed in as a fragment argument. loadQuestions
 * draws the group under one key and picks its next step. Each add*Control method adds a label and
 * an input to the shared container, then calls setupNextButton. On click, that handler reads every
 * RadioGroup and EditText, records the answers under the group key, and either loads the next
 * group or calls submitFeedback. submitFeedback marks the call as done locally, merges every
 * recorded group into one JSON object, and closes the host activity once the server replies.
 */
package com.talvabex.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talvabex.R;
import com.talvabex.activities.InviteFreeSms;
import com.talvabex.activities.JobDetailReport;
import com.talvabex.config.CommonUtils;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.fragments2.NetworkFragment;
import com.talvabex.model.OptionItem;
import com.talvabex.network.ApiService;
import com.talvabex.util.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackReportFragment extends NetworkFragment {

    private View rootView;
    private LinearLayout container;

    private CallingDetailsDatabase feedbackTracker;
    private TextView closeView;
    private Button doneButton;
    private ProgressDialog progressDialog;

    /**
     * Maps a group key to that group's answers. Each input adds one object, tag to value, and the
     * last object holds "Next", e.g. "start" -> [{"q1":"yes"},{"Next":"q_yes"}]. Revisiting a
     * group replaces its entry.
     */
    private Map<String, JSONArray> feedbackAnswers = new HashMap<>();
    /**
     * currentKey is scratch state shared by the control builders: the last question key found in a
     * control object, later stored as the input view's tag so the answer is saved under it.
     */
    private String currentKey = CommonUtils.EMPTY, feedbackData = CommonUtils.EMPTY, feedbackType = CommonUtils.EMPTY, callPhoneNumber = CommonUtils.EMPTY;
    /**
     * Option keys of the most recently built radio group, in the same order as its buttons, so a
     * checked button's child index picks its key.
     */
    private ArrayList<OptionItem> radioOptions = new ArrayList<>();
    private String shareWhatsAppText = CommonUtils.EMPTY, shareFacebookText = CommonUtils.EMPTY, shareCopyText = CommonUtils.EMPTY;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        rootView = inflater.inflate(R.layout.call_feedback_report, container, false);
        feedbackTracker  = new CallingDetailsDatabase(getActivity());

        this.container = (LinearLayout) rootView.findViewById(R.id.llAll);
        closeView = rootView.findViewById(R.id.crossCut);
        doneButton = rootView.findViewById(R.id.btnDoneNext);
        RelativeLayout relativeLayout = rootView.findViewById(R.id.rlMainLayout);

        // JSON script holding every question group, keyed by group name; the form starts at the
        // group "start".
        feedbackData = getArguments().getString("intent_feed_back_data");
        feedbackType = getArguments().getString("intent_feed_back_type");
        getArguments().getInt("intent_call_track_id");
        callPhoneNumber = getArguments().getString("intent_call_phone_number");
        shareWhatsAppText = getArguments().getString("intent_share_wa");
        getArguments().getString("intent_share_as");
        shareFacebookText = getArguments().getString("intent_share_fb");
        shareCopyText = getArguments().getString("intent_share_ctcb");

        // Closing the form submits whatever answers have been recorded so far, so groups not yet
        // reached are simply left out of the payload.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });

        loadQuestions("start",feedbackData);
        return rootView;
    }
    /**
     * Opens a date picker seeded with today's date, because the Calendar is created fresh on each
     * call rather than from the field's current text. The chosen day is written back into the
     * given view.
     */
    public void showDatePicker(final TextView dateView) {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateDateText(calendar,dateView);

            }

        };

        // Show the DatePickerDialog
        new DatePickerDialog(getActivity(), dateListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    @Override
    public void onRequestSuccess(String responseString, String url) {

    }

    @Override
    public void onRequestError(VolleyError error, String url) {

    }

    /**
     * Formats with Locale.US so the digits and separators do not change with the device locale.
     * Calendar months count from zero, so a picker month of 2 is printed as "03".
     */
    public void updateDateText(Calendar calendar,TextView dateView) {
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        String strDate = sdf.format(calendar.getTime());
        dateView.setText(strDate);
    }


    /**
     * Builds a date question: a centred label plus a read-only field that opens the picker. Its
     * text is read back like any other EditText when Next is pressed.
     */
    public void addDateControl(JSONObject control,String nextStep,String questionKey) {
        String questionString = "";

        try {
            // Any key other than the reserved ones is taken as the question key, and its value as
            // the label; if several such keys exist, the last one iterated wins.
            Iterator keys = control.keys();
            while( keys.hasNext() ) {
                String key = (String)keys.next();
                if((!key.equalsIgnoreCase("controlType")) && (!key.equalsIgnoreCase("options")) && (!key.equalsIgnoreCase("Next")) && !key.equalsIgnoreCase("keypadType")) {
                    questionString = control.getString(key);
                    currentKey = key;
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView questionEditTextView = new TextView(getActivity());
        questionEditTextView.setText(""+questionString);
        questionEditTextView.setGravity(Gravity.CENTER);
        questionEditTextView.setTextColor(Color.parseColor("#000000"));
        questionEditTextView.setTextSize(25);
        RelativeLayout.LayoutParams tvLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLP.setMargins(0,30,0,0);
        tvLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(questionEditTextView,tvLP);

        final EditText dateEditText = new EditText(getActivity());
        // Not focusable, so tapping does not raise the keyboard; the click listener opens the
        // picker instead, and the text can only come from a picked date.
        dateEditText.setFocusable(false);
        dateEditText.setClickable(true);
        dateEditText.setBackgroundResource(R.drawable.border_of_edittext);
        dateEditText.setPadding(10,0,10,0);
        dateEditText.setHint("Enter Date");
        dateEditText.setTextColor(Color.parseColor("#000000"));
        dateEditText.setTag(currentKey);
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(dateEditText);
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        lp.setMargins(0,10,0,0);
        container.addView(dateEditText, lp);

        setupNextButton(nextStep,questionKey);

    }

    /**
     * Sets the button label and installs the click handler for the group on screen. Each call
     * replaces the previous listener, so when a group has several controls the last call's
     * arguments apply. Because every control in a group receives the same nextStep and
     * questionKey, this makes no difference.
     */
    public void setupNextButton(final String nextStep,final String questionKey) {
        // "none" marks the last group and gets "Done"; any other non-empty step gets "Next". An
        // empty step leaves the label as it was.
        if(nextStep.equals("none")) {
            doneButton.setText("Done");
        } else if(!nextStep.equals("")) {
            doneButton.setText("Next");
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONArray qs = new JSONArray();
                // 99999 is a sentinel meaning no radio group was read, and it is checked before
                // the "#options#" substitution.
                int selectedOption = 99999;
                for (int i = 0; i < container.getChildCount(); i++) {
                    View baseView =  container.getChildAt(i);
                    if(baseView instanceof RadioGroup) {
                        try {
                            // With nothing checked, the id is -1, findViewById returns null and
                            // indexOfChild gives -1. radioOptions.get(-1) then throws, which shows
                            // the toast and stops without saving or moving on.
                            View radioButton = ((RadioGroup)baseView).findViewById(((RadioGroup)baseView).getCheckedRadioButtonId());
                            selectedOption = ((RadioGroup)baseView).indexOfChild(radioButton);

                            JSONObject json = new JSONObject();
                            json.put(baseView.getTag().toString(), radioOptions.get(selectedOption).getKey());
                            qs.put(json);
                        } catch(Exception e) {
                            Toast.makeText(getActivity(),"Please Select Any Option",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Only EditText children are read, so the plain TextView labels are skipped.
                    // This covers both free-text and date inputs, each stored under its tag.
                    if(baseView instanceof EditText) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put(baseView.getTag().toString(), ((EditText)baseView).getText());
                            qs.put(json);
                        } catch(Exception e) {

                        }
                    }
                }

                JSONObject json = new JSONObject();
                try {
                    // Branches by placing "#options#" in the step. With nextStep "q_#options#" and
                    // selected key "yes", the next group becomes "q_yes". If no radio group was
                    // read, no "Next" is stored.
                    if(nextStep.contains("#options#")) {
                        if(selectedOption!=99999) {
                            String nextS = nextStep.replace("#options#",radioOptions.get(selectedOption).getKey());
                            json.put("Next",nextS);
                        }
                    } else {
                        json.put("Next",nextStep);
                    }
                    qs.put(json);
                    // Answers are saved before navigating, so pressing close on a later screen
                    // still submits this group.
                    feedbackAnswers.put(questionKey,qs);
                    if(nextStep.equals("none")) {
                        submitFeedback();
                    } else if(!nextStep.equals("")) {
                    // If "Next" was never put, getString throws JSONException and the empty catch
                    // leaves the current screen as it is.
                    loadQuestions(json.getString("Next"),feedbackData);
                }
                } catch(Exception e) {

                }
            }
        });
    }

    /**
     * Builds a free-text question. An optional "keypadType" entry picks the soft keyboard and is
     * kept out of the question-key search.
     */
    public void addTextInputControl(JSONObject control,String nextStep,String questionKey) {
        String questionString = "";
        String keyBoardType = "";
        try {
            Iterator keys = control.keys();
            while( keys.hasNext() ) {
                String key = (String) keys.next();
                if ((!key.equalsIgnoreCase("controlType")) && (!key.equalsIgnoreCase("options")) && (!key.equalsIgnoreCase("Next")) && !key.equalsIgnoreCase("keypadType")) {
                    questionString = control.getString(key);
                    currentKey  = key;
                } else if(key.equalsIgnoreCase("keypadType")) {
                    keyBoardType = control.getString(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView questionEditTextView = new TextView(getActivity());
        questionEditTextView.setText(""+questionString);
        questionEditTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        questionEditTextView.setTextColor(Color.parseColor("#000000"));
        questionEditTextView.setTextSize(25);
        RelativeLayout.LayoutParams tvLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLP.setMargins(0,30,0,0);
        tvLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(questionEditTextView,tvLP);

        final EditText questionEditText = new EditText(getActivity());
        questionEditText.setBackgroundResource(R.drawable.border_of_edittext);
        questionEditText.setPadding(10,0,10,0);
        questionEditText.setHint("Type Here");
        questionEditText.setTextColor(Color.parseColor("#000000"));
        questionEditText.setTag(currentKey);
        // Unknown or missing keypad types fall back to plain text, the same as "string".
        switch(keyBoardType) {
            case "string":
                questionEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case "number":
                questionEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "phone":
                questionEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case "email":
                questionEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            default:
                questionEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        lp.setMargins(0,10,0,0);
        container.addView(questionEditText, lp);

        setupNextButton(nextStep,questionKey);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Clears the form and renders every control in the array stored under questionKey. Each
     * control is wired to one shared next step. A missing key or bad JSON throws JSONException,
     * which is printed, leaving the container empty.
     */
    public void loadQuestions(final String questionKey,String feedbackJson) {
        try {
            // Clearing first makes the container hold only this group's views, which
            // setupNextButton relies on when it walks the children to collect answers.
            container.removeAllViewsInLayout();

            JSONObject questionsJson = new JSONObject(feedbackJson);
            JSONArray questions = questionsJson.getJSONArray(questionKey);
            String nextQuestion = "";
            // Scans from the end, so the last element that has "NextArr" sets the next step for
            // the whole group; with none, the step stays "" and the button does nothing after
            // saving.
            for (int i = questions.length() - 1; i >= 0; i--) {
                JSONObject question = questions.getJSONObject(i);
                try {
                    if (question.has("NextArr")) {
                        nextQuestion = question.getString("NextArr");
                        break;
                    }
                } catch(Exception e) {
                    System.out.println("ERROR"+e);
                }

            }
            // Elements without "controlType", or with a type not listed here, are skipped without
            // drawing anything.
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.getJSONObject(i);
                if(question.has("controlType")) {
                    String controlType = question.getString("controlType");
                    if(controlType.equalsIgnoreCase("radio")) {
                        addRadioControl(question,nextQuestion,questionKey);
                    } else if(controlType.equalsIgnoreCase("EditText")) {
                        addTextInputControl(question,nextQuestion,questionKey);
                    } else if(controlType.equalsIgnoreCase("share")) {
                        addShareControl(question,nextQuestion,questionKey);
                    } else if(controlType.equalsIgnoreCase("noOp")) {
                        addNoOpControl(question,nextQuestion,questionKey);
                    }else if(controlType.equalsIgnoreCase("date")) {
                        addDateControl(question,nextQuestion,questionKey);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows text with no input, such as a closing message. Only its "Next" entry is saved when the
     * button is pressed.
     */
    public void addNoOpControl(JSONObject control,String nextStep,String questionKey) {
        String subject = "";
        try {
            Iterator keys = control.keys();
            while( keys.hasNext() ) {
                String key = (String)keys.next();
                if((!key.equalsIgnoreCase("controlType")) && (!key.equalsIgnoreCase("options")) && (!key.equalsIgnoreCase("Next"))) {
                    subject = control.getString(key);
                    currentKey = key;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView questionEditTextView = new TextView(getActivity());
        questionEditTextView.setText(""+subject);
        questionEditTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        questionEditTextView.setTextColor(Color.parseColor("#000000"));
        questionEditTextView.setTextSize(25);
        RelativeLayout.LayoutParams tvLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLP.setMargins(0,30,0,0);
        tvLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(questionEditTextView,tvLP);
        // setupNextButton then relabels this to "Next" whenever the step is non-empty and not
        // "none", so "Done" stays only for an empty step.
        doneButton.setText("Done");
        setupNextButton(nextStep,questionKey);
    }

    /**
     * Builds a single-choice question from the "options" array. Each option is a one-entry object
     * whose key is saved as the answer and whose value is shown as the button text.
     */
    public void addRadioControl(JSONObject control,String nextStep,String questionKey) {
        // Cleared at the start because only one radio group's keys are kept at a time; they are
        // replaced wholesale further down.
        radioOptions.clear();
        ArrayList<OptionItem> optionsList = new ArrayList<>();
        RadioGroup rg = new RadioGroup(getActivity());
        rg.setOrientation(RadioGroup.VERTICAL);
        JSONArray options = null;
        String subject = "";
        try {
            options = control.getJSONArray("options");
            Iterator keys = control.keys();
            while( keys.hasNext() ) {
                String key = (String)keys.next();
                if((!key.equalsIgnoreCase("controlType")) && (!key.equalsIgnoreCase("options")) && (!key.equalsIgnoreCase("Next"))) {
                    subject = control.getString(key);
                    currentKey = key;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tagging the group with the question key lets the Next handler save the choice as
        // {questionKey: optionKey}.
        rg.setTag(currentKey);
        TextView questionEditTextView = new TextView(getActivity());
        questionEditTextView.setText(""+subject);
        questionEditTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        questionEditTextView.setTextColor(Color.parseColor("#000000"));
        questionEditTextView.setTextSize(25);
        RelativeLayout.LayoutParams tvLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLP.setMargins(0,30,0,0);
        tvLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(questionEditTextView,tvLP);
        for (int j = 0; j < options.length(); j++) {
            JSONObject optionObject = null;
            try {
                optionObject = options.getJSONObject(j);

                Iterator keys = optionObject.keys();
                String valueString = "";
                String keyString = "";
                // Only the first key of each option object is used; with no keys, getString("")
                // throws, and that option is skipped in both the list and the group, keeping
                // indexes aligned.
                if( keys.hasNext() ) {
                    keyString = (String)keys.next();
                }
                valueString = optionObject.getString(keyString);
                optionsList.add(new OptionItem(keyString,valueString));
                RadioButton optionRadioButton = new RadioButton(getActivity());
                optionRadioButton.setTextColor(Color.parseColor("#000000"));
                optionRadioButton.setButtonDrawable(android.R.drawable.btn_radio);
                rg.addView(optionRadioButton);
                optionRadioButton.setText("" + valueString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        radioOptions = optionsList;        // keeps the option keys for reading the selected answer
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,10,0,0);
        container.addView(rg, lp);
        setupNextButton(nextStep,questionKey);

    }

    /**
     * Shows a prompt and an inflated row of share targets for copy, SMS, Facebook and WhatsApp.
     * Each target formats its stored template with the user's referral value.
     */
    public void addShareControl(JSONObject control,String nextStep,String questionKey) {
        String subject = "";

        try {
            Iterator keys = control.keys();
            while( keys.hasNext() ) {
                String key = (String)keys.next();
                if((!key.equalsIgnoreCase("controlType")) && (!key.equalsIgnoreCase("options")) && (!key.equalsIgnoreCase("Next"))) {
                    subject = control.getString(key);
                    currentKey = key;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView questionEditTextView = new TextView(getActivity());
        questionEditTextView.setText(""+subject);
        questionEditTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        questionEditTextView.setTextColor(Color.parseColor("#000000"));
        questionEditTextView.setTextSize(25);
        RelativeLayout.LayoutParams tvLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLP.setMargins(0,30,0,0);
        tvLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(questionEditTextView,tvLP);

        // The inflated row holds no RadioGroup or EditText of its own in this code, so pressing
        // Next stores only the "Next" step for this group.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lay = inflater.inflate(R.layout.share_at_feedback_time, container, false);
        RelativeLayout copyLink = (RelativeLayout) lay.findViewById(R.id.rlTxtCopy);
        RelativeLayout message = (RelativeLayout) lay.findViewById(R.id.rlMsg);
        RelativeLayout faceBook = (RelativeLayout) lay.findViewById(R.id.rlFb);
        RelativeLayout whatsApp = (RelativeLayout) lay.findViewById(R.id.rlWhats);
        container.addView(lay);

        setupNextButton(nextStep,questionKey);


        copyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyLink(shareCopyText);
            }
        });
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInviteSms();
            }
        });

        faceBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToFacebook(shareFacebookText);
            }
        });
        whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWhatsApp(shareWhatsAppText);
            }
        });
    }

    /**
     * The template is passed through String.format with the referral value as its only argument,
     * filling a format placeholder such as %s. The result goes to the system clipboard as plain
     * text.
     */
    public void copyLink(String link) {
        String referlink = String.format(link, AppPreferences.getReferral(getActivity()));

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", referlink);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), "Link Copied", Toast.LENGTH_SHORT).show();
    }


    /**
     * Sends the formatted text to WhatsApp through a chooser limited to that package.
     */
    public void shareToWhatsApp(String shareWhatsAppText) {
        String referralLink = AppPreferences.getReferral(getActivity());

        PackageManager pm = getActivity().getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            String text = String.format(shareWhatsAppText, referralLink);
            // This lookup serves only as an installation check: it throws NameNotFoundException
            // when the package is absent, which skips the share and shows a toast.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks for an activity that accepts plain-text shares and whose class name contains
     * "facebook", then launches it directly. If none is found, a toast is shown.
     */
    public void shareToFacebook(String shareFacebookText) {
        String text = String.format(shareFacebookText, AppPreferences.getReferral(getActivity()));

        Intent faceBookIntent = new Intent(android.content.Intent.ACTION_SEND);
        faceBookIntent.setType("text/plain");
        faceBookIntent.putExtra(Intent.EXTRA_TEXT, text);

        // See if a Facebook app is found
        boolean facebookAppFound = false;
        List<ResolveInfo> matches = getActivity().getApplicationContext().getPackageManager().queryIntentActivities(faceBookIntent, 0);
        for (ResolveInfo info : matches) {
            // Only the first matching activity is launched; the loop breaks right after so one
            // share screen opens.
            if (info.activityInfo.name.contains("facebook")) {
                facebookAppFound = true;
                ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                faceBookIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                faceBookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                faceBookIntent.setComponent(componentName);
                getActivity().startActivity(faceBookIntent);
                break;
            }
        }
        if (!facebookAppFound) {
            Toast.makeText(getActivity(), "Facebook is not installed", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void showProgress(boolean show) {

    }

    /**
     * The isAdded check avoids touching the dialog after the fragment has left its activity.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing() && isAdded()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the SMS invite screen, passing the invite link and a page label as extras.
     */
    public void openInviteSms() {
        Intent intent = new Intent(getActivity(), InviteFreeSms.class);
        intent.putExtra("bitlink", "http://invite.example/app");
        intent.putExtra("Page", "Walkin List");
        startActivity(intent);

    }
    /**
     * Sends every recorded answer group in one POST. The endpoint depends on feedbackType, and the
     * host activity finishes once the result is handled.
     */
    public void submitFeedback() {
        // The call is marked as done locally before the request starts, so it counts as handled
        // even if the upload then fails.
        feedbackTracker.markFeedbackDone(callPhoneNumber);
        ApiService apiService = new ApiService(getActivity(), new ApiService.ApiServiceCallback() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(String response) {
                // Callbacks can arrive after the fragment is detached; the isAdded check keeps
                // getActivity() from being used then.
                if (isAdded()) {
                    dismissProgress();
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject responseObject = new JSONObject(response);
                                    // Only a response whose "type" is "OK" finishes the activity;
                                    // other types leave the form open, while an empty or
                                    // unparsable response also finishes it.
                                    if (responseObject.getString("type").equalsIgnoreCase("OK")) {
                                        getActivity().finish();
                                    }
                                } catch (Exception e) {
                                    getActivity().finish();
                                }
                            } else {
                                getActivity().finish();
                            }
                        }
                    }


            @Override
            public void onFailure(Exception error) {
                if (isAdded()) {
                    dismissProgress();
                    getActivity().finish();
                }
            }
        });

        // Merges all groups into one object, e.g. {"start":[...],"q_yes":[...]}, which is sent as
        // a string in the "feedback" parameter.
        JSONObject feedbackJSON = new JSONObject();
        Map<String, String> params = new HashMap<>();
        try {
            for (Map.Entry<String, JSONArray> feedbackAnswer : feedbackAnswers.entrySet()) {
                feedbackJSON.put(feedbackAnswer.getKey(), feedbackAnswer.getValue());
            }
            // The parameters are filled only when the host is JobDetailReport, which supplies the
            // walk-in id; with any other host the POST carries an empty map.
            if (getActivity() instanceof JobDetailReport) {
                String walkInId = ((JobDetailReport) getActivity()).walkinId;
                params.put("uid", AppPreferences.getUid(getActivity()));
                params.put("walkinid", walkInId);
                if(!TextUtils.isEmpty(callPhoneNumber)){
                    params.put("empNumber", callPhoneNumber);
                }
                params.put("feedback",feedbackJSON.toString());
            }
        } catch (JSONException e) {

        }

        // "call_feed_back", matched without regard to case, selects the call-feedback URL; any
        // other type, including an empty one, goes to the completed-feedback URL.
        apiService.postRequest(feedbackType.equalsIgnoreCase("call_feed_back") ? session.getCallFeedbackUrl(): session.getCompletedFeedbackUrl(), params);
    }

    /**
     * Creates a new dialog on each call and keeps it in progressDialog so that dismissProgress can
     * close it. The dialog can be cancelled by the user.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

}
