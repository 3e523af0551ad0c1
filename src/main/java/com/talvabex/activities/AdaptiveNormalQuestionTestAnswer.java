/*
 * Runs a timed test one question at a time, keeping the question queue, answers and counters for
 * the test in QuestionApplyDatabase so that a test can resume. loadNextQuestion ends the test when
 * the stored solved count reaches the total. Otherwise it reads the cached question data, or asks
 * the server for more through fetchNextQuestions, and onResponseReceived stores the reply and
 * reads it back. Cached data is either a tree, where advanceQuestionState moves to the right child
 * after a correct answer and to the left child otherwise, or a list whose head is dropped after
 * each answer. Each question is drawn in a WebView, and its answer widgets are built at run time.
 * The countdown starts only once the options are on screen. Answers pile up locally, every third
 * question shown uploads them, and they are deleted only after the server confirms.
 */
package com.talvabex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import at.markushi.ui.CircleButton;

import com.talvabex.R;
import com.talvabex.base.ReportingActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.config.PrefKeys;
import com.talvabex.database.QuestionApplyDatabase;
import com.talvabex.database.QuestionDatabase;
import com.talvabex.error.AppError;
import com.talvabex.fragments.MySkillInfoFragment;
import com.talvabex.services.ServiceClassSendDataInBackgroundForStats;
import com.talvabex.util.AppHelper;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapted for both adaptive and normal test both.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdaptiveNormalQuestionTestAnswer extends ReportingActivity implements View.OnClickListener {

    /**
     * Key for every database call and request; defaults to 0 when the extra is absent.
     */
    private int testId = 0;
    /**
     * Compared for equality with the stored solved count in loadNextQuestion to decide that the
     * test is finished.
     */
    private int totalQuestions;
    /**
     * Solved count from the intent, raised to the database count in readIntentExtras when the
     * database holds more.
     */
    private int totalSolvedQuestions;
    private QuestionDatabase questionDatabase;
    private QuestionApplyDatabase questionApplyDatabase;

    // All layout
    private LinearLayout llAll;
    // Shows the question
    private WebView txtQuestion;
    private TextView txtTimer, mTxtReportError;
    // Floating Submit Button
    private CircleButton btnSubmitFloating;

    private AppHelper appHelper;


    /**
     * Read by advanceQuestionState to choose the right child node (true) or the left child node
     * (false) of the adaptive tree.
     */
    private boolean isCorrectAnswer = false;
    /**
     * Set by updatePermissionState and consumed once in onPostResume, so the fragment is opened
     * only after the activity has resumed.
     */
    private boolean pendingFragmentReplace = false;
    /**
     * Set only by handleTimeout and cleared for each new question; while set, saveSolvedTime
     * stores zero seconds for the question.
     */
    private boolean timedOut = false;
    /**
     * Source of id, rewards and skill for the stored answer record; resetQuestionView sets it to
     * an empty object before showQuestion assigns the new question.
     */
    private JSONObject currentQuestion;
    /**
     * A value of 0 means the question has no paragraph; any other value shows txtParagraph, and
     * onClick opens the paragraph screen with this id.
     */
    private int paragraphId = 0;
    /**
     * Set when the countdown starts; 0 means no countdown has run yet, and saveSolvedTime then
     * stores 0.
     */
    private long startTimeMillis = 0L;

    /**
     * Counts questions shown since the last upload; showQuestion resets it to 0 after every third
     * question.
     */
    private int questionsShownCount = 0;

    /**
     * Must run after initDatabases because it reads the solved count from questionApplyDatabase.
     * -400 marks a missing extra, and both required counts throw AppError when absent.
     */
    private void readIntentExtras() {
        testId = getIntent().getIntExtra("intent_test_id", 0);
        totalQuestions = getIntent().getIntExtra("intent_total_questions", -400);
        if (totalQuestions == -400)
            throw new AppError("Please send total no of questions in this test in IntentHelper" +
                ".INTENT_TOTAL_QUESTIONS key");
        totalSolvedQuestions = getIntent().getIntExtra("intent_total_solved_questions", -400);
        if (totalSolvedQuestions == -400)
            throw new AppError("Please send no of questions solved in this test in IntentHelper" +
                ".INTENT_TOTAL_SOLVED_QUESTIONS key");
        // The larger count wins: an intent value of 4 and a stored value of 6 give 6, so progress
        // saved locally is not lost.
        int dbTotalSolvedQuestions = questionApplyDatabase.getTotalSolvedQuestions(testId);
        if (dbTotalSolvedQuestions > totalSolvedQuestions) {
            totalSolvedQuestions = dbTotalSolvedQuestions;
        }
        // A value of 1 makes questions come from one list for the whole test; 0 makes them come
        // per unsolved category, as chosen in loadNextQuestion and fetchNextQuestions.
        isQuestionFixed = getIntent().getIntExtra("intent_is_question_fixed", 0);

        // Runs last because the test record stores isQuestionFixed and both counts read above.
        initTestRecord();
    }

    private void initDatabases() {
        questionApplyDatabase = new QuestionApplyDatabase(this);
        questionDatabase = new QuestionDatabase(this);
    }

    /**
     * Handles list data: shows element 0 and leaves the list itself alone, because
     * advanceQuestionState drops the head only after the question is answered.
     */
    private void loadFirstQuestion(String data) {
        JSONObject question = null;
        try {
            JSONArray jsonArray = new JSONArray(data);
            if (jsonArray.length() > 0)
                question = jsonArray.optJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // An empty list, for example "[]" written after the last list question, leads to a server
        // fetch rather than a blank screen.
        if (CommonUtils.isJsonEmpty(question)) {
            fetchNextQuestions();
        } else {
            showQuestion(question);
        }
    }

    /**
     * Handles tree data: the stored node is an object whose "question" field holds the question to
     * show.
     */
    private void parseNextQuestion(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject question = jsonObject.optJSONObject("question");
            // advanceQuestionState writes "{}" when the chosen child node is missing, so this
            // branch fetches a new batch once a tree path ends.
            if (CommonUtils.isJsonEmpty(question)) {
                fetchNextQuestions();
            } else {
                showQuestion(question);
            }
        } catch (JSONException e) {
            // Data that is not an object is read again as an array, and only an empty array leads
            // to a fetch here.
            try {
                JSONArray jsonArray = new JSONArray(response);
                if (CommonUtils.isArrayEmpty(jsonArray)) {
                    fetchNextQuestions();
                }
            } catch (JSONException er) {
                er.printStackTrace();
            }
        }
    }

    /**
     * Latex flag of the current question, passed to buildGreenPage with the question text.
     */
    private String currentLatex = CommonUtils.ZERO;
    /**
     * Chooses the widget type in showQuestion and the storage path (text answer or option result)
     * in the submit and timeout handlers.
     */
    private String answerType;
    /**
     * Timeout in seconds as sent by the server; startCountdown parses it into totalTime.
     */
    private String timeoutValue = CommonUtils.EMPTY;
    /**
     * Id passed to the report dialog; AppUtils.negativeLargeNumber when the question has no id.
     */
    private int currentQuestionId;

    /**
     * Renders one question: updates the header counter, resets the view, loads the question HTML,
     * and builds the answer widgets for its type. The options stay hidden until their pages load,
     * and the timer starts at that point, not here.
     */
    private void showQuestion(JSONObject questionObject) {
        questionsShownCount++;
        int dbTotalSolvedQuestions = questionApplyDatabase.getTotalSolvedQuestions(testId);
        // The header shows the stored solved count, for example "4 / 10", not a count of questions
        // shown.
        questionNumberTxt.setText(dbTotalSolvedQuestions + " / " + totalQuestions);

        // With the counter starting at 0, the 3rd, 6th, 9th and later calls upload stored answers
        // before the new question is drawn.
        if (questionsShownCount >= 3) {
            flushStoredAnswers();
            questionsShownCount = 0;
        }

        resetQuestionView();
        try {
            currentQuestion = questionObject;
            String question = questionObject.optString("question");
            answerType = questionObject.optString("answer_type");
            String latex = questionObject.optString("latex");
            currentQuestionId = questionObject.optInt("id", AppUtils.negativeLargeNumber);
            paragraphId = questionObject.optInt("paragraphId");
            if (paragraphId != 0) {
                txtParagraph.setVisibility(View.VISIBLE);
            }
            currentLatex = latex;
            timeoutValue = questionObject.optString("timeout");
            JSONArray questionAnswers = questionObject.optJSONArray("answers");
            String htmlData = buildGreenPage(question, currentLatex);
            // Scripts are enabled before the page is loaded so that scripts in the built page can
            // run.
            txtQuestion.getSettings().setJavaScriptEnabled(true);

            // Kept invisible until showQuestionLayout runs, so the question and its options appear
            // together.
            txtQuestion.setVisibility(View.INVISIBLE);

            txtQuestion.loadDataWithBaseURL(null, htmlData, "text/html", "charset=utf-8", "about:blank");
            txtQuestion.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // Returning true consumes the long press, so no text selection or context menu opens
            // on the question.
            txtQuestion.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // do nothing
                    return true;
                }
            });

            txtQuestion.setLongClickable(false);
            txtQuestion.setHapticFeedbackEnabled(false);


            // Comparison ignores case; "objective" gives single choice, "mcq" multiple choice, and
            // "text" and "textarea" free text.
            if (answerType.equalsIgnoreCase("objective")) {
                buildRadioButtons(questionAnswers);
            } else if (answerType.equalsIgnoreCase("mcq")) {
                buildCheckBoxes(questionAnswers);
            } else if (answerType.equalsIgnoreCase("text")) {
                addTextInput(InputType.TYPE_CLASS_TEXT);
            } else if (answerType.equalsIgnoreCase("textarea")) {
                addTextInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            } else {
                // An unknown answer type is passed over with no stored answer: the timer stops and
                // the queue moves to the next question.
                stopTimerAndAdvance();
            }

        } catch (Exception e) {
            System.out.println("Exception" + e);
        }
    }

    ProgressBar progressbar;

    /**
     * Puts the screen into its loading state for a new question: progress showing, paragraph link
     * hidden, previous widgets removed, submit button hidden in its submit image, and the
     * timed-out flag cleared.
     */
    private void resetQuestionView() {
        progressbar.setVisibility(View.VISIBLE);
        txtParagraph.setVisibility(View.GONE);
        setSubmitEnabled(true);
        llAll.removeAllViewsInLayout();
        txtTimer.setText(CommonUtils.EMPTY);
        btnSubmitFloating.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
        setSubmitVisible(false);
        llAll.setVisibility(View.VISIBLE);
        currentQuestion = new JSONObject();
        showContent(true);

        timedOut = false;
    }

    /**
     * 1 means the cached data is a tree and 0 means a list; it is set in fetchNextQuestions and
     * loadNextQuestion, and read by advanceQuestionState and buildQuestionIdsJson.
     */
    private int questionsType;
    /**
     * Holds seconds after parsing in startCountdown and milliseconds once that method scales it;
     * elapsed time is computed as totalTime minus remainingTime.
     */
    private int totalTime = 2;    // total time to solve the current question
    /**
     * Minimum seconds before a submit is accepted; it is also stored as solvedTime when the
     * computed time is negative.
     */
    private int minTimeForQuestion = 2;

    /**
     * Central step between questions: it ends the test, shows a cached question, or asks the
     * server for more. The submit, timeout, retry and onCreate paths all come through here.
     */
    private void loadNextQuestion() {
        int dbTotalSolvedQuestions = questionApplyDatabase.getTotalSolvedQuestions(testId);
        // Equality only: with a total of 10 and 10 solved, the stats service starts and the
        // message screen replaces this one.
        if (totalQuestions == dbTotalSolvedQuestions) {
            startService(new Intent(this, ServiceClassSendDataInBackgroundForStats.class));
            openMessageScreen();
            return;
        }

        String questionData = questionApplyDatabase.getTestQuestionData(testId);
        int categoryId;
        // Fixed tests always read the cache as a list; questionsType is left unchanged here,
        // starting at 0 and forced to 0 by fetchNextQuestions for fixed tests.
        if (isQuestionFixed == 1) {
            if (TextUtils.isEmpty(questionData)) {
                fetchNextQuestions();
            } else {
                loadQuestionByType(0);
            }
        } else {
            categoryId = questionApplyDatabase.getUnsolvedCategoryId(testId);
            // AppUtils.nullErrorCode means no unsolved category was found; this, or an empty
            // cache, sends a new request.
            if (categoryId == AppUtils.nullErrorCode || TextUtils.isEmpty(questionData)) {
                fetchNextQuestions();
            } else {
                int questionType = questionApplyDatabase.getTestType(testId, categoryId);
                // When the stored type for the category is unknown, the method returns and nothing
                // new is shown.
                if (questionType == AppUtils.nullErrorCode) {
                    return;
                } else {
                    questionsType = questionType;
                    loadQuestionByType(questionType);
                }
            }
        }

    }

    /**
     * The retry view, report link and paragraph link all go to onClick, which tells them apart by
     * view id.
     */
    private void setClickListeners() {
        llNetworkIssueText.setOnClickListener(this);
        mTxtReportError.setOnClickListener(this);
        txtParagraph.setOnClickListener(this);
    }

    /**
     * The type chooses the parser: 1 reads the cached data as a tree node, and any other value
     * reads it as a list.
     */
    private void loadQuestionByType(int questionType) {
        String data = questionApplyDatabase.getTestQuestionData(testId);
        if (questionType == 1) {
            parseNextQuestion(data);
        } else {
            loadFirstQuestion(data);
        }
    }

    /**
     * Read from the intent; 1 for a fixed list of questions, 0 for questions per category.
     */
    private int isQuestionFixed;

    /**
     * Builds the JSON array of question ids sent as "question_ids". Only in tree mode does it read
     * the locally stored answers; otherwise it returns "[]". The set removes duplicates, so stored
     * answers for ids 5, 5 and 9 give [5,9] in set order. Ids come from answers not yet removed
     * after an upload.
     */
    private String buildQuestionIdsJson() {
        Set<Integer> finalQuestionIds = new HashSet<>();
        if (questionsType == 1) {
            String solvedJson = questionApplyDatabase.getTestSolvedAnswer(testId);
            if (!TextUtils.isEmpty(solvedJson)) {
                try {
                    JSONArray solved = new JSONArray(solvedJson);
                    for (int i = 0; i < solved.length(); i++) {
                        JSONObject obj = solved.optJSONObject(i);
                        // optInt converts the stored string id to a number, matching how
                        // removeAnsweredQuestions reads the same field.
                        finalQuestionIds.add(obj.optInt("question_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONArray finalQuestionObjs = new JSONArray();
        for (Integer id : finalQuestionIds) {
            finalQuestionObjs.put(id);
        }
        return finalQuestionObjs.toString();
    }

    /**
     * Requests the next batch of questions. It first works out questionsType from the unsolved
     * category, then builds the request parameters. Category tests send the category, rating,
     * offset and remaining count. Fixed tests send the overall solved count with constant rating,
     * category and batch size, and force list mode.
     */
    private void fetchNextQuestions() {
        int categoryId = questionApplyDatabase.getUnsolvedCategoryId(testId);
        // With no unsolved category, or no stored type for it, the request is made in adaptive
        // mode.
        if (categoryId == AppUtils.nullErrorCode) {
            questionsType = 1;
        } else {
            int questionType = questionApplyDatabase.getTestType(testId, categoryId);
            if (questionType == AppUtils.nullErrorCode) {
                questionsType = 1;
            } else {
                questionsType = questionType;
            }
        }

        String url = session.getAdaptiveQuestionsAnswersUrl();
        Map<String, String> params = new HashMap<>();
        params.put("test_type", "custom_test");
        params.put("user_id", AppPreferences.getUid(this));

        if (isQuestionFixed == 0) {     /* in case of normal question*/
            String questionIds = buildQuestionIdsJson();
            params.put("question_ids", questionIds);
            // The rating is cut to an int, so 1523.8 is sent as "1523".
            double userRatingDouble = questionDatabase.getUserRating(categoryId);
            params.put("user_rating", String.valueOf((int) userRatingDouble));
            params.put("cat", String.valueOf(categoryId));

            int totalSolved = questionApplyDatabase.getQuestionsSolved(testId, categoryId);
            params.put("batchOffset", String.valueOf
                (totalSolved));
            int totalQuestions = questionApplyDatabase.getTotalQuestions(testId, categoryId);
            // Requests only what the category still needs: 12 total and 5 solved give a batch size
            // of 7.
            int batchSize = totalQuestions - totalSolved;
            params.put("batchSize", String.valueOf(batchSize));
        } else {

            params.put("batchOffset", String.valueOf(questionApplyDatabase.getTotalSolvedQuestions(testId)));
            params.put("user_rating", String.valueOf(2000));
            params.put("cat", String.valueOf(0));
            params.put("batchSize", String.valueOf(15));
            // Fixed tests are read as a list in loadNextQuestion, so the mode sent is forced to
            // match.
            questionsType = 0;
        }
        String depth = "";
        if (questionsType == 1) {
            params.put("questionsType", "adaptive");

            int totalQuestions = questionApplyDatabase.getTotalQuestions(testId, categoryId);
            int solvedQuestions = questionApplyDatabase.getQuestionsSolved(testId, categoryId);
            int remaining = totalQuestions - solvedQuestions;
            // Depth is the remaining count capped at 3: 2 remaining give "2" (2 % 3), and 7
            // remaining give "3".
            if (remaining < 3) {
                depth = String.valueOf(remaining % 3);
            } else {
                depth = String.valueOf(3);
            }
        } else {
            params.put("questionsType", "non_adaptive");
            depth = String.valueOf(1);
        }
        params.put("depth", depth);
        params.put("test_id", String.valueOf(testId));


        // The response is handled in onResponseReceived, which stores the data under the structure
        // the server reports.
        postRequest(url, params, String.valueOf(questionsType));
    }

    /**
     * Creates the local record for the test or, if it exists, only updates its solved count. A new
     * record starts with empty question data and answers in the started state; the question data
     * is filled when the server replies.
     */
    private void initTestRecord() {
        boolean hasData = questionApplyDatabase.hasTestData(testId);
        if (hasData) {
            questionApplyDatabase.updateTotalSolved(testId, totalSolvedQuestions);
        } else {

            questionApplyDatabase.insertTestAnswer(testId, CommonUtils.EMPTY, CommonUtils.EMPTY,
                QuestionApplyDatabase.startedState, isQuestionFixed, totalQuestions,
                totalSolvedQuestions, AppUtils.normalType);
        }
        //this will be updated when we receive the test data
    }

    @Override
    public void onDataLoaded(String data, String url) {

    }

    private TextView txtParagraph;
    private RelativeLayout rlHeader;
    RelativeLayout rlAnim;
    LinearLayout questionsleft_layout;
    TextView mPointsDollar;
    TextView mPointsAdd;
    ScrollView scrQuestionAnswers;

    /**
     * Must run before any method that touches views; onCreate calls it before loadNextQuestion.
     */
    private void bindViews() {
        llAll = (LinearLayout) findViewById(R.id.llAll);
        llNetworkIssueText = (LinearLayout) findViewById(R.id.llNetworkIssueText);
        txtQuestion = (WebView) findViewById(R.id.txtQuestion);
        progressbar = (ProgressBar) findViewById(R.id.pBar);
        txtTimer = (TextView) findViewById(R.id.txtDuration);
        mTxtReportError = (TextView) findViewById(R.id.mTxtReportError);
        btnSubmitFloating = (CircleButton) findViewById(R.id.btnSubmitFloating);
        rlErrorCase = (RelativeLayout) findViewById(R.id.rlErrorCase);
        txtParagraph = (TextView) findViewById(R.id.txtParagraph);
        rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        rlAnim = (RelativeLayout) findViewById(R.id.rlAnim);
        questionsleft_layout = (LinearLayout) findViewById(R.id.questionsleft_layout);
        questionNumberTxt = (TextView) findViewById(R.id.questionnumber);
        scrQuestionAnswers = (ScrollView) findViewById(R.id.scrQuestionAnswers);
        mPointsDollar = (TextView) findViewById(R.id.mPointsDollar);
        mPointsAdd = (TextView) findViewById(R.id.txtPoints);
    }

    private LinearLayout llNetworkIssueText;


    /**
     * Hides the points and animation views and shows the questions-left counter.
     */
    private void hideExtraViews() {
        rlAnim.setVisibility(View.GONE);
        mPointsDollar.setVisibility(View.GONE);
        mPointsAdd.setVisibility(View.GONE);
        questionsleft_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the screen directly, so onDestroy saves the elapsed time and starts the stats upload.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    private void showBlindGuessDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AdaptiveNormalQuestionTestAnswer.this,
            R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle(getString(R.string.not_allow));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(getString(R.string.blind_guessing_not_allowed));
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
        alertDialogBuilder.show();
    }

    /**
     * One floating button serves three actions, chosen by comparing its current image with the
     * correct, next and forward images. The builders call this for each new question, and each
     * call replaces the earlier listener.
     */
    private void setupSubmitListener() {
        btnSubmitFloating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seconds spent so far: with totalTime at 30000 and remainingTime at 27500, (30000
                // - 27500) / 1000 gives 2, which passes a minimum of 2.
                int timeTaken = (int) (totalTime - remainingTime) / 1000;
                if (btnSubmitFloating.getDrawable().getConstantState().equals(
                    getResources().getDrawable(R.mipmap.correct).getConstantState())) {
                    // Submitting before minTimeForQuestion seconds shows the blind-guess dialog
                    // instead of grading.
                    if (timeTaken >= minTimeForQuestion) {
                        //Check whether right answer has been chosen or not
                        evaluateAnswer();
                    } else {
                        showBlindGuessDialog();
                    }
                } else if (
                    btnSubmitFloating.getDrawable().getConstantState().equals(
                        getResources().getDrawable(R.mipmap.next)
                            .getConstantState())) {
                    // The next image is set by showNextButton after a timeout; this branch moves
                    // on to the next question.
                    setSubmitVisible(false);
                    loadNextQuestion();
                } else if (btnSubmitFloating.getDrawable().getConstantState().equals(
                    getResources().getDrawable(R.mipmap.forward).getConstantState())) {
                    //stop timer
                    cancelTimer();
                    setSubmitVisible(false);
                    if (answerType.equalsIgnoreCase("text") || answerType
                        .equalsIgnoreCase("textarea")) {
                        submitUserAnswer(false, true, CommonUtils.EMPTY);
                        showNextButton();    /* to change forward to next button */
                    } else {
                        submitAnswerResult(false, false, true);
                    }
                    saveAndAdvance();
                }
            }
        });
    }

    /**
     * Grades the current answer by walking llAll for the layout tagged by its builder. Checkbox
     * and radio widgets carry their option JSON as a tag, which is parsed back here to read "id"
     * and "isAnswer". Text answers are stored without grading.
     */
    private void evaluateAnswer() {
        selectedAnswerId = CommonUtils.EMPTY;
        // for every child of main layout
        for (int i = 0; i < llAll.getChildCount(); i++) {
            // if it is a Linear Layout
            if (llAll.getChildAt(i) instanceof LinearLayout) {
                //if it is Checkbox
                if (llAll.getChildAt(i).getTag().toString().equalsIgnoreCase("checkBoxLayout")) {
                    LinearLayout checkboxLayout = (LinearLayout) llAll.getChildAt(i);
                    //for all the Linear Layouts in checkbox
                    for (int j = 0; j < checkboxLayout.getChildCount(); j++)

                        if (checkboxLayout.getChildAt(j) instanceof LinearLayout) {
                            LinearLayout subCheckboxLayout = (LinearLayout) checkboxLayout.getChildAt(j);
                            for (int k = 0; k < subCheckboxLayout.getChildCount(); k++) {
                                if (subCheckboxLayout.getChildAt(k) instanceof CheckBox) {
                                    CheckBox checkBox = (CheckBox) subCheckboxLayout.getChildAt(k);
                                    // The tag is the option's JSONObject, so toString gives its
                                    // JSON text, which is parsed again.
                                    String isAnswerString = checkBox.getTag().toString();
                                    JSONObject isAnswerJSON = null;
                                    try {
                                        isAnswerJSON = new JSONObject(isAnswerString);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (isAnswerJSON != null) {
                                        // extracting JSON values
                                        String answerId = isAnswerJSON.optString("id");
                                        if (checkBox.isChecked()) {
                                            if (!TextUtils.isEmpty(selectedAnswerId)) {
                                                // Checked ids are joined with CommonUtils.COMMA, for
                                                // example ids 12 and 15 give "12" then "12" + COMMA
                                                // + "15".
                                                selectedAnswerId = selectedAnswerId + CommonUtils.COMMA + answerId;
                                            } else {
                                                selectedAnswerId = answerId;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    // Correct only if every checkbox's checked state matches its isAnswer flag.
                    // With A correct and B not, checking only A passes, while checking A and B
                    // fails at B. With no checkboxes at all, the result stays false.
                    boolean answerCorrect = false;
                    boolean mismatchFound = false;
                    for (int j = 0; j < checkboxLayout.getChildCount(); j++)
                        if (checkboxLayout.getChildAt(j) instanceof LinearLayout && !mismatchFound) {
                            LinearLayout subCheckboxLayout = (LinearLayout) checkboxLayout.getChildAt(j);
                            for (int k = 0; k < subCheckboxLayout.getChildCount(); k++) {
                                if (subCheckboxLayout.getChildAt(k) instanceof CheckBox) {
                                    CheckBox checkBox = (CheckBox) subCheckboxLayout.getChildAt(k);
                                    String isAnswerString = checkBox.getTag().toString();
                                    JSONObject isAnswerJSON = null;
                                    try {
                                        isAnswerJSON = new JSONObject(isAnswerString);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    boolean isAnswer = isAnswerJSON.optBoolean("isAnswer");
                                    if ((checkBox.isChecked() && isAnswer) || (!checkBox.isChecked() && !isAnswer)) {
                                        answerCorrect = true;
                                    } else {
                                        answerCorrect = false;
                                        mismatchFound = true;
                                        // Stops at the first mismatch; mismatchFound also makes
                                        // the outer loop skip the remaining rows.
                                        break;
                                    }
                                }
                            }
                        }
                    if (answerCorrect) {
                        handleCorrectAnswer();
                    } else {
                        handleWrongAnswer();
                    }
                    // Only the first tagged layout is graded, because each question adds a single
                    // answer layout.
                    break;

                } else if (llAll.getChildAt(i).getTag().toString().equalsIgnoreCase("radioLayout")) {
                    LinearLayout subRadioLayout = (LinearLayout) llAll.getChildAt(i);
                    //for all the Linear Layouts in radio button
                    for (int k = 0; k < subRadioLayout.getChildCount(); k++) {
                        //carefully handling the case
                        if (subRadioLayout.getChildAt(k) instanceof LinearLayout) {
                            LinearLayout optionRow = (LinearLayout) subRadioLayout.getChildAt(k);
                            for (int l = 0; l < optionRow.getChildCount(); l++) {
                                if (optionRow.getChildAt(l) instanceof RadioButton) {
                                    // Only the checked radio is read; when none is checked,
                                    // neither handler runs.
                                    if (((RadioButton) optionRow.getChildAt(l)).isChecked()) {
                                        String isAnswerString = optionRow.getChildAt(l).getTag().toString();
                                        JSONObject isAnswerJSON = null;
                                        try {
                                            isAnswerJSON = new JSONObject(isAnswerString);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (isAnswerJSON != null) {
                                            boolean isAnswer = isAnswerJSON.optBoolean("isAnswer");
                                            //extracting JSON values
                                            selectedAnswerId = isAnswerJSON.optString("id");
                                            if (isAnswer) {
                                                handleCorrectAnswer();
                                            } else {
                                                handleWrongAnswer();
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                } else if (llAll.getChildAt(i).getTag().toString().equalsIgnoreCase("TextLayout")) {
                    // Text answers are not graded locally: submitUserAnswer stores the typed text
                    // with code 1, and the next question is loaded.
                    LinearLayout subTextLayout = (LinearLayout) llAll.getChildAt(i);
                    //find the text input
                    for (int k = 0; k < subTextLayout.getChildCount(); k++) {
                        if (subTextLayout.getChildAt(k) instanceof EditText) {
                            EditText editText = (EditText) subTextLayout.getChildAt(k);
                            cancelTimer();
                            submitUserAnswer(false, false, editText.getText().toString());
                            loadNextQuestion();
                            break;
                        }
                    }
                    break;
                }

            }
        }
    }

    /* shows the question layout on UI */

    private void showQuestionLayout(LinearLayout linearLayout) {

        // Called on the UI thread once the options are ready; it reveals the question and the
        // options and starts the countdown.
        txtQuestion.setVisibility(View.VISIBLE);

        linearLayout.setVisibility(View.VISIBLE);

        progressbar.setVisibility(View.GONE);

        // Any earlier timer is cancelled first so that only one timer drives onTick and onFinish.
        if (countDownTimer != null)
            countDownTimer.cancel();


        startCountdown();

    }

    /**
     * Options sit in separate rows rather than in one RadioGroup, so exclusive choice is done by
     * hand. Ids match the option index set in buildRadioButtons, so a click on id 2 checks radio 2
     * and unchecks all others.
     */
    private void selectRadioButton(LinearLayout rootRadio, RadioButton checkedButton) {

        for (int k = 0; k < rootRadio.getChildCount(); k++) {
            //carefully handling the case
            if (rootRadio.getChildAt(k) instanceof LinearLayout) {
                LinearLayout optionRow = (LinearLayout) rootRadio.getChildAt(k);
                for (int m = 0; m < optionRow.getChildCount(); m++) {
                    if (optionRow.getChildAt(m) instanceof RadioButton) {

                        RadioButton radio = (RadioButton) optionRow.getChildAt(m);
                        if (radio.getId() == checkedButton.getId()) {
                            radio.setChecked(true);
                        } else {
                            radio.setChecked(false);
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds a row of a checkbox and a WebView for each option. The whole list stays GONE until
     * the last option's page finishes loading, which then schedules showQuestionLayout and so
     * starts the timer.
     */
    private void buildCheckBoxes(JSONArray options) {
        LinearLayout checkBoxLinearLayout = new LinearLayout(AdaptiveNormalQuestionTestAnswer.this);
        checkBoxLinearLayout.setOrientation(LinearLayout.VERTICAL);
        checkBoxLinearLayout.setTag("checkBoxLayout");
        for (int i = 0; i < options.length(); i++) {
            try {
                JSONObject jsonObject = options.getJSONObject(i);
                if (jsonObject != null) {
                    String optionText = jsonObject.optString("optionText");
                    final String latex = jsonObject.optString("latex");
                    CheckBox cb = new CheckBox(this);
                    WebView optionWebView = new WebView(this);
                    // The option WebView is drawn in a software layer.
                    optionWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    LinearLayout.LayoutParams optionLayoutParams = new LinearLayout.LayoutParams(LinearLayout
                        .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);// width,height of linear
                    // layout
                    optionLayoutParams.setMargins(30, 20, 30, 0);// margins of linearLayout(left, top, right,
                    // bottom)
                    cb.setTextColor(Color.parseColor("#000000"));
                    cb.setButtonDrawable(R.drawable.check_box_background);
                    // evaluateAnswer reads the option's "id" and "isAnswer" back from this tag.
                    cb.setTag(jsonObject);
                    LinearLayout optionRow = new LinearLayout(this);
                    optionRow.setOrientation(LinearLayout.HORIZONTAL);
                    optionRow.setGravity(Gravity.CENTER_VERTICAL);
                    optionRow.addView(cb);
                    // Any click, including one that unchecks a box, shows the submit button in its
                    // submit image.
                    cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setSubmitVisible(true);
                        }
                    });

                    String optionHtml = buildWhitePage(optionText, latex);
                    /*calling buildwhitepage function for MCQ answers*/
                    optionWebView.setVerticalScrollBarEnabled(false);
                    optionWebView.setHorizontalScrollBarEnabled(false);
                    optionWebView.getSettings().setJavaScriptEnabled(true);
                    optionWebView.loadDataWithBaseURL(null, optionHtml, "text/html", "charset=utf-8",
                        "about:blank");
                    optionWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    // The long press is consumed, so option text cannot be selected.
                    optionWebView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    optionWebView.setLongClickable(false);
                    optionWebView.setHapticFeedbackEnabled(false);
                    optionRow.addView(optionWebView);
                    checkBoxLinearLayout.addView(optionRow, optionLayoutParams);

                    //show the options once the last one has loaded
                    if (i == options.length() - 1) {
                        optionWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                dismissProgressDialog();
                                // The latex flag of the last option chooses the task, and both
                                // tasks call showQuestionLayout the same way.
                                if (latex.equals("1")) {
                                    scheduleShowLayoutAlt(checkBoxLinearLayout);
                                } else {
                                    scheduleShowLayout(checkBoxLinearLayout);
                                }
                            }

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String
                                failingUrl) {
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        checkBoxLinearLayout.setVisibility(View.GONE);
        llAll.addView(checkBoxLinearLayout);
        setupSubmitListener();
    }

    /**
     * Stores one answer record and updates the counters. The totals always go up by one; category
     * tests also raise the solved count of the current unsolved category in both databases. The
     * record is appended to the stored answers array, which flushStoredAnswers later uploads.
     */
    private void saveAnswerLocally(JSONObject answer) {
        MySkillInfoFragment.needsReload = true;
        questionApplyDatabase.incrementTotalSolved(testId);

        if (isQuestionFixed == 0) {
            // The category is looked up before its count is raised, so the answer counts toward
            // the category that was unsolved while it was being answered.
            int categoryId = questionApplyDatabase.getUnsolvedCategoryId(testId);
            questionApplyDatabase.incrementCategorySolved(testId, categoryId);
            questionDatabase.incrementTotalSolvedQuestions(categoryId);
        }

        String answeredJson = questionApplyDatabase.getTestSolvedAnswer(testId);
        JSONArray answeredJsonArr = null;
        if (TextUtils.isEmpty(answeredJson)) {
            answeredJsonArr = new JSONArray();
        } else {
            try {
                // If the stored JSON cannot be parsed, the array stays null and nothing is
                // appended, though the counters above have already been raised.
                answeredJsonArr = new JSONArray(answeredJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (answeredJsonArr != null) {
            answeredJsonArr.put(answer);
            questionApplyDatabase.updateTestSolvedAnswer(testId, answeredJsonArr.toString());
        }
    }

    /**
     * Stores a free-text answer: code 1 for a normal submit, 2 for skipped, 3 for timeout, and
     * answerId set to null. Unlike submitAnswerResult, it leaves the user rating unchanged and
     * does not load the next question; callers do that.
     */
    private void submitUserAnswer(boolean isTimeout, boolean isSkipped, String answer) {

        int totalTimeTaken = (int) (totalTime - remainingTime) / 1000;
        int correctOrWrong = 1;
        if (isSkipped) correctOrWrong = 2;
        else if (isTimeout) correctOrWrong = 3;


        if (currentQuestion != null) {
            String question_id = currentQuestion.optString("id");
            int correct_reward = currentQuestion.optInt("correct_reward");
            int wrong_reward = currentQuestion.optInt("wrong_reward");
            int question_decrement = currentQuestion.optInt("question_decrement");
            int question_increment = currentQuestion.optInt("question_increment");
            int subcat = currentQuestion.optInt("subcat");
            int skillId = currentQuestion.optInt("skill");

            JSONObject answerObj = new JSONObject();
            try {
                answerObj.put("question_id", question_id);
                answerObj.put("isRightAnswer", correctOrWrong);
                answerObj.put("answerId", JSONObject.NULL);
                answerObj.put("userAnswer", answer);
                // A negative time is replaced by minTimeForQuestion so the server never receives a
                // negative duration.
                answerObj.put("solvedTime", totalTimeTaken < 0 ? minTimeForQuestion : totalTimeTaken);
                answerObj.put("wrong_reward", wrong_reward);
                answerObj.put("correct_reward", correct_reward);
                answerObj.put("question_decrement", question_decrement);
                answerObj.put("question_increment", question_increment);
                answerObj.put("skill_id", skillId);
                if (subcat == 0) {
                    answerObj.put("subcat", JSONObject.NULL);
                } else {
                    answerObj.put("subcat", subcat);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            saveAnswerLocally(answerObj);
            // Reset so that, in tree mode, advanceQuestionState follows the left child after a
            // text answer.
            isCorrectAnswer = false;
            advanceQuestionState();
        }


    }

    /**
     * Comma-joined checkbox ids or a single radio id; "0" marks no choice and is stored as JSON
     * null.
     */
    private String selectedAnswerId = CommonUtils.EMPTY;

    /**
     * True for the first four launches (see onCreate); onTick then toggles the button's pressed
     * state each second until showNextButton clears it.
     */
    private Boolean showBlinkAnimation = Boolean.FALSE;

    /**
     * Stores the result of an option question and moves on. Codes are 1 for correct, 2 for
     * skipped, 3 for timeout and 0 for a wrong choice. The skill rating gains correct_reward or
     * wrong_reward, the answer is saved, the queue advances, and the next question loads.
     */
    private void submitAnswerResult(boolean correct, boolean isTimeout, boolean isSkipped) {
        int totalTimeTaken = (int) (totalTime - remainingTime) / 1000;

        isCorrectAnswer = correct;

        int correctOrWrong = 0;
        if (correct) {
            correctOrWrong = 1;    // right
        } else if (isSkipped) {
            correctOrWrong = 2;  // skipped
            isCorrectAnswer = false;
        } else if (isTimeout) {
            correctOrWrong = 3;   // timeout
            isCorrectAnswer = false;
        }


        // Timeouts and skips have no chosen option, so the id becomes "0", which the record below
        // stores as null.
        if (isTimeout || isSkipped) {
            selectedAnswerId = "0";
        }

        if (currentQuestion != null) {
            String question_id = currentQuestion.optString("id");
            int correct_reward = currentQuestion.optInt("correct_reward");
            int wrong_reward = currentQuestion.optInt("wrong_reward");
            int question_decrement = currentQuestion.optInt("question_decrement");
            int question_increment = currentQuestion.optInt("question_increment");
            int subcat = currentQuestion.optInt("subcat");
            int skillId = currentQuestion.optInt("skill");

            // Runs before advanceQuestionState, which also reads isCorrectAnswer to choose the
            // tree branch.
            if (isCorrectAnswer) {
                questionDatabase.addUserRating(skillId, correct_reward);
            } else {
                questionDatabase.addUserRating(skillId, wrong_reward);
            }

            JSONObject answerObj = new JSONObject();
            try {
                answerObj.put("question_id", question_id);
                answerObj.put("isRightAnswer", correctOrWrong);
                answerObj.put("answerId", selectedAnswerId.equalsIgnoreCase("0") ? JSONObject.NULL : selectedAnswerId);
                answerObj.put("userAnswer", JSONObject.NULL);
                answerObj.put("solvedTime", totalTimeTaken < 0 ? minTimeForQuestion : totalTimeTaken);
                answerObj.put("wrong_reward", wrong_reward);
                answerObj.put("correct_reward", correct_reward);
                answerObj.put("question_decrement", question_decrement);
                answerObj.put("question_increment", question_increment);
                answerObj.put("skill_id", skillId);
                if (subcat == 0) {
                    answerObj.put("subcat", JSONObject.NULL);
                } else {
                    answerObj.put("subcat", subcat);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            saveAnswerLocally(answerObj);
            advanceQuestionState();
            loadNextQuestion();
        }
    }

    /* This method holds the whole idea that what can be done when answer is correct */
    private void handleCorrectAnswer() {
        // The timer is stopped before saving, so a timeout cannot record the same question a
        // second time.
        cancelTimer();
        timedOut = false;
        llAll.setVisibility(View.GONE);
        submitAnswerResult(true, false, false);
    }

    /**
     * Called from the countdown's onFinish: hides the options, marks the question as timed out,
     * stores it with code 3, and switches the button to next.
     */
    private void handleTimeout() {
        llAll.setVisibility(View.GONE);
        timedOut = true;
        setSubmitVisible(true);
        if (answerType.equalsIgnoreCase("text") || answerType
            .equalsIgnoreCase("textarea")) {
            submitUserAnswer(true, false, CommonUtils.EMPTY);
        } else {
            submitAnswerResult(false, true, false);
        }
        showNextButton();
    }

    /**
     * The next image makes the submit listener load the next question; the blink animation stops.
     */
    private void showNextButton() {
        btnSubmitFloating
            .setImageDrawable(getResources().getDrawable(R.mipmap.next));

        setSubmitEnabled(true);
        showBlinkAnimation = false;
    }

    /**
     * Same steps as handleCorrectAnswer, but stored as a wrong answer, so the tree follows the
     * left child.
     */
    private void handleWrongAnswer() {
        cancelTimer();
        timedOut = false;
        llAll.setVisibility(View.GONE);
        submitAnswerResult(false, false, false);
    }

    /**
     * Zero delay on the executor; the task then moves back to the UI thread to show the layout.
     */
    private void scheduleShowLayoutAlt(LinearLayout linearLayout) {
        ShowLayoutTaskAlt showLayoutTask = new ShowLayoutTaskAlt(this, linearLayout);
        executor.schedule(showLayoutTask, 0L, TimeUnit.SECONDS);
    }

    private void scheduleShowLayout(LinearLayout linearLayout) {
        ShowLayoutTask showLayoutTask = new ShowLayoutTask(this, linearLayout);
        executor.schedule(showLayoutTask, 0L, TimeUnit.SECONDS);
    }

    /* Shows the options layout on the UI thread when run by the executor */
    private static class ShowLayoutTask implements Runnable {
        private final AdaptiveNormalQuestionTestAnswer activity;
        private final LinearLayout layout;

        ShowLayoutTask(AdaptiveNormalQuestionTestAnswer activity, LinearLayout layout) {
            this.activity = activity;
            this.layout = layout;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showQuestionLayout(layout);
                }
            });
        }
    }

    /* Shows the options layout of latex options on the UI thread when run by the executor */
    private static class ShowLayoutTaskAlt implements Runnable {
        private final AdaptiveNormalQuestionTestAnswer activity;
        private final LinearLayout layout;

        ShowLayoutTaskAlt(AdaptiveNormalQuestionTestAnswer activity, LinearLayout layout) {
            this.activity = activity;
            this.layout = layout;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showQuestionLayout(layout);
                }
            });
        }
    }

    /* Function which creates radio buttons*/
    private void buildRadioButtons(JSONArray options) {
        LinearLayout radioLayout = new LinearLayout(AdaptiveNormalQuestionTestAnswer.this);
        radioLayout.setOrientation(LinearLayout.VERTICAL);
        radioLayout.setTag("radioLayout");
        for (int g = 0; g < options.length(); g++) {
            try {
                JSONObject jsonObject = options.getJSONObject(g);
                if (jsonObject != null) {
                    String optionText = jsonObject.optString("optionText");
                    final String latex = jsonObject.optString("latex");
                    final RadioButton answer = new RadioButton(AdaptiveNormalQuestionTestAnswer.this);
                    final WebView optionWebView = new WebView(AdaptiveNormalQuestionTestAnswer.this);
                    LinearLayout.LayoutParams optionLayoutParams = new LinearLayout.LayoutParams(LinearLayout
                        .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);// width,height of linear
                    // layout
                    optionLayoutParams.setMargins(30, 20, 30, 0);// margins of linearLayout(left, top, right,
                    // bottom)
                    answer.setTextColor(Color.parseColor("#000000"));
                    answer.setTag(jsonObject);
                    // The index id is what selectRadioButton compares to keep one choice checked.
                    answer.setId(g);
                    LinearLayout optionRow = new LinearLayout(this);
                    optionRow.setOrientation(LinearLayout.HORIZONTAL);
                    optionRow.setGravity(Gravity.CENTER_VERTICAL);
                    optionRow.addView(answer);

                    String radioOptionTxt = buildWhitePage(optionText, latex);

                    optionWebView.setVerticalScrollBarEnabled(false);
                    optionWebView.setHorizontalScrollBarEnabled(false);
                    optionWebView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    optionWebView.getSettings().setJavaScriptEnabled(true);
                    optionWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    optionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);  /* adjust
                     content in different sizes */
                    optionWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    optionWebView.loadDataWithBaseURL(null, radioOptionTxt, "text/html", "charset=utf-8", "about:blank");
                    optionWebView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // do nothing
                            return true;
                        }
                    });

                    /* on long press do nothing*/
                    optionWebView.setLongClickable(false);
                    optionWebView.setHapticFeedbackEnabled(false);
                    optionRow.addView(optionWebView);
                    radioLayout.addView(optionRow, optionLayoutParams);


                    answer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setSubmitVisible(true);
                            selectRadioButton(radioLayout, answer);
                        }
                    });
                    // Returning true consumes the touch, so touching the option text selects the
                    // radio instead of reaching the WebView.
                    optionWebView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            setSubmitVisible(true);
                            selectRadioButton(radioLayout, answer);
                            return true;
                        }
                    });

                    if (g == options.length() - 1) {
                        optionWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                dismissProgressDialog();
                                if (latex.equals("1")) {
                                    scheduleShowLayoutAlt(radioLayout);
                                } else {
                                    scheduleShowLayout(radioLayout);
                                }
                            }

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String
                                failingUrl) {
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        radioLayout.setVisibility(View.GONE);
        llAll.addView(radioLayout);
        setupSubmitListener();
    }

    private void setSubmitEnabled(boolean enabled) {
        btnSubmitFloating.setEnabled(enabled);
    }

    /**
     * Showing the button always resets it to the submit image, so picking an option after a
     * timeout returns it to submit mode.
     */
    private void setSubmitVisible(boolean visible) {
        if (visible) {
            btnSubmitFloating.setVisibility(View.VISIBLE);
            btnSubmitFloating.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
        } else {
            btnSubmitFloating.setVisibility(View.GONE);
        }
    }


    /**
     * Adds a text field for free-text answers. The submit button shows only while the field is
     * non-empty. There is no WebView to wait for, so the layout is scheduled at once and the
     * countdown starts right away.
     */
    private void addTextInput(int inputType) {
        final LinearLayout subTextLayout = new LinearLayout(AdaptiveNormalQuestionTestAnswer.this);
        subTextLayout.setOrientation(LinearLayout.VERTICAL);
        subTextLayout.setTag("TextLayout");
        final EditText editText = new EditText(this);
        editText.setInputType(inputType);
        editText.setBackgroundResource(R.drawable.border_of_edittext);
        editText.setHint("Type Here");
        editText.setPadding(dpToPx(10), dpToPx(10), 0, 0);
        editText.setMinHeight(dpToPx(60));
        // Multi-line input gets a quarter of the screen height as its minimum, for example 500 px
        // on a 2000 px screen, with text starting at the top.
        if ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(outMetrics);
            editText.setMinHeight(outMetrics.heightPixels / 4);
            editText.setSingleLine(false);
            editText.setGravity(Gravity.TOP);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editText.getText().length() == 0) {
                    setSubmitVisible(false);
                } else {
                    setSubmitVisible(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        subTextLayout.addView(editText);
        llAll.addView(subTextLayout);

        scheduleShowLayout(subTextLayout);
        setupSubmitListener();
    }

    /**
     * Milliseconds left, updated on every tick and used for the time-taken values.
     */
    private long remainingTime = 0;

    private CountDownTimer countDownTimer;

    /**
     * Used for unknown answer types: stops any running timer and advances without storing an
     * answer.
     */
    private void stopTimerAndAdvance() {
        cancelTimer();
        saveAndAdvance();
    }

    //start the timer for the current question.
    private void startCountdown() {
        // Marks the start of this question's time; saveSolvedTime measures from here.
        startTimeMillis = System.currentTimeMillis();

        try {
            totalTime = Integer.parseInt(timeoutValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //deduct previous test answer time
        int prevTimeTaken = questionApplyDatabase.getTimeTakeForLastQuestion(testId);
        totalTime -= prevTimeTaken;
        totalTime = totalTime * 1000;

        // Ticks every second; each tick updates the clock text and remainingTime.
        countDownTimer = new CountDownTimer(totalTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String time = appHelper.formatElapsed(millisUntilFinished);
                txtTimer.setText(time);

                remainingTime = millisUntilFinished;

                if (showBlinkAnimation) {
                    btnSubmitFloating.setPressed(blinkState);
                    blinkState = !blinkState;
                }

            }


            @Override
            public void onFinish() {
                txtTimer.setText("0:0");
                handleTimeout();
            }
        }.start();

    }

    private void cancelTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Removes the current question from the cache and then shows the next one.
     */
    private void saveAndAdvance() {
        advanceQuestionState();
        loadNextQuestion();
    }

    /**
     * Runs after a successful upload and deletes the stored answers whose question_id was in the
     * uploaded JSON. Answers stored while the request was in flight are kept: with ids 3 and 4
     * uploaded and 3, 4 and 7 stored, only 7 remains. Empty stored data writes "[]".
     */
    private void removeAnsweredQuestions(String answeredJson) {
        Set<Integer> idsToRemove = new HashSet<>();
        Set<Integer> storedIds = new HashSet<>();
        String storedJson = questionApplyDatabase.getTestSolvedAnswer(testId);
        if (!TextUtils.isEmpty(answeredJson)) {
            try {
                JSONArray answered = new JSONArray(answeredJson);
                for (int i = 0; i < answered.length(); i++) {
                    JSONObject answer = answered.optJSONObject(i);
                    idsToRemove.add(answer.optInt("question_id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(storedJson)) {
            try {
                JSONArray storedAnswers = new JSONArray(storedJson);
                for (int i = 0; i < storedAnswers.length(); i++) {
                    JSONObject answer = storedAnswers.optJSONObject(i);
                    storedIds.add(answer.optInt("question_id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        storedIds.removeAll(idsToRemove);
        JSONArray storedAnswersArray = new JSONArray();
        if (!TextUtils.isEmpty(storedJson)) {
            try {
                JSONArray storedAnswers = new JSONArray(storedJson);
                for (int i = 0; i < storedAnswers.length(); i++) {
                    JSONObject answer = storedAnswers.optJSONObject(i);
                    if (storedIds.contains(answer.optInt("question_id"))) {
                        storedAnswersArray.put(answer);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        questionApplyDatabase.updateTestSolvedAnswer(testId, storedAnswersArray.toString());
    }

    /**
     * Consumes the answered question from the cache. In tree mode the node is replaced by its
     * right child when the answer was correct and by its left child otherwise, or by "{}" when
     * that child is missing. In list mode the head is dropped, so [q1,q2,q3] becomes [q2,q3], and
     * a list of length 0 or 1 becomes []. The recorded time is reset in every case.
     */
    private void advanceQuestionState() {
        if (questionsType == 1) {
            String data = questionApplyDatabase.getTestQuestionDataValue(testId);
            try {
                JSONObject tabQuestionData = new JSONObject(data);
                JSONObject nextQuestionNode;
                if (isCorrectAnswer) {
                    nextQuestionNode = tabQuestionData.optJSONObject("right_child_node");
                    if (CommonUtils.isJsonEmpty(nextQuestionNode)) {
                        nextQuestionNode = new JSONObject();
                    }
                } else {
                    nextQuestionNode = tabQuestionData.optJSONObject("left_child_node");
                    if (CommonUtils.isJsonEmpty(nextQuestionNode)) {
                        nextQuestionNode = new JSONObject();
                    }
                }
                questionApplyDatabase.updateTestQuestionData(testId, nextQuestionNode.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (questionsType == 0) {
            String data = questionApplyDatabase.getTestQuestionDataValue(testId);
            try {
                JSONArray listQuestions = new JSONArray(data);
                JSONArray remainingQuestions = new JSONArray();
                // drop the first (answered) question from the list
                if (listQuestions.length() == 0 || listQuestions.length() == 1) {
                    remainingQuestions = new JSONArray();
                } else {
                    for (int i = 1; i < listQuestions.length(); i++) {
                        remainingQuestions.put(listQuestions.optJSONObject(i));
                    }
                }
                questionApplyDatabase.updateTestQuestionData(testId, remainingQuestions.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        questionApplyDatabase.resetTimeTaken(testId);
    }

    /**
     * Unwraps the "question" field of each element of the server list; it returns null if the data
     * cannot be parsed.
     */
    private JSONArray extractQuestions(String data) {
        try {
            JSONArray tree = new JSONArray(data);
            JSONArray questions = new JSONArray();
            for (int i = 0; i < tree.length(); i++) {
                JSONObject object = tree.optJSONObject(i);
                questions.put(object.optJSONObject("question"));
            }
            return questions;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void startStatsUpload() {
        startService(new Intent(this, ServiceClassSendDataInBackgroundForStats.class));
    }

    /**
     * Posts the answers with the user id and session passkey. The answers string is the third
     * argument, and onResponseReceived reads postData as the uploaded answers array.
     */
    private void postAnswers(String answers) {
        String url = session.getSendAdaptiveAnswersUrl();

        Map<String, String> params = new HashMap<>();
        params.put("uid", AppPreferences.getUid(this));
        params.put("passkey", AppPreferences.getRegistrationSession(this));
        params.put("answers", answers);
        params.put("test_id", String.valueOf(testId));
        postRequest(url, params, answers);
    }

    /**
     * Uploads every stored answer at once; the answers stay stored until the server reports
     * success.
     */
    private void flushStoredAnswers() {

        String storedJson = questionApplyDatabase.getTestSolvedAnswer(testId);
        if (!TextUtils.isEmpty(storedJson)) {
            try {
                JSONArray storedAnswers = new JSONArray(storedJson);
                if (!CommonUtils.isArrayEmpty(storedAnswers)) {
                    postAnswers(storedAnswers.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    // receiving request for logged in user
    @Override
    public void onResponseReceived(String response, String url, String postData) {
        // Question replies are stored under the structure the server reports: "tree" stores the
        // data object and reads it as type 1, and anything else stores the unwrapped list as type
        // 0. The data is inserted or updated depending on whether a test record exists. This type,
        // not questionsType, chooses the parser.
        if (url.equalsIgnoreCase(session.getAdaptiveQuestionsAnswersUrl())) {
            // An empty reply means no more questions, and the screen closes with that message.
            if (TextUtils.isEmpty(response)) {
                showErrorAndFinish(getResources().getString(R.string.no_more_questions));
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                    String dataStructure = jsonObject.optString("data_structure");
                    boolean isTreeResult = dataStructure.equalsIgnoreCase("tree");
                    int type;
                    if (isTreeResult) {
                        type = 1;
                        JSONObject data = jsonObject.optJSONObject("data");
                        boolean hasData = questionApplyDatabase.hasTestData(testId);
                        if (!hasData) {
                            questionApplyDatabase.insertTestAnswer(testId, data.toString(), CommonUtils.EMPTY,
                                QuestionApplyDatabase.startedState, isQuestionFixed, totalQuestions,
                                totalSolvedQuestions, AppUtils.normalType);
                        } else {
                            questionApplyDatabase.updateTestQuestionData(testId, data.toString());
                        }
                    } else {
                        type = 0;
                        JSONArray questions = extractQuestions(jsonObject.optJSONArray("data").toString());
                        // A null or empty result is stored as "[]", which loadFirstQuestion turns
                        // into another fetch.
                        if (CommonUtils.isArrayEmpty(questions)) {
                            questions = new JSONArray();
                        }
                        boolean hasData = questionApplyDatabase.hasTestData(testId);
                        if (!hasData) {
                            questionApplyDatabase.insertTestAnswer(testId, questions.toString(), CommonUtils.EMPTY,
                                QuestionApplyDatabase.startedState, isQuestionFixed, totalQuestions
                                , totalSolvedQuestions, AppUtils.normalType);
                        } else {
                            questionApplyDatabase.updateTestQuestionData(testId, questions.toString());
                        }
                    }
                    loadQuestionByType(type);
                } else {
                    showErrorAndFinish(jsonObject.optString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.equalsIgnoreCase(session.getSendAdaptiveAnswersUrl())) {
            try {
                JSONObject responseJson = new JSONObject(response);
                String status = responseJson.optString("status");
                if (status.equalsIgnoreCase("success")) {
                    removeAnsweredQuestions(postData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The header always stays visible; the flag switches between the question area and the error
     * panel.
     */
    public void showContent(boolean show) {
        if (show) {
            rlHeader.setVisibility(View.VISIBLE);
            scrQuestionAnswers.setVisibility(View.VISIBLE);
            rlErrorCase.setVisibility(View.GONE);

        } else {
            rlHeader.setVisibility(View.VISIBLE);
            scrQuestionAnswers.setVisibility(View.GONE);
            rlErrorCase.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void showProgress(boolean show) {
        progressbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    RelativeLayout rlErrorCase;

    /**
     * Marks the test complete and opens the message screen, passing on the start and end message
     * extras from the incoming intent. It then finishes this screen.
     */
    private void openMessageScreen() {
        questionApplyDatabase.updateTestState(testId, QuestionApplyDatabase.completeState);

        Intent intent = new Intent(AdaptiveNormalQuestionTestAnswer.this, MessageScreenAfterAndBeforeTest.class);
        intent.putExtra("intent_previous_screen_gave_data_for_messages", true);
        intent.putExtra("intent_is_start_screen", false);
        intent.putExtra("intent_test_id", testId);
        intent.putExtra("intent_start_button",
                getIntent().getStringExtra("intent_start_button"));
        intent.putExtra("intent_start_message", getIntent().getStringExtra("intent_start_message"));
        intent.putExtra("intent_start_icon_font",
                getIntent().getStringExtra("intent_start_icon_font"));
        intent.putExtra("intent_end_button",
                getIntent().getStringExtra("intent_end_button"));
        intent.putExtra("intent_end_message", getIntent().getStringExtra("intent_end_message"));
        intent.putExtra("intent_end_icon_font",
                getIntent().getStringExtra("intent_end_icon_font"));
        startActivity(intent);
        finish();
    }

    TextView questionNumberTxt;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questions_answers);
        initDatabases();
        readIntentExtras();
        bindViews();
        setClickListeners();
        hideExtraViews();
        appHelper = new AppHelper();
        loadNextQuestion();   // under the test module
        setSubmitVisible(false);
        showContent(true);
        ensureRequirements();

        /*
         * Support code for animation of submit button.
         */
        int buttonAnimationShownCount = AppPreferences.getSavedInt(this, PrefKeys
                .buttonAnimationShownCount);
        // The saved counter goes up on each launch while it is below 4, so the blink shows on the
        // first four launches only.
        if (buttonAnimationShownCount < 4) {
            AppPreferences.saveInt(this, PrefKeys.buttonAnimationShownCount,
                    buttonAnimationShownCount + 1);
            showBlinkAnimation = true;
        }

    }

    /**
     * Only on devices with a front camera: missing camera or storage permissions open the
     * permission helper, and otherwise the fragment is placed in main_frame.
     */
    private void ensureRequirements() {
        if (hasFrontCamera()) {
            boolean hasPermissions = hasCameraAndStoragePermission();
            if (!hasPermissions) {
                openPermissionHelper(AppUtils.typeThird);
            } else {
                openFragmentForContext(R.id.main_frame, AppUtils.normalQaType, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        //stop background timers.
        cancelTimer();
        // The time spent on the current question is saved before the screen closes, and the stats
        // upload is then started.
        saveSolvedTime();
        startStatsUpload();
        super.onDestroy();
    }

    private Boolean blinkState = Boolean.TRUE;

    /**
     * Stores whole seconds since the countdown began, for example 25 for 25.7 s, through
     * addTimeTaken. A timed-out question or one whose timer never started stores 0.
     */
    private void saveSolvedTime() {
        int totalTimeTaken = (int) ((System.currentTimeMillis() - startTimeMillis) / 1000);
        if (timedOut || startTimeMillis == 0L) {
            totalTimeTaken = 0;
        }
        questionApplyDatabase.addTimeTaken(testId, totalTimeTaken);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The fragment opens here, after resume, rather than inside the permission callback.
        if (pendingFragmentReplace) {
            openFragmentForContext(R.id.main_frame, AppUtils.normalQaType, null);
        }
        pendingFragmentReplace = false;
    }

    // receiving error for logged in user
    @Override
    public void onError(VolleyError error, String url) {
        // Only a failed question request shows the error panel; tapping its retry view calls
        // loadNextQuestion again.
        if (url.equalsIgnoreCase(session.getAdaptiveQuestionsAnswersUrl())) {
            showContent(false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llNetworkIssueText) {
            loadNextQuestion();
        } else if (id == R.id.mTxtReportError) {
            showReportDialog(currentQuestionId);
        } else if (id == R.id.txtParagraph) {
            openParagraphScreen(paragraphId);
        }
    }

    @Override
    public void updatePermissionState(boolean allPermissionsGranted, int typeOfPermission) {
        // Only permission type 5 with all permissions granted sets the flag; onPostResume then
        // opens the fragment.
        if (typeOfPermission == 5) {
            if (allPermissionsGranted) {
                pendingFragmentReplace = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the typeThird screen with data leads to a request for camera
        // and storage permissions; all other results go to the superclass.
        if (requestCode == AppUtils.typeThird && resultCode == Activity.RESULT_OK && data != null) {
            requestCameraAndStoragePermission();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
