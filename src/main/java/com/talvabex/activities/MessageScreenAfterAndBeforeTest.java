/*
 * Shows either the opening or the closing message of a test (an icon glyph, a message and an
 * action button), depending on what the calling screen asked for. onCreate binds the views and
 * then calls readIntentExtras. That method takes the texts from intent extras, from the test
 * description cached in the local database for the test id, or from a server request whose
 * response onDataLoaded caches and parses. Parsing fills the shared start and end fields and the
 * question counts, and for non-fixed tests it writes one category row per skill. The button either
 * forwards every field to the question screen or closes this one.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.PrefKeys;
import com.talvabex.database.QuestionApplyDatabase;
import com.talvabex.error.AppError;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageScreenAfterAndBeforeTest extends BaseActivity implements View.OnClickListener  {

    /**
     * Both the start and the end texts are kept, even though only one set is shown, because
     * openTestActivity forwards all six to the next screen.
     */
    private String startIconFont, endIconFont, startMessage, endMessage, startButtonText, endButtonText;
    /**
     * isQuestionFixed selects how totalSolvedQuestions is counted: 0 sums per-skill counts, 1
     * counts done question ids, and any other value leaves it as it was; paragraphId only serves
     * as the key suffix for cached paragraph text.
     */
    private int testId, isQuestionFixed, paragraphId, totalQuestions, totalSolvedQuestions;
    private boolean isStartScreen = true;
    private ProgressDialog progressDialog;
    private Button actionButton;
    private TextView iconView, messageView;
    private QuestionApplyDatabase dataStore;


    /**
     * The three presence checks run before anything is read, so a caller that omits any key gets
     * an AppError from onCreate instead of silent defaults.
     */
    private void readIntentExtras() {
        if (getIntent() == null || !getIntent().hasExtra("intent_previous_screen_gave_data_for_messages")) {
            throw new AppError("Please send the information from calling screen that messages data is coming or need to request from server , " +
                    "So send information in boolean  in this key IntentHelper" +
                    ".INTENT_PREVIOUS_SCREEN_GAVE_DATA_FOR_MESSAGES.");
        }

        if (getIntent() == null || !getIntent().hasExtra("intent_is_start_screen")) {
            throw new AppError("Tell that screen will be start screen or end screen , and send boolean value in IntentHelper.INTENT_IS_START_SCREEN key");
        }



        if (getIntent() == null || !getIntent().hasExtra("intent_test_id")) {
            throw new AppError("Please send the test id in IntentHelper.INTENT_TEST_ID key");
        }

        // The default 0 can never apply here, because the key's presence was checked above; the
        // same holds for the start-screen flag.
        testId = getIntent().getIntExtra("intent_test_id",0);

        boolean isDataComing = getIntent().getBooleanExtra("intent_previous_screen_gave_data_for_messages", false);

        isStartScreen = getIntent().getBooleanExtra("intent_is_start_screen", true);




        // The sources are tried in order of preference: caller-supplied extras, then the
        // description cached for this test id, and only then the network.
        if (isDataComing) {
            loadMessagesFromIntent();
        } else {

            // The cached value is the raw server JSON stored by onDataLoaded, so a later visit for
            // the same test id skips the request.
            String testDesription = dataStore.getTestDescription(testId);
            if (TextUtils.isEmpty(testDesription)) {
                // The request is asynchronous, so the views keep their layout texts until
                // onDataLoaded parses the response.
                fetchMessagesFromServer();
            } else {
                parseMessagesJson(testDesription);
            }


        }

    }

    /**
     * Absent string extras come back null and absent int extras come back 0; showMessages turns
     * the empty texts into defaults, and paragraphId is not read on this path.
     */
    private void loadMessagesFromIntent() {
        startIconFont = getIntent().getStringExtra("intent_start_icon_font");
        startMessage = getIntent().getStringExtra("intent_start_message");
        startButtonText = getIntent().getStringExtra("intent_start_button");
        endIconFont = getIntent().getStringExtra("intent_end_icon_font");
        endMessage = getIntent().getStringExtra("intent_end_message");
        endButtonText = getIntent().getStringExtra("intent_end_button");
        isQuestionFixed = getIntent().getIntExtra("intent_is_question_fixed", 0);
        totalQuestions = getIntent().getIntExtra("intent_total_questions", 0);
        // The solved count is taken as given here rather than derived from a composition, unlike
        // in parseMessagesJson.
        totalSolvedQuestions = getIntent().getIntExtra("intent_total_solved_questions", 0);

        String iconFont;
        String message;
        String buttonText;
        if (isStartScreen) {
            iconFont = startIconFont;
            message = startMessage;
            buttonText = startButtonText;
        } else {
            iconFont = endIconFont;
            message = endMessage;
            buttonText = endButtonText;
        }
        showMessages(iconFont, message, buttonText);

    }



    /**
     * The URL template is filled with the int test id first and the user id second, so its
     * placeholders must accept them in that order; the reply arrives in onDataLoaded.
     */
    private void fetchMessagesFromServer() {
        String userId = AppPreferences.getUid(this);
        fetchUrl(String.format(session.getTestDescriptionUrl(), testId, userId));
    }


    /**
     * Must run before readIntentExtras, because the extras and cache paths call showMessages
     * synchronously and write to these views.
     */
    private void bindViews() {
        iconView = (TextView) findViewById(R.id.txtMessageIcon);
        messageView = (TextView) findViewById(R.id.txtMessage);
        actionButton = (Button) findViewById(R.id.buttonAction);
        actionButton.setOnClickListener(this);
    }

    /**
     * Forwards the end texts and counts so the question screen can carry them on without another
     * fetch; finish removes this screen so back does not return to it.
     */
    private void openTestActivity() {
        Intent intent=new Intent(this,AdaptiveNormalQuestionTestAnswer.class);
        intent.putExtra("intent_start_button",startButtonText);
        intent.putExtra("intent_start_message",startMessage);
        intent.putExtra("intent_start_icon_font",startIconFont);
        intent.putExtra("intent_end_button",endButtonText);
        intent.putExtra("intent_test_id",testId);
        intent.putExtra("intent_end_message",endMessage);
        intent.putExtra("intent_end_icon_font",endIconFont);
        intent.putExtra("intent_is_question_fixed",isQuestionFixed);

        intent.putExtra("intent_total_questions",totalQuestions);
        intent.putExtra("intent_total_solved_questions",totalSolvedQuestions);


        startActivity(intent);
        finish();
    }

    /**
     * Each empty value is replaced by a screen-specific default. For example, a start screen with
     * an empty button text shows START. onClick depends on these labels.
     */
    private void showMessages(String iconFont, String message, String buttonText) {
        String iconText;
        String messageText;
        String actionText;

        if (isStartScreen) {
            iconText = TextUtils.isEmpty(iconFont)?   "K" : iconFont;

            messageText = TextUtils.isEmpty(message )? "You need to answer a few questions in order to apply for this job." : message;

            actionText = TextUtils.isEmpty(buttonText)? "START" :  buttonText;
        } else {

            iconText = TextUtils.isEmpty(iconFont)? "E" :iconFont;

            messageText = TextUtils.isEmpty(message)? "Thank you, you will receive a call if shortlisted." : message;

            actionText= TextUtils.isEmpty(buttonText)? "DONE" : buttonText ;
        }

        iconView.setText(iconText);
        messageView.setText(messageText);
        actionButton.setText(actionText);

    }


    /**
     * Acts only when test_type is non-empty, so a response without it shows nothing and changes no
     * field. optString yields an empty string for missing keys, which showMessages then turns into
     * defaults. A JSON parse failure is only printed, leaving the layout texts.
     */
    private void parseMessagesJson(String serverJson) {

        try {
            JSONObject testResponseJson = new JSONObject(serverJson);
            if(!TextUtils.isEmpty(testResponseJson.optString("test_type"))){

                startIconFont = testResponseJson.optString("start_icon");
                startMessage = testResponseJson.optString("start_msg");
                startButtonText = testResponseJson.optString("start_button");


                endIconFont = testResponseJson.optString("end_icon");
                endMessage = testResponseJson.optString("end_msg");
                endButtonText = testResponseJson.optString("end_button");


                totalQuestions = testResponseJson.optInt("number_of_questions");
                isQuestionFixed = testResponseJson.optInt("is_question_fixed");
                paragraphId = testResponseJson.optInt("paragraph_id");
               String paragraphData=testResponseJson.optString("paragraphData");
                // The paragraph is cached only with a non-zero id and non-empty text. For example,
                // paragraph_id 5 stores it under PrefKeys.paragraphData followed by "5".
                if(paragraphId != 0 && !TextUtils.isEmpty(paragraphData)){
                    AppPreferences.saveString(this, PrefKeys.paragraphData+paragraphId,paragraphData);
                }



                // For a non-fixed test, each composition entry becomes a database row, and the
                // solved counts are summed. For example, entries with num_ques_done 3 and 4 give
                // totalSolvedQuestions 7; a missing array gives 0.
                if(isQuestionFixed == 0){

                    JSONArray compositionArray = testResponseJson.optJSONArray("composition");
                    int numTotalSolved=0;
                    for(int i=0;compositionArray!=null && i<compositionArray.length();i++){
                        JSONObject compositionJson=compositionArray.optJSONObject(i);
                        int skill=compositionJson.optInt("skill");
                        int skillQuestionCount=compositionJson.optInt("questioncount");
                        int numQuestionsSolved=compositionJson.optInt("num_ques_done");
                        boolean isAdaptive;
                        String questionType=compositionJson.optString("questionsType");
                        // The match ignores case, and any other value, including a missing one, is
                        // stored as non-adaptive (0).
                        if(questionType.equalsIgnoreCase("adaptive")){
                            isAdaptive=true;
                        }else{
                            isAdaptive=false;
                        }

                        dataStore.insertTestCategory(testId,skill,skillQuestionCount,numQuestionsSolved,isAdaptive?1:0);
                        numTotalSolved=numTotalSolved+numQuestionsSolved;
                     }
                    totalSolvedQuestions=numTotalSolved;
                }else if(isQuestionFixed == 1){

                    JSONArray solvedQuestions = testResponseJson.optJSONArray("quesion_ids_done");
                    // For fixed tests, the solved count is the number of done ids, and zero when
                    // the array is absent.
                    totalSolvedQuestions=solvedQuestions==null?0:solvedQuestions.length();
                }


                String iconFont;
                String message;
                String buttonText;
                if (isStartScreen) {
                    iconFont=startIconFont;
                    message=startMessage;
                    buttonText=startButtonText;

                } else {
                    iconFont=endIconFont;
                    message=endMessage;
                    buttonText=endButtonText;

                }
                showMessages(iconFont,message,buttonText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Network errors are ignored, so a failed fetch leaves the screen without parsed messages.
     */
    @Override
    public void onError(VolleyError error, String url) {

    }

    @Override
    public void updatePermissionState(boolean granted, int requestCode) {

    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Maps the progress flag onto the dialog helpers below.
     */
    @Override
    public void showProgress(boolean show) {
        if(show)
            showProgressDialog();
        else
            dismissProgressDialog();
    }

    /**
     * Cancelable, so the user can dismiss the dialog with back while a request is still pending.
     */
    public  void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Empty responses are neither cached nor parsed. A non-empty one is cached under the test id
     * before parsing, even if it lacks test_type.
     */
    @Override
    public void onDataLoaded(String response, String baseUrl) {
        if (!TextUtils.isEmpty(response)) {
            dataStore.insertTestInformation(testId,response);
            parseMessagesJson(response);
        }
    }

    /**
     * The action is chosen from the visible label. START opens the test, and COMPLETE or DONE
     * closes, both ignoring case. Any other label must exactly equal the server's start or end
     * text. For example, a start screen whose start_button is "Begin" shows "Begin" and opens the
     * test.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonAction) {
            if(actionButton.getText().toString().equalsIgnoreCase("START")){
                  openTestActivity();
            }else if(actionButton.getText().toString().equalsIgnoreCase("COMPLETE") || actionButton.getText().toString().equalsIgnoreCase("DONE") ){
                finish();
            }else if(isStartScreen && actionButton.getText().toString().equals(startButtonText)){
                openTestActivity();
            }else if(!isStartScreen && actionButton.getText().toString().equals(endButtonText)){
                finish();
            }

        }

    }

    /**
     * requestWindowFeature has to come before setContentView, and dataStore and the views must
     * exist before readIntentExtras uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dataStore=new QuestionApplyDatabase(this);
        setContentView(R.layout.message_screen_after_apply);
        bindViews();
        readIntentExtras();
    }


}
