/*
 * Runs a timed, adaptive quiz screen for one skill category, with questions and answers kept in a
 * local QuestionDatabase cache. Cached questions come in two forms: a tree (dataStructure 1),
 * where the next node depends on whether the last answer was right, and an array (dataStructure
 * 0), which is used up from the front. loadQuestion resumes whichever form was last used or asks
 * the server; handleQuestionResponse stores the reply, and displayQuestion builds radio, checkbox
 * or text inputs and starts a countdown. The floating submit button changes role (submit, skip,
 * next) by its drawable; submitResult or submitTextAnswer appends an answer record and advances
 * the cached structure. Records are uploaded in batches and pruned once the server confirms them,
 * and a stored non-adaptive batch serves as a fallback when the adaptive request fails or the
 * device is offline.
 */
package com.talvabex.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.talvabex.fragments.MySkillInfoFragment;
import com.talvabex.base.ReportingActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.config.PrefKeys;
import com.talvabex.database.QuestionDatabase;
import com.talvabex.helpers.ResultAnimation;
import com.talvabex.model.PrefetchQuestion;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.AppHelper;
import com.talvabex.util.AppPreferences;
import com.talvabex.util.ConnectivityChecker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the many WebViews that enable JavaScript. The activity also serves
 * as the click listener for the network-retry row, the report-error text and the paragraph link,
 * which are wired in bindClickListeners and dispatched in onClick.
 */
@SuppressLint("SetJavaScriptEnabled")
public  class AdaptiveQuestionAnswers  extends ReportingActivity implements View.OnClickListener{

    /**
     * Holds exactly one option layout per question, tagged "radioLayout", "checkBoxLayout" or
     * "TextLayout". submitSelectedAnswer finds the answer by these tags, so a new input type needs
     * a new tag handled there.
     */
    private LinearLayout questionContainer;

    /**
     * All three render HTML strings built by buildWhitePage or buildGreenPage, loaded with a null
     * base URL and "about:blank" as the history URL.
     */
    private WebView rightAnswerWeb, questionWeb, descriptionWeb;
    /**
     * Copy of the question's "show_answer" value. "1" shows the right/wrong result screen before
     * the next question; any other value records the answer and loads the next question at once.
     */
    private String showAnswer = CommonUtils.EMPTY;
    /**
     * timeout is the question's raw "timeout" string, parsed as seconds in startTimer. latex is
     * the question's "latex" flag, passed to the page builders for the question, explanation and
     * right-answer pages.
     */
    private String timeout = CommonUtils.EMPTY, latex = CommonUtils.ZERO;
    /**
     * Zero means the question has no paragraph. A nonzero id shows paragraphText, and clicking it
     * passes the id to openParagraphScreen.
     */
    private int paragraphId = 0;
    /**
     * Defaults that displayQuestion replaces only when both "correct_reward" and "wrong_reward"
     * parse as integers. They are shown in the win/loose badges, and wrongReward is also passed to
     * addReward when time runs out.
     */
    private  int correctReward = 2, wrongReward = -1;
    /**
     * Set on every timer tick. Elapsed time is totalMillis minus this value, so before the first
     * tick of a new timer it still holds the previous question's last tick value.
     */
    private long remainingMillis = 0;
    private ProgressBar progressBar, descriptionProgress, rightAnswerProgress;
    /**
     * Turns the remaining milliseconds into the countdown text on each tick.
     */
    private AppHelper timeFormatter;
    private TextView resultText, durationText, paragraphText, reportErrorText, loosePointsText, winPointsText, pointsDollarText, wrongFontText, rightFontText, pointsText;
    /**
     * Holds milliseconds once startTimer has run: (timeout - time already taken) * 1000. Example:
     * timeout "60" with 15 seconds already taken gives 45000. The initial 2 only matters if submit
     * is pressed before any timer has started.
     */
    private int totalMillis = 2;
    private CircleButton submitButton;
    private RelativeLayout answerDescriptionLayout, headerLayout, errorLayout, looseLayout, winLayout;
    private LinearLayout networkErrorLayout;
    private ScrollView questionScroll;
    private JSONObject currentQuestion;
    /**
     * Minimum number of elapsed seconds before a submit is accepted. It also replaces a negative
     * elapsed time in the recorded "solvedTime".
     */
    private int minSolveSeconds = 2;
    /**
     * Built in submitSelectedAnswer: a single option id for radios, or checked ids joined with
     * CommonUtils.COMMA for checkboxes. Set to "0" on time-out or skip, which the record turns
     * into JSON null.
     */
    private String selectedAnswerId = CommonUtils.EMPTY;
    private String answerType;
    private String explanation = CommonUtils.EMPTY;
    private int questionId;
    private CountDownTimer countDownTimer;
    /**
     * Read from the intent, defaulting to 0. It keys every cache and preference lookup on this
     * screen.
     */
    private int skillCategoryId = 0;
    /**
     * canSkip decides whether the hidden-submit state shows the forward (skip) icon instead.
     * isRightAnswer is set by the submit paths and picks the right or left child in
     * moveToNextNode.
     */
    private boolean canSkip=false,isRightAnswer;
    /**
     * 1 means tree and 0 means array, matching handleQuestionResponse. displayQuestion sets it and
     * moveToNextNode reads it to decide how to drop the current question.
     */
    private int dataStructure;
    private QuestionDatabase questionCache;
    private  ProgressDialog loadingDialog;
    /**
     * Set by updatePermissionState when request 5 is granted. onPostResume then opens the fragment
     * once and clears the flag.
     */
    private boolean needsReload = false;
    /**
     * True from showTimeUp until the next resetQuestionView or result screen. While it is true,
     * saveTimeSpent records zero seconds.
     */
    private boolean timeUp = false;
    /**
     * Wall-clock milliseconds when the current countdown started. Zero means no timer has run yet,
     * which saveTimeSpent treats as nothing spent.
     */
    private long startTime = 0;
    /**
     * Prevents a second prefetch request while one is in flight. Both the success and error
     * callbacks clear it, and so does onDestroy.
     */
    private boolean fetchingQuestion = false;
    /**
     * Counts displayQuestion calls. On the fifth call, displayQuestion uploads cached answers and
     * resets the count to zero.
     */
    private int answeredCount = 0;
    /**
     * Alternated on each timer tick to toggle the submit button's pressed look while blinking is
     * enabled.
     */
    private Boolean blinkState = true;
    /**
     * Turned on in onCreate for the first four launches counted in preferences, and turned off
     * once showNextButton runs.
     */
    private Boolean blinkEnabled = false;

    /**
     * Runs when the reward flip animation ends and after a skipped text answer. It refreshes the
     * points from the cache and switches to the "next" icon, which setSubmitListener maps to
     * loading the next question.
     */
    private void showNextButton(){
        showPoints();
        submitButton.setImageDrawable(getResources().getDrawable(R.mipmap.next));
        setSubmitEnabled(true);
        blinkEnabled = false;
    }

    /**
     * Does nothing without a front camera. Without camera and storage permission it opens the
     * permission helper with typeThird; onActivityResult then requests the permissions. Otherwise
     * it shows the fragment in main_frame directly.
     */
    private void startSession() {
        if(!hasFrontCamera()) return;
        if(!hasCameraAndStoragePermission()) {
            openPermissionHelper(AppUtils.typeThird);
        }
        else{
            openFragmentForContext(R.id.main_frame, AppUtils.normalQaType, null);
        }
    }

    /**
     * Created after findViews and before showPoints and loadQuestion in onCreate, because both
     * read from this cache.
     */
    private void initQuestionCache() {
        questionCache = new QuestionDatabase(AdaptiveQuestionAnswers.this);
    }


    /**
     * Resets the question view for a new question.
     */
    private void resetQuestionView(){
        // The progress bar stays visible until showQuestionContent hides it once the options are
        // laid out.
        progressBar.setVisibility(View.VISIBLE);
        paragraphText.setVisibility(View.GONE);
        // Removes the previous question's option layout, so submitSelectedAnswer only ever sees
        // the current one.
        questionContainer.removeAllViewsInLayout();
        rightAnswerWeb.setVisibility(View.GONE);
        resultText.setText(CommonUtils.EMPTY);
        // Loads an empty page so the previous explanation does not show briefly on the next result
        // screen.
        descriptionWeb.loadDataWithBaseURL(null, CommonUtils.EMPTY, "text/html", "charset=utf-8", "about:blank");
        durationText.setText(CommonUtils.EMPTY);
        submitButton.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
        // Hides the button, or shows the skip icon when canSkip is still true from the previous
        // question. displayQuestion sets canSkip only after this reset runs.
        updateSubmitIcon(false);
        setSubmitEnabled(true);
        questionContainer.setVisibility(View.VISIBLE);
        answerDescriptionLayout.setVisibility(View.GONE);
        // Placeholder only; displayQuestion replaces it with the real question right after calling
        // this method.
        currentQuestion = new JSONObject();
        setContentVisible(true);
        timeUp = false;
    }

    @Override
    public void showProgress(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (errorLayout.getVisibility() == View.VISIBLE && loading) {
            showLoadingDialog();
        } else {
            dismissProgressDialog();
        }
    }

    private void readSkillCategoryId() {
        // A missing extra gives 0, which then keys all cached data for this screen.
        skillCategoryId = getIntent().getIntExtra("intent_skill_category_id", 0);
    }

    private void loadQuestion() {
        // The cache records which structure the last question came from. With no record the server
        // is asked; otherwise the matching loader runs, and it falls back to the server itself
        // when its cached structure is empty.
        Integer dataStructureFromCache = questionCache.getLastQuestionAttemptedFrom(skillCategoryId);
        if (dataStructureFromCache == null) {
            loadQuestionFromServer();
        } else {
            loadByDataStructure(dataStructureFromCache);
        }
    }

    /**
     * Collects the ids of questions to list in the "question_ids" request parameter from three
     * sources: the stored prefetch batch, unsent answer records and the cached array. A set merges
     * duplicates, and the result is a JSON array string such as "[12,40]". Only the array slot (0)
     * of the question cache is read; the tree slot is not. A parse failure in one source is logged
     * and the other sources are still used.
     */
    private String buildAnsweredQuestionIds() {
        Set<Integer> excludedIds = new HashSet<>();
        String answeredQuestionsCache = questionCache.getSolvedAnswerData(skillCategoryId);
        String leftQuestionsCache = questionCache.getQuestionData(skillCategoryId, 0);
        PrefetchQuestion prefetchQuestion = questionCache.getPrefetchQuestion(skillCategoryId);
        // The prefetch entry is a raw server response. Question ids sit inside each item's nested
        // "question" object, which extractQuestions unwraps.
        if (prefetchQuestion != null && !prefetchQuestion.getQuestionData().isEmpty()) {
            try {
                JSONObject prefetchWrapper = new JSONObject(prefetchQuestion.getQuestionData());
                if (prefetchWrapper.optString("status").equalsIgnoreCase("success")) {
                    JSONArray prefetchQuestions = extractQuestions(prefetchWrapper.optJSONArray("data").toString());
                    // When the extracted list is reported empty, a fresh array takes its place, so
                    // the loop below adds nothing.
                    if (CommonUtils.isArrayEmpty(prefetchQuestions)) {
                        prefetchQuestions = new JSONArray();
                    }
                    for (int i = 0; i < prefetchQuestions.length(); i++) {
                        excludedIds.add(prefetchQuestions.optJSONObject(i).optInt("id"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(answeredQuestionsCache)) {
            try {
                JSONArray answeredQuestions = new JSONArray(answeredQuestionsCache);
                for (int i = 0; i < answeredQuestions.length(); i++) {
                    // Answer records keep the id under "question_id", while question objects use
                    // "id".
                    excludedIds.add(answeredQuestions.optJSONObject(i).optInt("question_id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(leftQuestionsCache)) {
            try {
                JSONArray leftQuestions = new JSONArray(leftQuestionsCache);
                for (int i = 0; i < leftQuestions.length(); i++) {
                    excludedIds.add(leftQuestions.optJSONObject(i).optInt("id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Order is not preserved, because the ids come from a HashSet.
        JSONArray excludedIdArray = new JSONArray();
        for (Integer id : excludedIds) {
            excludedIdArray.put(id);
        }
        return excludedIdArray.toString();
    }

    /**
     * Reveals the question and its options and restarts the countdown. Any running timer is
     * cancelled first, so only one timer updates the countdown and fires showTimeUp.
     */
    void showQuestionContent(LinearLayout optionsLayout) {
        questionWeb.setVisibility(View.VISIBLE);
        optionsLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        startTimer();
    }

    private void findViews(){
        questionContainer = findViewById(R.id.llAll);
        networkErrorLayout = findViewById(R.id.llNetworkIssueText);
        questionWeb = findViewById(R.id.txtQuestion);
        progressBar = findViewById(R.id.pBar);
        paragraphText = findViewById(R.id.txtParagraph);
        descriptionProgress = findViewById(R.id.pBarDescription);
        rightAnswerProgress = findViewById(R.id.pBarRightAnswer);
        resultText = findViewById(R.id.txtResult);
        durationText = findViewById(R.id.txtDuration);
        descriptionWeb = findViewById(R.id.webDescription);
        pointsText = findViewById(R.id.txtPoints);
        rightAnswerWeb = findViewById(R.id.webRightAnswer);
        // The report-error link is always visible. Clicking it passes the current questionId to
        // showReportDialog.
        reportErrorText = findViewById(R.id.mTxtReportError);
        reportErrorText.setVisibility(View.VISIBLE);
        submitButton = findViewById(R.id.btnSubmitFloating);
        answerDescriptionLayout = findViewById(R.id.rlAnswerDescription);
        headerLayout = findViewById(R.id.rlHeader);
        errorLayout = findViewById(R.id.rlErrorCase);
        questionScroll = findViewById(R.id.scrQuestionAnswers);
        loosePointsText = findViewById(R.id.mTxtLoosePoint);
        winPointsText = findViewById(R.id.mTxtWinPoint);
        winLayout = findViewById(R.id.mrlWin);
        looseLayout = findViewById(R.id.mrlLoose);
        pointsDollarText = findViewById(R.id.mPointsDollar);
        rightFontText = findViewById(R.id.mTxtFontRight);
        wrongFontText = findViewById(R.id.mTxtFontWrong);
        // Clicking the points badge always opens the paragraph screen with the fixed argument 1,
        // independent of paragraphId.
        pointsDollarText.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openParagraphScreen(1);
                }
            }
        );
    }

    /**
     * Restores full visibility and alpha on both badges and labels. The previous result animation
     * leaves one side INVISIBLE, so without this reset it would stay hidden. Called only when both
     * reward values parse.
     */
    private void showRewards(){
        winLayout.setVisibility(View.VISIBLE);
        winLayout.setAlpha(1.0F);
        winPointsText.setText(String.valueOf(correctReward));
        looseLayout.setVisibility(View.VISIBLE);
        looseLayout.setAlpha(1.0F);
        loosePointsText.setText(String.valueOf(wrongReward));
        rightFontText.setVisibility(View.VISIBLE);
        wrongFontText.setVisibility(View.VISIBLE);
    }

    private void bindClickListeners() {
        networkErrorLayout.setOnClickListener(this);
        reportErrorText.setOnClickListener(this);
        paragraphText.setOnClickListener(this);
    }

    private void loadTreeQuestion() {
        // The tree slot holds one node object with "question", "right_child_node" and
        // "left_child_node". moveToNextNode replaces the node with one of its children after each
        // answer.
        String leftAnswerTree = questionCache.getQuestionData(skillCategoryId, 1);
        try {
            JSONObject treeWrapper = new JSONObject(leftAnswerTree);
            JSONObject halfSolvedQuestion = treeWrapper.optJSONObject("question");
            // An empty node, such as the "{}" saved when a branch ends, means the tree is used up,
            // so a fresh set is requested from the server.
            if (CommonUtils.isJsonEmpty(halfSolvedQuestion)) {
                loadQuestionFromServer();
                return;
            }
            displayQuestion(halfSolvedQuestion, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showBlindGuessingDialog(){
        // Shown when submit is pressed before minSolveSeconds have elapsed. It is cancelable and
        // has only an OK button with no action.
        AlertDialog.Builder blindDialog =  new AlertDialog.Builder(AdaptiveQuestionAnswers.this, R.style.AppCompatAlertDialogStyle);
        blindDialog.setTitle(getString(R.string.not_allow));
        blindDialog.setCancelable(true);
        blindDialog.setMessage(getString(R.string.blind_guessing_not_allowed));
        blindDialog.setPositiveButton(getString(R.string.ok), null);
        blindDialog.show();
    }

    private void loadArrayQuestion() {
        // The array slot holds the remaining questions in order. The first one is shown, and
        // moveToNextNode removes it after the answer is recorded.
        String leftAnswerArray = questionCache.getQuestionData(skillCategoryId, 0);
        JSONObject firstQuestion = null;
        try {
            JSONArray cachedQuestions = new JSONArray(leftAnswerArray);
            if (cachedQuestions.length() > 0) {
                firstQuestion = cachedQuestions.optJSONObject(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty or unparsable array leaves firstQuestion empty or null, and the server is asked
        // instead.
        if (CommonUtils.isJsonEmpty(firstQuestion)) {
            loadQuestionFromServer();
            return;
        }
        displayQuestion(firstQuestion, 0);
    }

    /**
     * Joins the optionText of every option flagged "isAnswer" with CommonUtils.COMMA, in array
     * order. Example: options A (true), B (false), C (true) give "A" + COMMA + "C". The spinner is
     * hidden whether the page finishes loading or fails.
     */
    private void showCorrectOptionText(){
        JSONArray answersArray=currentQuestion.optJSONArray("answers");
        rightAnswerWeb.setVisibility(View.VISIBLE);
        String rightOption;
        String correctOptionsText = CommonUtils.EMPTY;
        for(int i = 0; i< answersArray.length(); i++) {
            try {
                JSONObject option = answersArray.getJSONObject(i);
                if (option != null) {
                    boolean isAnswer = option.optBoolean("isAnswer");
                    rightOption = option.optString("optionText");
                    if (isAnswer) {
                        if (!correctOptionsText.isEmpty()) {
                            correctOptionsText += CommonUtils.COMMA + rightOption;
                        } else
                            correctOptionsText = rightOption;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //create proper html string
        correctOptionsText = buildWhitePage(correctOptionsText, latex);
        rightAnswerWeb.loadDataWithBaseURL(null, correctOptionsText, "text/html", "charset=utf-8", "about:blank");
        rightAnswerWeb.getSettings().setJavaScriptEnabled(true);
        rightAnswerWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        rightAnswerWeb.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                rightAnswerProgress.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                rightAnswerProgress.setVisibility(View.GONE);
            }
        });
    }

    private void playRewardAnimation(){
        // Flips the points badge. Only when the flip ends does showNextButton refresh the score
        // and turn the button into "next", so the user cannot move on mid-animation through that
        // path.
        final ResultAnimation resultsAnimation = new ResultAnimation(pointsDollarText);
        resultsAnimation.startFlip();
        pointsDollarText.startAnimation(resultsAnimation);
        resultsAnimation.setAnimationListener(
            new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    showNextButton();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            }
        );
    }

    private void showPoints() {
        // The stored rating is cast to int, dropping any fraction, before it is displayed.
        int pointScore = (int) questionCache.getUserRating(skillCategoryId);
        pointsText.setText(String.valueOf(pointScore));
    }

    /**
     * Used when answer_type matches none of the four known types. It stops the timer and moves
     * past the question without recording an answer.
     */
    private void finishQuestion() {
        cancelTimer();
        advanceToNext();
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void displayQuestion(JSONObject questionJson, int dataStructure) {
        // Both values are per-category preferences: the solved count is raised in
        // appendAnswerRecord, and the score detail is stored by onDataLoaded.
        int totalSolvedQuestion = AppPreferences.getSolvedQuestionCount(AdaptiveQuestionAnswers.this, String.valueOf(skillCategoryId));
        String detailedCategoryId = AppPreferences.getSkillScoreDetail(AdaptiveQuestionAnswers.this, String.valueOf(skillCategoryId));
        // At 10 or more solved with no stored detail, requests the skill score (one batch of 11).
        // At 11 or more with the detail present, clears the detail, resets the count and opens the
        // report card. Example: the count reaching 10 triggers the request; once its response is
        // stored and the count reaches 11, the report opens and the count restarts from zero.
        if (totalSolvedQuestion >= 10 && detailedCategoryId.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            params.put("skillIds", String.valueOf(skillCategoryId));
            params.put("numOfBatches", "1");
            params.put("userId", AppPreferences.getUid(AdaptiveQuestionAnswers.this));
            params.put("batchSize", "11");
            postRequestWithCache(session.getFreeTestSkillScoreUrl(), params, true);
        }
        if (totalSolvedQuestion >= 11 && !detailedCategoryId.isEmpty()) {
            //clear the detailedCategoryId from the preference
            AppPreferences.clearSkillScoreDetail(AdaptiveQuestionAnswers.this, String.valueOf(skillCategoryId));
            // reset the total questions solved
            AppPreferences.resetSolvedQuestion(AdaptiveQuestionAnswers.this, String.valueOf(skillCategoryId));
            // Open the AssessmentReportCard
            if (!detailedCategoryId.isEmpty()) {
                Intent assessment = new Intent(AdaptiveQuestionAnswers.this, AssessmentReportCard.class);
                assessment.putExtra("categoryId" ,detailedCategoryId);
                startActivity(assessment);
            }
        }
        // Every fifth displayed question uploads the cached answer records.
        // removeAnsweredFromCache prunes them only after the server reports success.
        answeredCount++;
        if (answeredCount >= 5) {
            sendCachedAnswers();
            answeredCount = 0;
        }
        // Keeps one non-adaptive batch stored as a fallback. The flag stops duplicate requests
        // while one is still pending.
        if (!questionCache.hasPrefetchQuestion(skillCategoryId) && !fetchingQuestion) {
            fetchNonAdaptiveQuestions();
        }
        this.dataStructure = dataStructure;
        // Recording the structure lets loadQuestion resume from the same source after the screen
        // is reopened.
        questionCache.updateLastQuestionAttempted(skillCategoryId, dataStructure);
        resetQuestionView();
        try{
            currentQuestion=questionJson;
            String questionText=questionJson.optString("question");
            String answerType = questionJson.optString("answer_type");
            String latex = questionJson.optString("latex");
            // A question without an "id" gets AppUtils.negativeLargeNumber, and that value is then
            // passed to the report dialog.
            questionId = questionJson.optInt("id",AppUtils.negativeLargeNumber);
            paragraphId = questionJson.optInt("paragraphId");
            if(paragraphId != 0){
                paragraphText.setVisibility(View.VISIBLE);
            }
            this.latex=latex;
            timeout = questionJson.optString("timeout");
            showAnswer = questionJson.optString("show_answer");
            String canSkipText = questionJson.optString("can_skip");
            String correctRewardText = questionJson.optString("correct_reward");
            String wrongRewardText = questionJson.optString("wrong_reward");
            // correctReward is assigned before wrongReward is parsed. If only the second parse
            // fails, correctReward changes but showRewards is skipped, and the badges keep showing
            // the old values.
            try {
                correctReward = Integer.parseInt(correctRewardText);
                wrongReward = Integer.parseInt(wrongRewardText);
                showRewards();
            }
            catch (NumberFormatException e){
                e.printStackTrace();
            }
            // Any value other than "0", including an absent key (optString gives an empty string),
            // allows skipping.
            canSkip = !canSkipText.equals("0");
            // Explanation HTML shown on the time-up, right and wrong result screens.
            explanation = questionJson.optString("explaination");
            JSONArray answersArray=questionJson.optJSONArray("answers");
            //create proper html string
            questionText = buildGreenPage(questionText, latex);
            questionWeb.getSettings().setJavaScriptEnabled(true);
            // Kept invisible until the options are ready; showQuestionContent makes it visible.
            questionWeb.setVisibility(View.INVISIBLE);
            questionWeb.loadDataWithBaseURL(null, questionText, "text/html", "charset=utf-8", "about:blank");
            questionWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // Consuming the long click and turning off long-clickability and haptics stops the
            // WebView's text-selection menu on the question text. The option WebViews get the same
            // treatment.
            questionWeb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            questionWeb.setLongClickable(false);
            questionWeb.setHapticFeedbackEnabled(false);
            this.answerType = answerType;
            // Matching is case-insensitive. Each builder adds its tagged layout to
            // questionContainer and installs the submit listener.
            if (answerType.equalsIgnoreCase("objective")) {
                addRadioOptions(answersArray);
            } else if (answerType.equalsIgnoreCase("mcq")) {
                addCheckBoxOptions(answersArray);
            } else if (answerType.equalsIgnoreCase("text")) {
                addTextInput(InputType.TYPE_CLASS_TEXT);
            } else if (answerType.equalsIgnoreCase("textarea")) {
                addTextInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            } else {
                finishQuestion();
            }
        }catch (Exception e) {
            System.out.println("Exception" + e);
        }
    }


    /**
     * Records one answer. It sets MySkillInfoFragment.needsReload, raises both the database total
     * and the preference counter used by displayQuestion, then appends the record to the cached
     * JSON array. If the cached string does not parse, the record is dropped, but both counters
     * have already been incremented.
     */
    private void appendAnswerRecord(JSONObject answerRecord) {
        MySkillInfoFragment.needsReload = true;
        questionCache.incrementTotalSolvedQuestions(skillCategoryId);
        AppPreferences.incrementSolvedQuestion(AdaptiveQuestionAnswers.this, String.valueOf(skillCategoryId));
        String answeredQuestionsCache = questionCache.getSolvedAnswerData(skillCategoryId);
        JSONArray answeredQuestions;
        if (TextUtils.isEmpty(answeredQuestionsCache)) {
            answeredQuestions = new JSONArray();
        } else {
            try {
                answeredQuestions = new JSONArray(answeredQuestionsCache);
            } catch (JSONException e) {
                answeredQuestions = null;
                e.printStackTrace();
            }
        }
        if (answeredQuestions != null) {
            answeredQuestions.put(answerRecord);
            questionCache.updateSolvedAnswerData(skillCategoryId, answeredQuestions.toString());
        }
    }

    private void submitResult(boolean isRightAnswer, boolean timeOut, boolean isSkipped){
        // The cast applies to the difference, which is then divided as an int. Example: 45000 -
        // 30500 = 14500 ms gives 14 seconds.
        int elapsedSeconds = (int) (totalMillis-remainingMillis)/1000;
        // Status codes: 1 right, 0 wrong, 2 skipped, 3 timed out. A right answer keeps 1
        // regardless of the other two flags.
        int answerStatus = isRightAnswer ? 1:0;
        this.isRightAnswer = isRightAnswer;
        if(!isRightAnswer){
            if (isSkipped){
                answerStatus = 2;
            }
            else{
                if(timeOut){
                    answerStatus = 3;
                }
            }
        }
        if(timeOut || isSkipped){
            selectedAnswerId = "0";
        }
        if(currentQuestion != null){
            String questionId = currentQuestion.optString("id");
            // These locals shadow the fields and are read straight from the question JSON, with 0
            // when a key is missing. The rating changes by one of them before the record is built.
            int correctReward = currentQuestion.optInt("correct_reward");
            int wrongReward = currentQuestion.optInt("wrong_reward");
            int questionDecrement = currentQuestion.optInt("question_decrement");
            int questionIncrement = currentQuestion.optInt("question_increment");
            int subcategoryId = currentQuestion.optInt("subcat");
            if(this.isRightAnswer)
                questionCache.addUserRating(skillCategoryId, correctReward);
            else questionCache.addUserRating(skillCategoryId, wrongReward);
            JSONObject answerJson = new JSONObject();
            try {
                answerJson.put("question_id", questionId);
                answerJson.put("isRightAnswer", answerStatus);
                answerJson.put("answerId", selectedAnswerId.equalsIgnoreCase("0") ? JSONObject.NULL : selectedAnswerId);
                // A negative elapsed time is replaced with minSolveSeconds.
                int solveSeconds =  elapsedSeconds < 0 ? minSolveSeconds : elapsedSeconds;
                answerJson.put("userAnswer", JSONObject.NULL);
                answerJson.put("solvedTime", solveSeconds);
                answerJson.put("wrong_reward", wrongReward);
                answerJson.put("correct_reward", correctReward);
                answerJson.put("question_decrement", questionDecrement);
                answerJson.put("question_increment", questionIncrement);
                answerJson.put("skill_id", skillCategoryId);
                // A subcat of 0, including a missing key, is sent as JSON null.
                if (subcategoryId == 0) {
                    answerJson.put("subcat", JSONObject.NULL);
                } else {
                    answerJson.put("subcat", subcategoryId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The record is appended before the structure advances. moveToNextNode reads the
            // isRightAnswer field set above to choose the tree branch.
            appendAnswerRecord(answerJson);
            moveToNextNode();
        }
    }

    private void submitTextAnswer(boolean timeOut, boolean isSkipped, String userAnswerText){
        // Status is 2 when skipped, 3 when timed out, and 1 otherwise. isRightAnswer is forced
        // false, so a tree always continues down its left child. The user rating is not changed on
        // this path.
        int elapsedSeconds = (int) (totalMillis-remainingMillis)/1000;
        int answerStatus = isSkipped ? 2 : timeOut ? 3 : 1;
        this.isRightAnswer = false;
        if(currentQuestion != null){
            String questionId = currentQuestion.optString("id");
            int correctReward = currentQuestion.optInt("correct_reward");
            int wrongReward = currentQuestion.optInt("wrong_reward");
            int questionDecrement = currentQuestion.optInt("question_decrement");
            int questionIncrement = currentQuestion.optInt("question_increment");
            int subCategory = currentQuestion.optInt("subcat");
            JSONObject answerJson = new JSONObject();
            try {
                answerJson.put("question_id", questionId);
                answerJson.put("isRightAnswer", answerStatus);
                answerJson.put("userAnswer", userAnswerText);
                int solveSeconds =  elapsedSeconds < 0 ? minSolveSeconds : elapsedSeconds;
                answerJson.put("answerId", JSONObject.NULL);
                answerJson.put("solvedTime", solveSeconds);
                answerJson.put("wrong_reward", wrongReward);
                answerJson.put("correct_reward", correctReward);
                answerJson.put("question_decrement", questionDecrement);
                answerJson.put("question_increment", questionIncrement);
                answerJson.put("skill_id", skillCategoryId);
                if (subCategory == 0) {
                    answerJson.put("subcat", JSONObject.NULL);
                } else {
                    answerJson.put("subcat", subCategory);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            appendAnswerRecord(answerJson);
            moveToNextNode();
        }
    }

    private void loadQuestionFromServer() {
        // The request carries the current rating, the excluded ids and fixed depth, test type and
        // batch values. When online it asks for "adaptive" questions with connection type 1. When
        // offline it asks for "non_adaptive" with connection type 0, but first tries the stored
        // prefetch batch.
        String questionServerUrl = session.getAdaptiveQuestionsAnswersUrl();
        int userRating = (int) questionCache.getUserRating(skillCategoryId);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPreferences.getUid(this));
        params.put("cat", String.valueOf(skillCategoryId));
        params.put("user_rating", String.valueOf(userRating));
        params.put("depth", String.valueOf(3));
        params.put("question_ids", buildAnsweredQuestionIds());
        params.put("test_type", "free_test");
        int connectionType;
        if (new ConnectivityChecker(this).isOnline()) {
            params.put("questionsType", "adaptive");
            connectionType = 1;
        } else {
            params.put("questionsType", "non_adaptive");
            params.put("batchSize", "10");
            connectionType = 0;
            if (questionCache.hasPrefetchQuestion(skillCategoryId)) {
                PrefetchQuestion question = questionCache.getPrefetchQuestion(skillCategoryId);
                if (question != null && !question.getQuestionData().isEmpty()) {
                    // The prefetch entry is deleted before it is parsed, so a stored batch is used
                    // at most once.
                    questionCache.deletePrefetchQuestion(question.getQuestionId());
                    handleQuestionResponse(question.getQuestionData());
                    return;
                }
            }
        }
        postRequest(questionServerUrl, params, String.valueOf(connectionType));
    }

    private void scheduleVisibilityCheck(LinearLayout imageContainer) {
        // Schedules ShowLayoutTaskQuestions on executor with no delay for the given layout.
        // scheduleOptionsCheck has the identical body.
        ShowLayoutTaskQuestions showLayoutTaskQuestions = new ShowLayoutTaskQuestions(this, imageContainer);
        executor.schedule(showLayoutTaskQuestions, 0L, TimeUnit.SECONDS);
    }

    private void setSubmitEnabled(boolean enabled){
        submitButton.setEnabled(enabled);
    }

    private void fetchNonAdaptiveQuestions() {
        // Requests a non-adaptive batch of 10 with the same parameters as the offline branch of
        // loadQuestionFromServer. Any non-empty reply is stored raw as the prefetch entry, even
        // when its status is not "success"; handleQuestionResponse checks the status later, when
        // the entry is used.
        fetchingQuestion = true;
        String requestUrl = session.getAdaptiveQuestionsAnswersUrl();
        int rating = (int) questionCache.getUserRating(skillCategoryId);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPreferences.getUid(this));
        params.put("cat", String.valueOf(skillCategoryId));
        params.put("user_rating", String.valueOf(rating));
        params.put("depth", String.valueOf(3));
        params.put("question_ids", buildAnsweredQuestionIds());
        params.put("test_type", "free_test");
        params.put("questionsType", "non_adaptive");
        params.put("batchSize", "10");
        Request<String> postRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                fetchingQuestion = false;
                if (!TextUtils.isEmpty(response)) {
                    questionCache.insertPrefetchQuestion(skillCategoryId, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fetchingQuestion = false;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.buildRequestParams(AdaptiveQuestionAnswers.this, AppPreferences.getUid(getApplicationContext()));
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        postRequest.setShouldCache(false);
        // A 10-second timeout and zero retries mean one attempt; a failure simply clears the
        // in-flight flag.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    private void scheduleOptionsCheck(LinearLayout radioGroup) {
        ShowLayoutTaskQuestions showLayoutTaskQuestions = new ShowLayoutTaskQuestions(this, radioGroup);
        executor.schedule(showLayoutTaskQuestions, 0L, TimeUnit.SECONDS);
    }

    /**
     * Each row pairs a CheckBox, tagged with its option JSON, with a WebView that renders the
     * option. Only the last row's WebView gets a client. When that page finishes, the loading
     * dialog is dismissed and the layout is scheduled, with the last option's "latex" flag
     * choosing which scheduler runs. Any tap on a box, including an uncheck, shows the submit
     * icon.
     */
    public void addCheckBoxOptions(JSONArray answerArray){
        final LinearLayout checkBoxLayout=new LinearLayout(this);
        checkBoxLayout.setOrientation(LinearLayout.VERTICAL);
        checkBoxLayout.setTag("checkBoxLayout");
        for(int i=0;i<answerArray.length();i++){
            try{
                JSONObject answerObject=answerArray.getJSONObject(i);
                if(answerObject!=null){
                    String optionContent=answerObject.optString("optionText");
                    final String answerLatex=answerObject.optString("latex");
                    CheckBox checkBox=new CheckBox(this);
                    WebView checkBoxWeb=new WebView(this);
                    // Software layer rendering for the option WebView; the radio rows do not set
                    // this.
                    checkBoxWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The margins are raw pixels, not dp.
                    lp.setMargins(30, 20, 30, 0);
                    checkBox.setTextColor(Color.parseColor("#000000"));
                    checkBox.setButtonDrawable(R.drawable.check_box_background);
                    checkBox.setTag(answerObject);
                    final LinearLayout horizontalLayout = new LinearLayout(this);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
                    horizontalLayout.addView(checkBox);
                    checkBox.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateSubmitIcon(true);
                            }
                        }
                    );
                    optionContent = buildWhitePage(optionContent, answerLatex);
                    checkBoxWeb.setVerticalScrollBarEnabled(false);
                    checkBoxWeb.setHorizontalScrollBarEnabled(false);
                    checkBoxWeb.getSettings().setJavaScriptEnabled(true);
                    checkBoxWeb.loadDataWithBaseURL(null, optionContent, "text/html", "charset=utf-8", "about:blank");
                    checkBoxWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    checkBoxWeb.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    checkBoxWeb.setLongClickable(false);
                    checkBoxWeb.setHapticFeedbackEnabled(false);
                    horizontalLayout.addView(checkBoxWeb);
                    checkBoxLayout.addView(horizontalLayout, lp);
                    if (i == answerArray.length() - 1) {
                        checkBoxWeb.setWebViewClient(
                                new WebViewClient() {
                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        dismissProgressDialog();
                                        if (answerLatex.equals("1")) {
                                            //if contains latex
                                            scheduleVisibilityCheck(checkBoxLayout);
                                        } else {
                                            //directly show optionsWebView
                                            scheduleOptionsCheck(checkBoxLayout);
                                        }
                                    }
                                    @Override
                                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                    }
                                }
                        );
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        //hide the checkboxlayout until all options load
        checkBoxLayout.setVisibility(View.GONE);
        questionContainer.addView(checkBoxLayout);
        setSubmitListener();
    }

    /**
     * Builds the single-choice rows. The radios are not in a RadioGroup, so exclusivity comes from
     * checkOnlyRadio, and each radio's id is its index i. Touching the option text also selects
     * its radio. Returning true from the touch listener consumes the event, so the option WebView
     * gets no touch events.
     */
    public void addRadioOptions(JSONArray answersArray){
        final LinearLayout radioLayout=new LinearLayout(this);
        radioLayout.setOrientation(LinearLayout.VERTICAL);
        radioLayout.setTag("radioLayout");
        for(int i=0;i<answersArray.length();i++){
            try{
                JSONObject answerObject=answersArray.getJSONObject(i);
                if(answerObject!=null){
                    String optionContent=answerObject.optString("optionText");
                    final String answerLatex=answerObject.optString("latex");
                    final RadioButton radioButton=new RadioButton(this);
                    WebView optionWeb=new WebView(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(30, 20, 30, 0);
                    radioButton.setTextColor(Color.parseColor("#000000"));
                    radioButton.setButtonDrawable(R.drawable.radio_background);
                    radioButton.setTag(answerObject);
                    radioButton.setId(i);
                    LinearLayout horizontalLayout=new LinearLayout(this);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
                    horizontalLayout.addView(radioButton);
                    optionContent = buildWhitePage(optionContent, answerLatex);
                    optionWeb.setVerticalScrollBarEnabled(false);
                    optionWeb.setHorizontalScrollBarEnabled(false);
                    optionWeb.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    optionWeb.getSettings().setJavaScriptEnabled(true);
                    optionWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    optionWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    optionWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    optionWeb.loadDataWithBaseURL(null, optionContent, "text/html", "charset=utf-8", "about:blank");
                    optionWeb.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    optionWeb.setLongClickable(false);
                    optionWeb.setHapticFeedbackEnabled(false);
                    horizontalLayout.addView(optionWeb);
                    radioLayout.addView(horizontalLayout, lp);
                    radioButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateSubmitIcon(true);
                                checkOnlyRadio(radioLayout, radioButton);
                            }
                        }
                    );
                    optionWeb.setOnTouchListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                updateSubmitIcon(true);
                                checkOnlyRadio(radioLayout, radioButton);
                                return true;
                            }
                        }
                    );
                    if(i == answersArray.length()-1){
                        //last option
                        optionWeb.setWebViewClient(
                                new WebViewClient() {
                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        dismissProgressDialog();
                                        // As with checkboxes, only the last option's "latex" flag
                                        // decides which scheduler is used for the whole group.
                                        if (answerLatex.equals("1")) {
                                            //if contains latex
                                            scheduleVisibilityCheck(radioLayout);
                                        } else {
                                            //directly show optionsWebView
                                            scheduleOptionsCheck(radioLayout);
                                        }
                                    }
                                    @Override
                                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                    }
                                }
                        );
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        //hide the radiolayout until all options load
        radioLayout.setVisibility(View.GONE);
        questionContainer.addView(radioLayout);
        setSubmitListener();
    }



    /**
     * Scans every row and checks only the radio whose id matches the tapped one. Because ids are
     * array indices, they are unique within one question.
     */
    private void checkOnlyRadio(LinearLayout parent, RadioButton radioButton) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view instanceof LinearLayout) {//if the view is linearlayout
                LinearLayout layout = (LinearLayout) view;
                for (int x = 0; x < layout.getChildCount(); x++) {
                    View child = layout.getChildAt(x);
                    if (child instanceof RadioButton) {//if the view is radiobutton
                        RadioButton rb = (RadioButton) child;
                        if (rb.getId() == radioButton.getId()) {
                            rb.setChecked(true);
                        } else {
                            rb.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onError(VolleyError error, String url) {
        // Only failures of the question request are handled. The stored prefetch batch is used
        // once if present; otherwise the error screen appears, where tapping the network row runs
        // loadQuestion again.
        if (url.equalsIgnoreCase(session.getAdaptiveQuestionsAnswersUrl())) {
            if (questionCache.hasPrefetchQuestion(skillCategoryId)) {
                PrefetchQuestion question = questionCache.getPrefetchQuestion(skillCategoryId);
                if (question != null && !question.getQuestionData().isEmpty()) {
                    questionCache.deletePrefetchQuestion(question.getQuestionId());
                    handleQuestionResponse(question.getQuestionData());
                    return;
                }
            }
            setContentVisible(false);
        }
    }

    /**
     * The drawable set here matters: setSubmitListener picks its action by comparing the button's
     * drawable with the correct, next and forward icons. Passing false hides the button unless
     * skipping is allowed, in which case it shows the forward icon.
     */
    private void updateSubmitIcon(boolean show){
        if(show){
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
        }else{
            submitButton.setVisibility(View.GONE);
            if(canSkip){
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setImageDrawable(getResources().getDrawable(R.mipmap.forward));
            }
        }
    }

    /**
     * Plays the blink animation once on the right or wrong label after the badge transition.
     */
    private void blinkView(final TextView result) {
        Animation mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        result.startAnimation(mAnimation);
    }

    private void showCorrectAnswer(){
        // The timer is cancelled before submitResult, so remainingMillis is frozen and the
        // recorded solve time stops at the moment of submission.
        cancelTimer();
        timeUp = false;
        descriptionProgress.setVisibility(View.VISIBLE);
        resultText.setText("Right Answer");
        resultText.setTextColor(getResources().getColor(R.color.green));
        // explanation is overwritten with the built page. That is what descriptionWeb loads; the
        // spinner is hidden when it finishes or fails.
        explanation = buildGreenPage(explanation,latex);
        descriptionWeb.loadDataWithBaseURL(null, explanation, "text/html", "charset=utf-8", "about:blank");
        descriptionWeb.getSettings().setJavaScriptEnabled(true);
        descriptionWeb.setVisibility(View.INVISIBLE);
        descriptionWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        descriptionWeb.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                descriptionProgress.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                descriptionProgress.setVisibility(View.GONE);
            }
        });
        questionContainer.setVisibility(View.GONE);
        answerDescriptionLayout.setVisibility(View.VISIBLE);
        // Records a right answer, which raises the rating and advances a tree to its right child.
        // The animation then ends in showNextButton.
        submitResult(true, false, false);
        animateResultOut();
    }

    private void animateResultOut() {
        // Hides the penalty side, animates the reward badge away, then flips the points badge and
        // blinks the right label. animateLooseOut mirrors this for the penalty side.
        looseLayout.setVisibility(View.INVISIBLE);
        wrongFontText.setVisibility(View.INVISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.transition_effect);
        winLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                winLayout.setVisibility(View.INVISIBLE);
                playRewardAnimation();
                blinkView(rightFontText);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void animateLooseOut() {
        winLayout.setVisibility(View.INVISIBLE);
        rightFontText.setVisibility(View.INVISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.transition_effect_loose);
        looseLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                looseLayout.setVisibility(View.INVISIBLE);
                playRewardAnimation();
                blinkView(wrongFontText);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Switches between the question screen (header and scroll view) and the error layout. Only one
     * of the two groups is visible after any call.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            headerLayout.setVisibility(View.VISIBLE);
            questionScroll.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.GONE);
            questionScroll.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showTimeUp(){
        // Runs from the timer's onFinish. It shows the explanation, adds wrongReward through
        // addReward, and records the answer as timed out (status 3), with empty text for text
        // types. submitResult also applies the question's wrong_reward to the rating. It then
        // animates the penalty badge and shows the correct options.
        resultText.setText("Time Finished");
        timeUp = true;
        descriptionProgress.setVisibility(View.VISIBLE);
        resultText.setTextColor(getResources().getColor(R.color.red));
        explanation = buildGreenPage(explanation, latex);
        descriptionWeb.loadDataWithBaseURL(null, explanation, "text/html", "charset=utf-8", "about:blank");
        descriptionWeb.getSettings().setJavaScriptEnabled(true);
        descriptionWeb.setVisibility(View.INVISIBLE);
        descriptionWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        descriptionWeb.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                descriptionProgress.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                descriptionProgress.setVisibility(View.GONE);
            }
        });
        questionCache.addReward(skillCategoryId, wrongReward);
        questionContainer.setVisibility(View.GONE);
        answerDescriptionLayout.setVisibility(View.VISIBLE);
        // Shows the submit icon, which the reward flip later replaces with the next icon.
        updateSubmitIcon(true);
        if(answerType.equalsIgnoreCase("text") || answerType.equalsIgnoreCase("textarea")){
            submitTextAnswer(true, false, CommonUtils.EMPTY);
        }
        else{
            submitResult(false,true,false);
        }
        animateLooseOut();
        showCorrectOptionText();
    }

    /**
     * Runs after the server confirms an upload. It removes from the cache every record whose
     * question_id appears in the posted batch, keeping records added while the request was in
     * flight. Example: cached ids {3,5,8} and posted ids {3,5} leave only 8. Cached records that
     * share an id with a posted one are removed as well.
     */
    private void removeAnsweredFromCache(String answeredQuestions) {
        Set<Integer> answeredQuestionIds = new HashSet<>();
        Set<Integer> cachedQuestionIds = new HashSet<>();
        String storedAnswers = questionCache.getSolvedAnswerData(skillCategoryId);
        if (!TextUtils.isEmpty(answeredQuestions)) {
            try {
                JSONArray answeredQuestionArray = new JSONArray(answeredQuestions);
                for (int i = 0; i < answeredQuestionArray.length(); i++) {
                    answeredQuestionIds.add(answeredQuestionArray.optJSONObject(i).optInt("question_id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(storedAnswers)) {
            try {
                JSONArray storedAnswerArray = new JSONArray(storedAnswers);
                for (int i = 0; i < storedAnswerArray.length(); i++) {
                    cachedQuestionIds.add(storedAnswerArray.optJSONObject(i).optInt("question_id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cachedQuestionIds.removeAll(answeredQuestionIds);
        JSONArray keptAnswers = new JSONArray();
        if (!TextUtils.isEmpty(storedAnswers)) {
            try {
                JSONArray storedAnswerArray = new JSONArray(storedAnswers);
                for (int i = 0; i < storedAnswerArray.length(); i++) {
                    JSONObject question = storedAnswerArray.optJSONObject(i);
                    if (cachedQuestionIds.contains(question.optInt("question_id"))) {
                        keptAnswers.put(question);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty or unparsable cache is saved back as "[]".
        questionCache.updateSolvedAnswerData(skillCategoryId, keptAnswers.toString());
    }

    private void advanceToNext() {
        // Forcing false makes a tree continue down its left child when a question is passed over
        // without an answer.
        isRightAnswer = false;
        moveToNextNode();
        loadQuestion();
    }

    /**
     * Unwraps each item's "question" object. For example, [{"question":{...}}, ...] becomes
     * [{...}, ...]. Returns null when the string does not parse as an array.
     */
    private JSONArray extractQuestions(String questionsData) {
        try {
            JSONArray newQuestions;
            JSONArray questionsArray = new JSONArray(questionsData);
            newQuestions = new JSONArray();
            for (int i = 0; i < questionsArray.length(); i++) {
                JSONObject jsonObj = questionsArray.optJSONObject(i);
                newQuestions.put(jsonObj.optJSONObject("question"));
            }
            return newQuestions;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Caches the remaining question nodes
     * */
    private void moveToNextNode() {
        // Tree: the chosen child node becomes the whole tree slot, so its own children become the
        // next branches. A missing child is saved as "{}", which makes loadTreeQuestion fall back
        // to the server.
        if (dataStructure == 1) {
            String questionTree = questionCache.getQuestionData(skillCategoryId, 1);
            try {
                JSONObject treeData = new JSONObject(questionTree);
                if(isRightAnswer) {
                    JSONObject rightNodeObj = treeData.optJSONObject("right_child_node");
                    if (CommonUtils.isJsonEmpty(rightNodeObj)) {
                        rightNodeObj = new JSONObject();
                    }
                    questionCache.saveQuestionData(
                        skillCategoryId,
                        rightNodeObj.toString(),
                        CommonUtils.EMPTY,
                        0.0,
                        dataStructure
                    );
                } else {
                    JSONObject leftNodeObj = treeData.optJSONObject("left_child_node");
                    if (CommonUtils.isJsonEmpty(leftNodeObj)) {
                        leftNodeObj = new JSONObject();
                    }
                    questionCache.saveQuestionData(
                        skillCategoryId,
                        leftNodeObj.toString(),
                        CommonUtils.EMPTY,
                        0.0,
                        dataStructure
                    );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (dataStructure == 0) {
            String questionArray = questionCache.getQuestionData(skillCategoryId, 0);
            try {
                JSONArray questionArrayData = new JSONArray(questionArray);
                JSONArray remainingArray = new JSONArray();
                // Array: copies everything after the first element. Example: [a,b,c] becomes
                // [b,c], and a length of 0 or 1 saves "[]".
                int arrayCounter = 1;
                if(questionArrayData.length() != 0 && questionArrayData.length() != 1) {
                    do {
                        remainingArray.put(questionArrayData.optJSONObject(arrayCounter));
                        arrayCounter++;
                    } while (arrayCounter < questionArrayData.length());
                }
                questionCache.saveQuestionData(
                    skillCategoryId,
                    CommonUtils.EMPTY,
                    remainingArray.toString(),
                    0.0,
                    dataStructure
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The time-taken entry is cleared once the question has been moved past.
        questionCache.resetTimeTaken(skillCategoryId);
    }

    private void handleQuestionResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                JSONObject jsonObjectData;
                // A "data_structure" of "tree" maps to 1; any other value maps to 0 (array). Tree
                // data is saved as one object and array data as unwrapped questions, then the
                // matching loader shows the first question.
                int dataStructure = jsonObject.optString("data_structure").equalsIgnoreCase("tree") ? 1 : 0;
                if (dataStructure == 1) {
                    jsonObjectData = jsonObject.optJSONObject("data");
                    questionCache.saveQuestionData(
                        skillCategoryId, jsonObjectData.toString(), CommonUtils.EMPTY, 2000.0, dataStructure
                    );
                } else if (dataStructure == 0) {
                    JSONArray questions = extractQuestions(jsonObject.optJSONArray("data").toString());
                    if (CommonUtils.isArrayEmpty(questions)) {
                        questions = new JSONArray();
                    }
                    questionCache.saveQuestionData(
                        skillCategoryId, CommonUtils.EMPTY, questions.toString(), 2000.0, dataStructure
                    );
                }
                loadByDataStructure(dataStructure);
            } else {
                // On a non-success status the stored prefetch batch is tried once. It is deleted
                // before the recursive call, so the recursion cannot repeat on the same entry.
                // Otherwise the server's "message" is shown through showErrorAndFinish.
                String message;
                if (questionCache.hasPrefetchQuestion(skillCategoryId)) {
                    PrefetchQuestion question = questionCache.getPrefetchQuestion(skillCategoryId);
                    if (question != null && !question.getQuestionData().isEmpty()) {
                        questionCache.deletePrefetchQuestion(question.getQuestionId());
                        handleQuestionResponse(question.getQuestionData());
                        return;
                    }
                    message = jsonObject.optString("message");
                } else {
                    message = jsonObject.optString("message");
                }
                showErrorAndFinish(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the answer records as one JSON array string, with the same string as the third
     * argument. onResponseReceived hands its postData to removeAnsweredFromCache after a success
     * reply.
     */
    private void sendAnswers(String answers) {
        String answerUrl = session.getSendAdaptiveAnswersUrl();
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppPreferences.getUid(this));
        params.put("passkey", AppPreferences.getRegistrationSession(this));
        params.put("answers", answers);
        postRequest(answerUrl, params, answers);
    }

    /**
     * Skips the upload when the cache is empty, unparsable or holds an empty array.
     */
    private void sendCachedAnswers() {
        String answeredQuestions = questionCache.getSolvedAnswerData(skillCategoryId);
        JSONArray jsonArray;
        if (!TextUtils.isEmpty(answeredQuestions)) {
            try {
                jsonArray = new JSONArray(answeredQuestions);
                if (!CommonUtils.isArrayEmpty(jsonArray)) {
                    sendAnswers(jsonArray.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadByDataStructure(int dataStructure) {
        // Only 1 selects the tree; every other value, including unexpected ones, uses the array.
        if (dataStructure == 1) { //tree
            loadTreeQuestion();
        } else { //array
            loadArrayQuestion();
        }
    }

    private void saveTimeSpent() {
        // Adds the seconds since the timer started; nothing is added after a time-up or if no
        // timer ever ran. Example: destroyed 25 seconds after startTimer gives 25. startTimer
        // later subtracts getTimeTakenForLastQuestion from the timeout.
        int timeSpent = (int)((System.currentTimeMillis() - startTime)/1000);
        if (timeUp || startTime == 0) {
            timeSpent = 0;
        }
        questionCache.addTimeTaken(skillCategoryId, timeSpent);
    }

    @Override
    public void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (needsReload) {
            openFragmentForContext(R.id.main_frame, AppUtils.normalQaType, null);
        }
        needsReload = false;
    }

    /**
     * One listener serves three roles, chosen by comparing the button's drawable constant state
     * with each icon. Submit requires at least minSolveSeconds of elapsed time. Example: 60000
     * total and 59000 remaining give 1 second, which is less than 2, so the dialog is shown. Next
     * loads a question; forward records a skip and loads the next question.
     */
    public void setSubmitListener() {
        submitButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int elapsedSeconds = (int) (totalMillis - remainingMillis) / 1000;
                    int enoughTimeSpent;
                    if (submitButton.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.correct).getConstantState())) {
                        enoughTimeSpent = elapsedSeconds >= minSolveSeconds ? 1 : 0;
                        if (enoughTimeSpent == 1) {
                            // Disabling the button and stopping the timer before evaluating the
                            // answer prevents a second submit or a time-up from recording the same
                            // question again.
                            setSubmitEnabled(false);
                            cancelTimer();
                            submitSelectedAnswer();
                        } else {
                            showBlindGuessingDialog();
                        }
                    } else if (submitButton.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.next).getConstantState())) {
                        // canSkip is cleared before updateSubmitIcon(false), so the button is
                        // hidden instead of showing the forward icon again.
                        canSkip = false;
                        updateSubmitIcon(false);
                        loadQuestion();
                    } else if (submitButton.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.forward).getConstantState())) {
                        cancelTimer();
                        canSkip = false;
                        updateSubmitIcon(false);
                        // For text types a skip records empty text and calls showNextButton; the
                        // other types record status 2 through submitResult. Both paths then load
                        // the next question.
                        if (answerType.equalsIgnoreCase("text") || answerType.equalsIgnoreCase("textarea")) {
                            submitTextAnswer(false, true, CommonUtils.EMPTY);
                            showNextButton();
                        } else {
                            submitResult(false, false, true);
                        }
                        loadQuestion();
                    }
                }
            }
        );
    }

    /**
     * Finds the first tagged option layout and evaluates it. Checkboxes are right only if every
     * box's checked state matches its "isAnswer" flag. Example: answers A and C with only A
     * checked fails on C. The first pass builds selectedAnswerId; the second stops at the first
     * mismatch.
     */
    public void submitSelectedAnswer() {
        selectedAnswerId = CommonUtils.EMPTY;
        for(int i=0; i <questionContainer.getChildCount(); i++){
            View view = questionContainer.getChildAt(i);
            if(view instanceof LinearLayout){
                if(view.getTag().toString().equalsIgnoreCase("checkBoxLayout")){
                    LinearLayout linearLayout = (LinearLayout) view;
                    for(int j=0; j < linearLayout.getChildCount(); j++){
                        View nestedView = linearLayout.getChildAt(j);
                        if(nestedView instanceof LinearLayout){
                            LinearLayout nestedLayout = (LinearLayout) nestedView;
                            for(int k=0; k< nestedLayout.getChildCount(); k++){
                                View check = nestedLayout.getChildAt(k);
                                if(check instanceof CheckBox){
                                    CheckBox checkBox = (CheckBox) check;
                                    JSONObject checkBoxObject = null;
                                    // The tag is the option's JSONObject; its string form is
                                    // parsed back into an object to read "id".
                                    String checkBoxTag = checkBox.getTag().toString();
                                    try {
                                        checkBoxObject = new JSONObject(checkBoxTag);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (checkBoxObject != null) {
                                        String answerId = checkBoxObject.optString("id");
                                        if(checkBox.isChecked()){
                                            if(!TextUtils.isEmpty(selectedAnswerId)){
                                                selectedAnswerId += CommonUtils.COMMA + answerId;
                                            }
                                            else{
                                                selectedAnswerId = answerId;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    boolean answerValue = false;
                    boolean mismatchFound = false;
                    for(int j=0; j < linearLayout.getChildCount(); j++){
                        View nestedView = linearLayout.getChildAt(j);
                        // Once a mismatch is found, the outer loop skips every remaining row; the
                        // break only leaves the inner loop.
                        if(nestedView instanceof LinearLayout && !mismatchFound){
                            LinearLayout nestedLayout = (LinearLayout) nestedView;
                            for(int k=0; k< nestedLayout.getChildCount(); k++){
                                View check = nestedLayout.getChildAt(k);
                                if(check instanceof CheckBox){
                                    CheckBox checkBox = (CheckBox) check;
                                    JSONObject checkBoxObject = null;
                                    String checkBoxTag = checkBox.getTag().toString();
                                    try {
                                        checkBoxObject = new JSONObject(checkBoxTag);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    boolean isAnswer = checkBoxObject.optBoolean("isAnswer");
                                    if(checkBox.isChecked() && isAnswer || !checkBox.isChecked() && !isAnswer){
                                        answerValue = true;
                                    }
                                    else{
                                        answerValue = false;
                                        mismatchFound = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    //submit result or not
                    if(showAnswer.equals("1")){
                        if(answerValue)//correct
                            showCorrectAnswer();
                        else//wrong
                            showWrongAnswer();
                    }
                    else{
                        submitResult(answerValue, false, false);
                        loadQuestion();
                    }
                    break;
                }
                else if(view.getTag().toString().equalsIgnoreCase("radioLayout")){
                    LinearLayout linearLayout=(LinearLayout)view;
                    for(int j=0; j < linearLayout.getChildCount(); j++){
                        View nestedView = linearLayout.getChildAt(j);
                        if(nestedView instanceof LinearLayout){
                            LinearLayout nestedLayout = (LinearLayout) nestedView;
                            for(int k=0; k< nestedLayout.getChildCount(); k++) {
                                View option = nestedLayout.getChildAt(k);
                                if(option instanceof RadioButton){
                                    RadioButton radioButton = (RadioButton) option;
                                    // Uses the first checked radio; at most one is checked because
                                    // of checkOnlyRadio.
                                    if(radioButton.isChecked()){
                                        String rbTag = radioButton.getTag().toString();
                                        JSONObject radioOptions = null;
                                        try {
                                            radioOptions = new JSONObject(rbTag);//create jsonobject for each radio view assigned with a tag
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        boolean answerValue = radioOptions.optBoolean("isAnswer");
                                        selectedAnswerId = radioOptions.optString("id");
                                        if(showAnswer.equals("1")){
                                            if(answerValue)//correct
                                                showCorrectAnswer();
                                            else//wrong
                                                showWrongAnswer();
                                        }
                                        else{
                                            submitResult(answerValue, false, false);
                                            loadQuestion();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                else if(view.getTag().toString().equalsIgnoreCase("TextLayout")){
                    LinearLayout linearLayout=(LinearLayout)view;
                    for(int j=0; j < linearLayout.getChildCount(); j++){
                        View nestedView = linearLayout.getChildAt(j);
                        if(nestedView instanceof EditText){
                            EditText editText = (EditText) nestedView;
                            String userText = editText.getText().toString();
                            submitTextAnswer(false, false, userText);
                            loadQuestion();
                            break;
                        }
                    }
                    break;
                }
            }
        }//end of main for loop
    }

    /**
     * Builds one EditText inside a layout tagged "TextLayout". The multi-line variant is at least
     * a quarter of the screen height, for example 500 px on a 2000 px screen, with text starting
     * at the top. Because there are no WebViews to wait for, the layout is scheduled right away.
     */
    public void addTextInput(int inputType) {
        final LinearLayout textLayout = new LinearLayout(this);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setTag("TextLayout");
        final EditText editText = new EditText(this);
        editText.setInputType(inputType);
        editText.setBackgroundResource(R.drawable.border_of_edittext);
        editText.setHint("Type Here");
        editText.setPadding(dpToPx(10), dpToPx(10), 0, 0);
        editText.setMinHeight(dpToPx(60));
        if ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenHeight = displayMetrics.heightPixels;
            editText.setMinHeight(screenHeight / 4);
            editText.setSingleLine(false);
            editText.setGravity(Gravity.TOP);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text hides the submit icon again, or shows skip when allowed, so an
                // empty answer cannot be submitted through the correct icon.
                if (editText.getText().length() == 0) {
                    updateSubmitIcon(false);
                } else {
                    updateSubmitIcon(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        textLayout.addView(editText);
        questionContainer.addView(textLayout);
        scheduleOptionsCheck(textLayout);
        setSubmitListener();
    }

    private void showWrongAnswer(){
        // Same as the right-answer screen but records a wrong answer (status 0). A tree therefore
        // advances to its left child, and the correct options are shown below the explanation.
        cancelTimer();
        timeUp = false;
        descriptionProgress.setVisibility(View.VISIBLE);
        resultText.setText("Wrong Answer");
        resultText.setTextColor(getResources().getColor(R.color.red));
        explanation = buildGreenPage(explanation,latex);
        descriptionWeb.loadDataWithBaseURL(null, explanation, "text/html", "charset=utf-8", "about:blank");
        descriptionWeb.getSettings().setJavaScriptEnabled(true);
        descriptionWeb.setVisibility(View.INVISIBLE);
        descriptionWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        descriptionWeb.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                descriptionProgress.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                descriptionProgress.setVisibility(View.GONE);
            }
        });
        questionContainer.setVisibility(View.GONE);
        answerDescriptionLayout.setVisibility(View.VISIBLE);
        submitResult(false,false,false);
        animateLooseOut();
        showCorrectOptionText();
    }

    @Override
    public void updatePermissionState(boolean granted, int requestCode) {
        if(requestCode == 5 && granted){
            needsReload = true;
        }
    }

    /**
     * Activity result callback
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful typeThird result with data goes on to request the camera and storage
        // permissions; every other result is passed to the superclass.
        if(requestCode == AppUtils.typeThird && resultCode == RESULT_OK && data != null) {
            requestCameraAndStoragePermission();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResponseReceived(
        String response,
        String url,
        String postData
    ){
        // Routes by URL. An empty question reply is treated as no more questions. For the answer
        // upload, only a "success" status prunes the cache, using postData as the posted batch.
        if (url.equalsIgnoreCase(session.getAdaptiveQuestionsAnswersUrl())) {
            if(!TextUtils.isEmpty(response)){
                handleQuestionResponse(response);
            } else{
                showErrorAndFinish(getResources().getString(R.string.no_more_questions));
            }
        } else if (url.equalsIgnoreCase(session.getSendAdaptiveAnswersUrl())) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                    removeAnsweredFromCache(postData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the elapsed time is saved, so no tick or time-up runs
        // against a screen that is being destroyed.
        cancelTimer();
        saveTimeSpent();
        fetchingQuestion = false;
        super.onDestroy();
    }

    @Override
    public void onDataLoaded(String response, String url){
        // Stores the raw skill-score reply per category; displayQuestion opens the report card
        // once this value is non-empty.
        if (url.equals(session.getFreeTestSkillScoreUrl())) {
            AppPreferences.setSkillScoreDetail(AdaptiveQuestionAnswers.this, String.valueOf(skillCategoryId), response);
        }
    }

    public void startTimer(){
        // Computes the countdown length from the timeout seconds minus time already recorded for
        // this category, then converts it to milliseconds. Example: "90" with 30 already taken
        // gives 60000 ms. If parsing fails, totalMillis keeps its previous value before the
        // subtraction.
        startTime = System.currentTimeMillis();
        try{
            totalMillis = Integer.parseInt(timeout);
        }catch (Exception e){
            e.printStackTrace();
        }
        totalMillis = totalMillis - questionCache.getTimeTakenForLastQuestion(skillCategoryId);
        totalMillis = totalMillis * 1000;
        countDownTimer=new CountDownTimer(totalMillis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                String duration = timeFormatter.formatElapsed(millisUntilFinished);
                durationText.setText(duration);
                remainingMillis = millisUntilFinished;
                if(blinkEnabled) {
                    submitButton.setPressed(blinkState);
                    blinkState = !blinkState;
                }
            }
            @Override
            public void onFinish() {
                durationText.setText("0:0");
                showTimeUp();
            }
        }.start();
    }

    public void showLoadingDialog() {
        // Creates a new dialog only when none is showing, so repeated calls do not stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.please_wait));
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a notification action or a deep link, the home screen is
        // started with the notification screen requested; in every case this activity then
        // finishes.
        if(getIntent().hasExtra("intent_action_to_open_screen") || getIntent().hasExtra("intent_for_deep")){
            Intent homeIntent=new Intent(this,HomeActivity.class);
            homeIntent.putExtra("intent_screen_name_to_open_from_main", "notification_screen");
            homeIntent.putExtra("intent_action_to_open_screen", Boolean.TRUE);
            startActivity(homeIntent);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // The network-error row retries loading, the report link reports the current question, and
        // the paragraph link opens the current paragraph.
        switch (view.getId()) {
            case R.id.llNetworkIssueText:
                loadQuestion();
                break;
            case R.id.mTxtReportError:
                showReportDialog(questionId);
                break;
            case R.id.txtParagraph:
                openParagraphScreen(paragraphId);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questions_answers);
        readSkillCategoryId();
        findViews();
        bindClickListeners();
        initQuestionCache();
        timeFormatter = new AppHelper();
        showPoints();
        loadQuestion();
        //hide submit button initially
        updateSubmitIcon(false);
        setContentVisible(true);
        startSession();
        int buttonAnimationCounter = AppPreferences.getSavedInt(AdaptiveQuestionAnswers.this, PrefKeys.buttonAnimationShownCount);
        if (buttonAnimationCounter < 4) {
            AppPreferences.saveInt(AdaptiveQuestionAnswers.this, PrefKeys.buttonAnimationShownCount, buttonAnimationCounter + 1);
            blinkEnabled = true;
        }
    }
}
