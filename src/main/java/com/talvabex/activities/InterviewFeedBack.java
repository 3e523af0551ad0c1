/*
 * A dynamic feedback questionnaire screen for a job, built at runtime from a server-supplied
 * configuration. onCreate reads the job id and requests the configuration; onDataLoaded stores its
 * "feedbackConfig" object as a string and renders the "start" step through showQuestions.
 * showQuestions clears the container and builds one control per entry by its controlType. Each add
 * method tags its input with the question key and calls checkNext, which rebinds the shared next
 * button. On each click the current step's answers are merged into one JSON object, then either
 * the next step is rendered or everything is posted by submitFeedback, whose reply closes the
 * screen.
 */
package com.talvabex.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.CommonUtils;
import com.talvabex.model.OptionItem;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewFeedBack extends BaseActivity {
    private ProgressDialog pd;
    private LinearLayout llAll;
    /**
     * Answers gathered across all steps, keyed by question key; a key seen again overwrites the
     * earlier answer, and submitFeedback adds the user and job ids to this same object before
     * posting it.
     */
    JSONObject feedbackAnswers = new JSONObject();
    private TextView crossCut;
    private Button nextButton;

    /**
     * Shared scratch value: each add method sets it to the key of the question it is rendering,
     * then tags the input view with it, so it only holds the most recently rendered question's
     * key.
     */
    private String key = CommonUtils.EMPTY,feedbackConfig;
    /**
     * Options of the most recently rendered radio question, in the same order as its radio
     * buttons, so checkNext can turn a checked button's index into an option key.
     */
    private List<OptionItem> options = new ArrayList<OptionItem>();
    /**
     * Format strings for the share actions; each is formatted with the stored referral code as its
     * argument.
     */
    private String whatsappMsg = CommonUtils.EMPTY,fbMsg = CommonUtils.EMPTY,txtCopy = CommonUtils.EMPTY;
    /**
     * Job id from the launching intent's "Id" extra, sent as a string under "jobId".
     */
    private int Id;

    /**
     * Starts loading the questionnaire; the reply arrives in onDataLoaded under the feedback
     * config URL.
     */
    private void getAllQuestions() {
        Map<String,String> params=new HashMap<>();
        params.put("configType","completedFeedback");
        postRequestWithCache(session.getFeedbackConfigUrl(),params,true);
    }


    /**
     * Only dismisses a dialog that exists and is showing, so calling it before any progress was
     * shown does nothing.
     */
    public void dismissProgress() {

        if (pd != null && pd.isShowing()){
            pd.dismiss();
        }
    }

    /**
     * Opens the SMS invite screen, passing a fixed link and a page label as extras.
     */
    public void openInviteScreen(){
        Intent intent = new Intent(InterviewFeedBack.this,InviteFreeSms.class);
        intent.putExtra("bitlink","http://short.example/invite");
        intent.putExtra("Page","Walkin List");
        startActivity(intent);
    }

    /**
     * Puts the user and job ids into the accumulated answers and posts the whole object;
     * onDataLoaded then closes the screen depending on the reply. The cross button also calls
     * this, so whatever has been answered so far is sent.
     */
    public void submitFeedback() {

        try {
            feedbackAnswers.put("userId", AppPreferences.getUid(this));
            feedbackAnswers.put("jobId",String.valueOf(Id));
        } catch (JSONException je) {
        }
        postJsonRequest(session.getAddInterviewFeedbackUrl(),feedbackAnswers);
    }


    /**
     * Creates a fresh cancelable dialog each time it is shown; pd keeps only the latest, which
     * dismissProgress later closes.
     */
    public void showProgressDialog() {
        pd = new ProgressDialog(InterviewFeedBack.this);
        pd.setMessage(getString(R.string.please_wait));
        pd.setCancelable(true);
        pd.show();
    }
    /**
     * Opens a date picker set to today; the chosen day is written into the calendar, and
     * updateLabel puts it into the given view as text. DatePicker and Calendar both count months
     * from zero, so the selected month goes into Calendar.MONTH unchanged.
     */
    public void datePicker(final TextView editDate){
        final Calendar c = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                c.set(Calendar.YEAR, selectedYear);
                c.set(Calendar.MONTH, selectedMonth);
                c.set(Calendar.DAY_OF_MONTH, selectedDay);
                updateLabel(c, editDate);
            }
        };
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(this, datePickerListener, mYear, mMonth, mDay);
        dpd.show();
    }

    @Override
    public void onError(VolleyError error, String url) {

    }

    /**
     * Formats the calendar as year-month-day with four, two and two digits, and this text becomes
     * the answer checkNext later reads from the field.
     */
    public void updateLabel(Calendar c, TextView editDate) {
        String myFormatString = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormatString);
        String formattedDate = dateFormat.format(c.getTime());
        editDate.setText(formattedDate);
    }

    /**
     * Renders a date question: a centered title, then a non-focusable field that opens the date
     * picker when tapped. The question text and key come from whichever field is not one of the
     * reserved names.
     */
    public void addDateQuestion(JSONObject questionJson, String next, String prev) {

        String questionStr = CommonUtils.EMPTY;
        try {
            Iterator<String> keys = questionJson.keys();
            while (keys.hasNext()) {
                String fieldKey = keys.next();
                // Every non-reserved field overwrites questionStr and key, so with several such
                // fields the last one iterated wins.
                if (!fieldKey.equalsIgnoreCase("controlType") && !fieldKey.equalsIgnoreCase("options") && !fieldKey.equalsIgnoreCase("Next")&&!fieldKey.equalsIgnoreCase("keypadType")) {
                    questionStr = questionJson.getString(fieldKey);
                    key = fieldKey;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView que = new TextView(this);
        que.setText(questionStr);
        que.setGravity(Gravity.CENTER);
        que.setTextColor(Color.parseColor("#000000"));
        que.setTextSize(25);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.topMargin = 30;
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llAll.addView(que, rlp);
        final EditText dateEdit = new EditText(this);

        // Not focusable, so tapping it does not open the keyboard and the field can only be filled
        // through the picker.
        dateEdit.setFocusable(false);
        dateEdit.setClickable(true);
        dateEdit.setBackgroundResource(R.drawable.border_of_edittext);
        dateEdit.setPadding(10, 0, 10, 0);
        dateEdit.setHint("Enter Date");
        dateEdit.setTextColor(Color.parseColor("#000000"));
        // The tag is what checkNext uses as the answer's key.
        dateEdit.setTag(key);
        dateEdit.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                datePicker(dateEdit);
            }
        });


        LinearLayout.LayoutParams linp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
        linp.topMargin = 10;
        llAll.addView(dateEdit, linp);
        // Rebinds the next button to this step's successor.
        checkNext(next, prev);
    }

    /**
     * Shows the dialog for true and hides it for anything else.
     */
    @Override
    public void showProgress(boolean status) {
        if(status){
            showProgressDialog();
        }
        else{
            dismissProgress();
        }
    }

    @Override
    public void updatePermissionState(boolean status, int requestCode) {

    }

    /**
     * Handles replies to both requests, telling them apart by URL. A submit reply closes the
     * screen when it is empty, when its "type" is "OK" in any case, or when it cannot be parsed; a
     * parsed reply with another type keeps the screen open.
     */
    @Override
    public void onDataLoaded(String response, String url) {

        if (url.equalsIgnoreCase(session.getAddInterviewFeedbackUrl() ) ){
            if(TextUtils.isEmpty (response)){
                finish();
            }else{
                try {
                    JSONObject json = new JSONObject (response);
                    if (json.getString ("type").equalsIgnoreCase ("OK")) {
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        } else {
            if (url.equalsIgnoreCase (session.getFeedbackConfigUrl ())) {
                try {
                    JSONObject json = new JSONObject (response);
                    // Only the "feedbackConfig" object is kept, as a string, and it is parsed
                    // again on each step by showQuestions.
                    JSONObject feedbackConfigJson = json.getJSONObject ("feedbackConfig");
                    feedbackConfig = feedbackConfigJson.toString();
                    showQuestions ("start", feedbackConfig);

                } catch (JSONException e) {
                    e.printStackTrace ();
                }
            }
        }
    }

    /**
     * Renders a free-text question and picks the keyboard from "keypadType": "number", "phone" and
     * "email" get their matching input types, while "string" and any other value get plain text.
     */
    public void addTextQuestion(JSONObject questionJson, String next, String prev) {
        String questionStr = CommonUtils.EMPTY;
        String keyboard = CommonUtils.EMPTY;
        try {
            Iterator<String> keys = questionJson.keys();
            while (keys.hasNext()) {

                String fieldKey = keys.next();
                if (!fieldKey.equalsIgnoreCase("controlType") && !fieldKey.equalsIgnoreCase("options") && !fieldKey.equalsIgnoreCase("Next")&&!fieldKey.equalsIgnoreCase("keypadType")) {
                    questionStr = questionJson.getString(fieldKey);
                    key = fieldKey;
                }
                else if(fieldKey.equalsIgnoreCase("keypadType")) {
                     keyboard = questionJson.getString(fieldKey);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView que = new TextView(this);
        que.setText(questionStr);
        que.setGravity(Gravity.CENTER_HORIZONTAL);
        que.setTextColor(Color.parseColor("#000000"));
        que.setTextSize(25);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.topMargin = 30;
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llAll.addView(que, rlp);
        EditText edittxt = new EditText(this);
        edittxt.setBackgroundResource(R.drawable.border_of_edittext);

        edittxt.setPadding(10, 0, 10, 0);
        edittxt.setHint("Type Here");
        edittxt.setTextColor(Color.parseColor("#000000"));

        edittxt.setTag(key);


        switch (keyboard)
        {
            case "number":
                edittxt.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            case "phone":
                edittxt.setInputType(InputType.TYPE_CLASS_PHONE);
                break;

            case "email":
                edittxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "string":
                edittxt.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            default:
                edittxt.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
        llp.topMargin = 10;
        llAll.addView(edittxt, llp);
        checkNext(next, prev);
    }

    /**
     * Sets the button label from the next step ("none" gives Done, a non-empty step gives Next, an
     * empty step keeps the current label) and replaces its click listener. Each add method calls
     * it, so the listener set last is the one used, and every call in a step receives the same
     * next value.
     */
    public void checkNext(final String nextStart, final String prevContext) {
        if (nextStart.equals("none")) {
            nextButton.setText("Done");
        } else if (nextStart.isEmpty()) {

        } else {
            nextButton.setText("Next");
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 99999 while no radio group has been read, which leaves the "#options#"
                // placeholder untouched below.
                int index = 99999;
                for (int i = 0; i < llAll.getChildCount(); i++) {
                    View child = llAll.getChildAt(i);
                    if (child instanceof RadioGroup) {
                        try {
                            RadioGroup rg = (RadioGroup) child;
                            // With nothing checked, this id finds no button and reading its tag
                            // throws, so the toast shows and the click ends without saving or
                            // moving on.
                            int id = rg.getCheckedRadioButtonId();
                            View rb = child.findViewById(id);
                            index = rg.indexOfChild(rb);
                            String key = child.getTag().toString();
                            feedbackAnswers.put(key, rb.getTag().toString());

                        } catch (Exception e) {
                            Toast.makeText(InterviewFeedBack.this, "Please Select Any Option", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Text answers are stored without any check, so empty fields do not block
                    // moving on.
                    if (child instanceof EditText) {

                        try {
                            String key = child.getTag().toString();
                            EditText et = (EditText) child;
                            // The field's text object is stored as is, under the key from its tag.
                            feedbackAnswers.put(key, et.getText());

                        } catch (Exception e) {

                        }
                    }

                }
                String nextStep = nextStart;
                try {
                    // A step name containing "#options#" branches on the chosen radio option, for
                    // example "q_#options#" with the option keyed "yes" checked becomes "q_yes".
                    if (nextStep.contains("#options#")) {
                        if (index == 99999) {

                        } else {
                            nextStep = (nextStep.replace("#options#", options.get(index).getKey()));
                        }
                    }

                    // The decision uses the original step name, not the substituted one; "none"
                    // submits and an empty value does nothing further.
                    if (nextStart.equals("none")) {
                        submitFeedback();
                    } else if (nextStart.isEmpty()) {

                    } else {
                        showQuestions(nextStep, feedbackConfig);
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Renders a title with no input. The Done label set here is overridden by checkNext whenever
     * the next step is neither empty nor "none".
     */
    public void addNoOpQuestion(JSONObject questionJson, String next, String prev) {
        String questionStr = CommonUtils.EMPTY;
        try {
            Iterator<String> keys = questionJson.keys();
            while (keys.hasNext()) {

                String fieldKey = keys.next();
                if (!fieldKey.equalsIgnoreCase("controlType") && !fieldKey.equalsIgnoreCase("options") && !fieldKey.equalsIgnoreCase("Next")) {
                    questionStr = questionJson.getString(fieldKey);
                    key = fieldKey;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView que = new TextView(this);
        que.setText(questionStr);
        que.setGravity(Gravity.CENTER_HORIZONTAL);
        que.setTextColor(Color.parseColor("#000000"));
        que.setTextSize(25);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.topMargin = 30;
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llAll.addView(que, rlp);
        this.nextButton.setText("Done");
        checkNext(next, prev);
    }

    /**
     * Renders one step. The container is cleared first so that checkNext's scan of its children
     * only finds inputs that belong to this step.
     */
    public void showQuestions(String step, String feedbackConfig) {
        try {
            llAll.removeAllViewsInLayout();
            JSONObject obj = new JSONObject(feedbackConfig);
            JSONArray jsonArray = obj.getJSONArray(step);
            String next = CommonUtils.EMPTY;
            // The last entry carrying "NextArr" decides the following step.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                try {
                    if (jsonObject.has("NextArr")) {
                        next = jsonObject.getString("NextArr");
                        break;
                    }
                } catch (Exception e) {
                    System.out.println("ERROR" + e);
                }
            }
            // Entries without a controlType, or with an unlisted one, add nothing.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject.has("controlType")) {
                    String controlType = jsonObject.getString("controlType");
                    if (controlType.equalsIgnoreCase("radio")) {
                        addRadioQuestion(jsonObject, next, step);
                    } else if (controlType.equalsIgnoreCase("EditText")) {
                        addTextQuestion(jsonObject, next, step);
                    } else if (controlType.equalsIgnoreCase("share")) {
                        addShareQuestion(jsonObject, next, step);
                    } else if (controlType.equalsIgnoreCase("noOp")) {
                        addNoOpQuestion(jsonObject, next, step);
                    } else if (controlType.equalsIgnoreCase("date")) {
                        addDateQuestion(jsonObject, next, step);
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a single-choice question. Each option object is read by its first key only:
     * {"yes":"Yes"} gives a button tagged "yes" and labelled "Yes", and the tag is what checkNext
     * stores as the answer.
     */
    public void addRadioQuestion(JSONObject questionJson, String next, String prev) {
        // The previous radio question's options are dropped so that index lookups in checkNext
        // refer to this group.
        options.clear();
        List<OptionItem> opt = new ArrayList<>();
        RadioGroup rg = new RadioGroup(this);

        rg.setOrientation(LinearLayout.VERTICAL);
        JSONArray optj = null;
        String question = CommonUtils.EMPTY;
        try {
            optj = questionJson.getJSONArray("options");
            Iterator<String> keys = questionJson.keys();
            while (keys.hasNext()) {

                String fieldKey = keys.next();
                if (!fieldKey.equalsIgnoreCase("controlType") && !fieldKey.equalsIgnoreCase("options") && !fieldKey.equalsIgnoreCase("Next")) {
                    question = questionJson.getString(fieldKey);
                    key = fieldKey;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The group, not each button, carries the question key.
        rg.setTag(key);
        TextView que = new TextView(this);
        que.setText(question);
        que.setGravity(Gravity.CENTER_HORIZONTAL);
        que.setTextColor(Color.parseColor("#000000"));
        que.setTextSize(25);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.topMargin = 30;
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llAll.addView(que, rlp);
        for (int i = 0; i < optj.length(); i++) {
            try {
                JSONObject objRadio = optj.getJSONObject(i);
                Iterator optn = objRadio.keys();
                String optStr, optKey = CommonUtils.EMPTY;
                if (optn.hasNext()) {
                    optKey = (String) optn.next();
                }
                optStr = objRadio.getString(optKey);
                opt.add(new OptionItem(optKey, optStr));
                RadioButton rb = new RadioButton(this);
                rb.setTag(optKey);

                rb.setTextColor(Color.parseColor("#000000"));
                rb.setButtonDrawable(android.R.drawable.btn_radio);
                rg.addView(rb);
                rb.setText(optStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Replaces the shared list with this question's options, built in the same order as the
        // buttons.
        options = opt;
        LinearLayout.LayoutParams rpr = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rpr.topMargin = 10;
        llAll.addView(rg, rpr);
        checkNext(next, prev);

    }

    /**
     * Fills the given format string with the referral code, puts the result on the clipboard and
     * confirms with a toast.
     */
    public void copyTxtLink(String txtCopy) {
        String refer = String.format(txtCopy, AppPreferences.getReferral (InterviewFeedBack.this));
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", refer);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(InterviewFeedBack.this, "Link Copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Renders a share prompt from an inflated layout with four tap targets: copy text, SMS invite,
     * and two app shares. Each target's handler formats its own message with the referral code.
     */
    public void addShareQuestion(JSONObject questionJson, String next, String prev) {
        String questionStr = CommonUtils.EMPTY;
        try {
            Iterator<String> keys = questionJson.keys();
            while (keys.hasNext()) {

                String fieldKey = keys.next();
                if (!fieldKey.equalsIgnoreCase("controlType") && !fieldKey.equalsIgnoreCase("options") && !fieldKey.equalsIgnoreCase("Next")) {
                    questionStr = questionJson.getString(fieldKey);
                    key = fieldKey;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView que = new TextView(this);
        que.setText(questionStr);
        que.setGravity(Gravity.CENTER_HORIZONTAL);
        que.setTextColor(Color.parseColor("#000000"));
        que.setTextSize(25);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.topMargin = 30;
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llAll.addView(que, rlp);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so its own layout parameters are kept; it is then added
        // explicitly on the next lines.
        View rv1 = inflater.inflate(R.layout.share_at_feedback_time, llAll, false);
        RelativeLayout txt_copy = (RelativeLayout) rv1.findViewById(R.id.rlTxtCopy);
        RelativeLayout msg = (RelativeLayout) rv1.findViewById(R.id.rlMsg);
        RelativeLayout fb = (RelativeLayout) rv1.findViewById(R.id.rlFb);
        RelativeLayout whatsApp = (RelativeLayout) rv1.findViewById(R.id.rlWhats);
        llAll.addView(rv1);
        checkNext(next, prev);


        txt_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyTxtLink(txtCopy);
            }
        });

        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInviteScreen();
            }
        });

        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook(fbMsg);
            }
        });


        whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWhatsApp(whatsappMsg);
            }
        });
    }

    /**
     * Sends the formatted text to one specific app through a chooser. The package lookup throws
     * when that app is absent, which skips the send and shows a toast instead.
     */
    public void shareToWhatsApp(String whatsappMsg) {
        String refer = AppPreferences.getReferral(InterviewFeedBack.this);
        PackageManager pm = getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            String text = (String.format(whatsappMsg, refer));
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(waIntent, "Share with"));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Lists activities that accept plain-text sends and starts the first whose class name contains
     * the given substring, in a new task. If none matches, only a toast is shown.
     */
    public void shareToFacebook(String fbMsg) {

        String refer = AppPreferences.getReferral(InterviewFeedBack.this);
        String text = (String.format(fbMsg, refer));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        boolean facebookAppFound = false;
        List<ResolveInfo> matches = getApplicationContext().getPackageManager().queryIntentActivities(sendIntent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.name.contains("facebook")) {
                facebookAppFound = true;
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                sendIntent.setComponent(name);
                startActivity(sendIntent);
                break;
            }
        }
        if (!facebookAppFound) {
            Toast.makeText(this, "Facebook is not installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds the layout's container, close and next views, reads the job id (0 if the extra is
     * missing), then starts loading the questions. The close button submits whatever answers have
     * been collected so far.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_data);
        llAll = (LinearLayout) findViewById(R.id.llAll);
        crossCut = (TextView) findViewById(R.id.crossCut);
        nextButton = (Button) findViewById(R.id.btnDoneNext);
        Id = getIntent().getIntExtra("Id",0);

        crossCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback ();
            }
        });
        getAllQuestions();
    }
}
