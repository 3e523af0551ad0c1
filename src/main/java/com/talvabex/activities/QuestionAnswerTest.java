/*
 * Runs one test as an activity. It reads the test's settings from the launching intent and keeps
 * the test's question data and answer records in the local table adb. Questions are shown one at a
 * time, with their answer controls built in code, and each answer is timed with a countdown. After
 * an answer it saves the outcome and moves the stored question data forward: a tree goes to its
 * right or left child, and a list drops its first entry. When the stored data runs out it fetches
 * more from the server. Non-skill tests send stored answers on every third question shown and open
 * the campaign screen at the end. Skill tests send all answers at the end and open the result
 * screen.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import at.markushi.ui.CircleButton;

import com.talvabex.R;
import com.talvabex.base.ReportingActivity;
import com.talvabex.config.AppConstants;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.database.QuestionApplyDatabase;
import com.talvabex.database.QuestionDatabase;
import com.talvabex.database.test.AssessmentTestTable;
import com.talvabex.database.test.CampaignTestMappingTable;
import com.talvabex.database.test.TestCategoryTable;
import com.talvabex.error.AppError;
import com.talvabex.fragments.MySkillInfoFragment;
import com.talvabex.services.ServiceClassSendDataInBackgroundForStats;
import com.talvabex.util.AppHelper;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAnswerTest extends ReportingActivity implements View.OnClickListener{
	/**
	 * Shows the current question as HTML. It stays hidden until revealLayout runs.
	 */
	private WebView txtQuestion;
	private CircleButton btnSubmit;
	/**
	 * llAll holds the single answer layout built for the current question, and evaluateAnswer
	 * finds it again by its tag. llNetworkIssueText is the error panel's tap area, which reruns
	 * showNextQuestion.
	 */
	private LinearLayout llAll, llNetworkIssueText;
	/**
	 * mTimeout is the question's raw "timeout" text, which startCountdownTimer parses as seconds.
	 * selectedAnswer holds the chosen option ids, or "0" when the question timed out or was
	 * skipped.
	 */
	private String mLatex = CommonUtils.ZERO, mTimeout = CommonUtils.EMPTY, selectedAnswer = CommonUtils.EMPTY;
	private TextView networkIssueText, durationTextView, paragraphTextView, mTxtReportError, mTimerWatch;
	private ProgressBar progressBar;
	private CountDownTimer countDownTimer;
	private RelativeLayout rlErrorCase, rlHeader, rlAnim;
	private LinearLayout questionsLeftLayout;
	private TextView questionNumber, pointsText, pointsDollarText;
	private ScrollView scrQuestionAnswers;

	/**
	 * Outcome of the last answer handled by submitAnswer, the only method that sets it.
	 * updateTreeOrNodeState reads it to pick the next tree branch.
	 */
	private boolean isRightAnswer = false;
	private AppHelper appHelper;
	private int skillId;
	private int campaignId = 0;
	// remaining time of the running countdown in milliseconds
	private long countDownTime = 0;
	// time limit of the current question: seconds until parsed, then milliseconds
	private int timeLimit = 2;
	// answers given in fewer seconds than this count as blind guesses
	private int defaultTimeOut = 2;

	private int testId = 0;
	/**
	 * Set when the countdown starts. Zero means no countdown ran, and saveTimeTaken then records
	 * zero seconds.
	 */
	private long startTime = 0;
	/**
	 * Counts questions shown since the last upload of answers. showQuestion resets it to zero
	 * after uploading on the third question.
	 */
	private int qcounter = 0;

	private String answerType;
	private JSONObject questionObject;
	private int questionId;
	/**
	 * True once the countdown has run out for the current question. resetQuestionView clears it,
	 * and saveTimeTaken then records zero.
	 */
	private boolean timeOutCase = false;
	/**
	 * Set when a permission is granted and used up in onPostResume, so the fragment opens only
	 * after the activity has resumed.
	 */
	private boolean needToRedirect = false;
	private QuestionApplyDatabase adb;
	private QuestionDatabase ddb;
	private TestCategoryTable tdb;
	private CampaignTestMappingTable ctdb;
	private AssessmentTestTable assessmentTestTable;
	private int totalQuestionCount;
	private int noOfQuestionsSolved;
	/**
	 * 1 means the test is served in fixed batches as a list; 0 means questions come per category
	 * from the category table.
	 */
	private int isQuestionFixed;

	/**
	 * Must run after initHelpers, since it reads adb. It throws AppError when either count extra
	 * is missing; -400 is the marker for a missing value.
	 */
	private void startSolvingTest() {
		testId = getIntent().getIntExtra("intent_test_id", 0);
		campaignId = getIntent().getIntExtra("intent_campaign_id", 0);
		// Without the category extra, testCategory stays null and isSkillTest stays false, and
		// that null is stored with the test record.
		if(getIntent().hasExtra("intent_test_category")){
			testCategory = getIntent().getStringExtra("intent_test_category");
			if(testCategory.equalsIgnoreCase(AppConstants.SKILL_TEST)) {
				isSkillTest = true;
				skillId = getIntent().getIntExtra("intent_skill_id", 0);
			}
		}

		//*************************** set no of questions in a test (totalQuestionCount)
		// -400 marks a missing extra
		totalQuestionCount = getIntent().getIntExtra("intent_total_questions", -400);
		if(totalQuestionCount == -400){
			throw new AppError( "Please send total no of questions in this test in IntentHelper.INTENT_TOTAL_QUESTIONS key");
		}

		//*************************** set no of questions solved in a test (noOfQuestionsSolved)
		noOfQuestionsSolved = getIntent().getIntExtra("intent_total_solved_questions", -400);
		if(noOfQuestionsSolved == -400){
			throw new AppError( "Please send no of questions solved in this test in IntentHelper.INTENT_TOTAL_SOLVED_QUESTIONS key");
		}
		// Keeps the larger of the intent's count and the stored count, so progress never goes
		// back. For example, intent 3 and stored 5 gives 5.
		int noOfQSolvedFromDB = adb.getTotalSolvedQuestions(testId);
		if(noOfQSolvedFromDB > noOfQuestionsSolved){
			noOfQuestionsSolved = noOfQSolvedFromDB;
		}

		isQuestionFixed = getIntent().getIntExtra("intent_is_question_fixed", 0);

		initTestRecord();
	}

	// shows a stored question if one is left, otherwise fetches new ones or finishes the test
	private void showNextQuestion() {
		// Skill tests end here. The result screen opens later, when handleResult gets the server's
		// reply to the answers sent by syncSkillTestAnswers.
		int solvedCount = adb.getTotalSolvedQuestions(testId);
		if (isSkillTest && totalQuestionCount == solvedCount) {
			adb.updateTestState(testId, QuestionApplyDatabase.completeState);
			ctdb.markMappingDone(campaignId, testId, "ASSESSMENT_TEST");
			syncSkillTestAnswers();
			return;
		}
		// Non-skill tests end here. openCampaignScreen stores the complete state again and closes
		// this screen.
		if (totalQuestionCount == solvedCount) {
			startService(new Intent(this, ServiceClassSendDataInBackgroundForStats.class));
			openCampaignScreen();
			return;
		}
		String questionData = adb.getTestQuestionData(testId);
		// Fixed tests keep showing from the stored list while its text is non-empty. A stored "[]"
		// still passes this check, and showQuestionFromArray then fetches.
		if (isQuestionFixed == 1) {
			if (!TextUtils.isEmpty(questionData)) {
				loadTestQuestions(0);
				return;
			}
		} else {
			int catId = tdb.getNextCategoryId(testId);
			// Category tests need both a next category and stored data. If the type lookup fails,
			// the method returns without showing anything or fetching.
			if (catId != AppUtils.nullErrorCode && !TextUtils.isEmpty(questionData)) {
				int type = tdb.getTestType(testId, catId);
				if (type == AppUtils.nullErrorCode) {
					return;
				}
				questionType = type;
				loadTestQuestions(type);
				return;
			}
		}
		fetchNextQuestion();
	}

	/**
	 * Reads the stored question data again. Type 1 treats it as a tree whose root holds the
	 * question, and any other type treats it as a list whose first entry is shown.
	 */
	private void loadTestQuestions(int type) {
		String jsonString = adb.getTestQuestionData(testId);
		if(type == 1){
			showQuestionFromObject(jsonString);
		}else{
			showQuestionFromArray(jsonString);
		}
	}

	private void showQuestionFromObject(String jsonString) {
		try {
			// The tree root keeps its question under "question". When CommonUtils.isJsonEmpty
			// reports no question there, as after the last branch was used up, a new batch is
			// fetched.
			JSONObject jsonObject = new JSONObject(jsonString).optJSONObject("question");
			if(CommonUtils.isJsonEmpty(jsonObject)){
				fetchNextQuestion();
				return;
			}
			showQuestion(jsonObject);
		} catch (JSONException e) {
			// the stored data may be an empty array instead of a tree
			try {
				// Only an empty array leads to a fetch. Any other unreadable data leaves the
				// screen as resetQuestionView left it.
				if(CommonUtils.isArrayEmpty(new JSONArray(jsonString))){
					fetchNextQuestion();
				}
			} catch (JSONException ignored) {
			}
		}
	}

	/**
	 * Shows the head of the stored list, and updateTreeOrNodeState later drops that head. If
	 * parsing fails, jsonObject stays null and the empty check decides what happens next.
	 */
	private void showQuestionFromArray(String jsonString) {
		JSONObject jsonObject = null;
		try {
			JSONArray arr = new JSONArray(jsonString);
			if(arr.length()>0){
				jsonObject = arr.optJSONObject(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(CommonUtils.isJsonEmpty(jsonObject)){
			fetchNextQuestion();
		}else{
			showQuestion(jsonObject);
		}
	}

	private String testCategory;

	// 1: adaptive questions stored as a tree, 0: questions stored as a plain list
	private int questionType;
	/**
	 * Chooses how the next batch is stored and builds the fetch request. questionType comes from
	 * the category table, or 1 when no category or type is found, and fixed tests force it to 0.
	 * The response comes back in onResponseReceived, which matches it by its URL tag.
	 */
	private void fetchNextQuestion() {
		int catId = tdb.getNextCategoryId(testId);
		if(catId!= AppUtils.nullErrorCode){
			int type = tdb.getTestType(testId, catId);
			if(type!=AppUtils.nullErrorCode){
				questionType = type;
			}else{
				questionType = 1;
			}
		}else {
			questionType = 1;
		}
		String url = session.getAdaptiveQuestionsAnswersUrl();
		Map<String, String> params = new HashMap<>();
		params.put("test_type", "custom_test");
		params.put("user_id", AppPreferences.getUid(this));

		// Fixed tests page through the batch using the test's total solved count as the offset,
		// with fixed values for rating, category and size.
		if(isQuestionFixed != 0){
			params.put("batchOffset", String.valueOf(adb.getTotalSolvedQuestions(testId)));
			params.put("user_rating", String.valueOf(2000));
			params.put("cat", String.valueOf(0));
			params.put("batchSize", String.valueOf(15));
			questionType = 0;
		}else {
			// For a category with 10 questions and 4 solved, the request gets batchOffset 4 and
			// batchSize 6.
			params.put("question_ids", getAnsweredQuestionIds());
			params.put("user_rating", String.valueOf((int) tdb.getUserRating(catId)));
			params.put("cat", String.valueOf(catId));
			int solvedCount = tdb.getSolvedQuestions(testId, catId);
			params.put("batchOffset", String.valueOf(solvedCount));
			int total = tdb.getTotalQuestions(testId, catId);
			params.put("batchSize", String.valueOf(total - solvedCount));
		}
		String depth = "1";
		if (questionType == 1) {
			params.put("questionsType", "adaptive");
			int diff = tdb.getTotalQuestions(testId, catId) - tdb.getSolvedQuestions(testId, catId);
			// depth is capped at 3. For differences of 0 to 2 the modulo returns the difference
			// itself, so a difference of 2 gives "2".
			depth = String.valueOf(diff>=3?3:diff%3);
		} else {
			params.put("questionsType", "non_adaptive");
		}
		params.put("depth", depth);
		params.put("test_id", String.valueOf(testId));
		params.put("campaign_id", String.valueOf(campaignId));
		postRequest(url, params, String.valueOf(questionType));
	}

	@Override
	public void onClick(View v) {
		// Tapping the error panel reruns the whole flow. This retries a failed fetch or, at the
		// end of a skill test, sends the answers again.
		switch (v.getId()) {
			case R.id.llNetworkIssueText:
				showNextQuestion();
				break;
			case R.id.mTxtReportError:
				showReportDialog(questionId);
				break;

			case R.id.txtParagraph:
				openParagraphScreen(paragraphId);
				break;
		}
	}

	/**
	 * Called from revealLayout once the answers are on screen. Skill tests hide the timer and run
	 * no countdown, and the time taken is forced to zero elsewhere.
	 */
	public void startCountdownTimer() {
		if (isSkillTest) {
			durationTextView.setVisibility(View.INVISIBLE);
			mTimerWatch.setVisibility(View.INVISIBLE);
		} else {
			startTime = System.currentTimeMillis();
			// When mTimeout is not a number and an earlier timer exists, timeLimit still holds the
			// last question's milliseconds, so it is turned back into seconds. With no earlier
			// timer, the default of 2 seconds stays.
			try{
				timeLimit = Integer.parseInt(mTimeout);
			}catch (Exception e){
				//mTimeout not integer
				if (countDownTimer != null) {
					timeLimit = timeLimit / 1000;
				}
			}
			// Subtracts the seconds already spent on this question before the screen was last
			// destroyed, then converts to milliseconds. For example, timeout "60" with 15 seconds
			// stored gives 45000 ms.
			int lastTimeTaken = adb.getTimeTakeForLastQuestion(testId);
			timeLimit = (timeLimit - lastTimeTaken) * 1000;
			countDownTimer = new CountDownTimer(timeLimit, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					String timeString = appHelper.formatElapsed(millisUntilFinished);
					durationTextView.setText(String.valueOf(timeString));
					// Kept so that the answer methods can compute the elapsed time as timeLimit
					// minus what remains.
					countDownTime = millisUntilFinished;
				}

				@Override
				public void onFinish() {
					durationTextView.setText("0:0");
					handleTimeout();
				}

			}.start();
		}

	}

	/**
	 * Stores the whole seconds spent, so that reopening the test shortens this question's
	 * countdown. For example, 12.7 seconds is stored as 12. updateTreeOrNodeState resets the value
	 * when the question is left.
	 */
	private void saveTimeTaken() {
		int timeTaken = (int) ((System.currentTimeMillis() - startTime) / 1000);
		if(timeOutCase || startTime == 0){
			timeTaken = 0;
		}
		adb.addTimeTaken(testId, timeTaken);
	}

	@Override
	public void onError(VolleyError apiRequest, String tag) {
		// The tag is the request URL. A failed fetch shows the error panel, and a failed final
		// skill-test upload shows Retry. A failed regular upload shows nothing, and those answers
		// stay stored for the next upload.
		if (tag.equalsIgnoreCase(session.getAdaptiveQuestionsAnswersUrl())) {
			showErrorOrContent(false);
		} else if (tag.equalsIgnoreCase(session.getSetAllBundledAnswerUrl())) {
			showRetry();
		}

	}

	private void showQuestion(JSONObject jsonObject) {
		// The header shows solved out of total before this question is answered, for example "4 /
		// 10".
		qcounter++;
		int noOfQSolvedFromDB = adb.getTotalSolvedQuestions(testId);
		questionNumber.setText(noOfQSolvedFromDB + " / " + totalQuestionCount);
		// Every third shown question in a non-skill test uploads all stored answers. They are
		// removed from the store only when the server reports success.
		if (qcounter>=3 && !isSkillTest) {
			syncAnswers();
			qcounter=0;
		}

		// Must run before questionObject is set below, because it replaces questionObject with an
		// empty object.
		resetQuestionView();
		try {
			questionObject = jsonObject;
			String question = jsonObject.optString("question");
			String answerType = jsonObject.optString("answer_type");
			String latex = jsonObject.optString("latex");
			// When "id" is missing, the AppUtils.negativeLargeNumber value is used, and that value
			// goes to the report dialog.
			questionId = jsonObject.optInt("id", AppUtils.negativeLargeNumber);
			paragraphId = jsonObject.optInt("paragraphId");
			if (paragraphId != 0) {
				paragraphTextView.setVisibility(View.VISIBLE);
			}
			mLatex = latex;
			mTimeout = jsonObject.optString("timeout");
			JSONArray answers = jsonObject.optJSONArray("answers");

			String data = buildGreenPage(question, mLatex);

			txtQuestion.getSettings().setJavaScriptEnabled(true);
			// Hidden until revealLayout, so the question and its answers appear together.
			txtQuestion.setVisibility(View.INVISIBLE);
			txtQuestion.loadDataWithBaseURL(null, data, "text/html", "charset=utf-8", "about:blank");
			txtQuestion.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			txtQuestion.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					return true;
				}
			});
			//disable text selection
			txtQuestion.setLongClickable(false);
			txtQuestion.setHapticFeedbackEnabled(false);
			this.answerType = answerType;

			// objective mein radio button
			if (answerType.equalsIgnoreCase("objective")) {
				renderRadioOptions(answers);
			} else if (answerType.equalsIgnoreCase("mcq")) {
				renderCheckBoxOptions(answers);
			} else if (answerType.equalsIgnoreCase("text")) {
				createTextInput(InputType.TYPE_CLASS_TEXT);
			} else if (answerType.equalsIgnoreCase("textarea")) {
				createTextInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			} else {
				// Answer types without a matching control are passed over with no answer record,
				// so the solved count does not change.
				skipUnsupportedQuestion();
			}

		} catch (Exception e) {
			// Any failure while building the view leaves the reset screen in place with the
			// progress bar showing.
			System.out.println("Exception" + e);
		}
	}

	/**
	 * Clears the previous question's controls and state. The submit button goes back to the
	 * correct icon but stays hidden until the user makes a choice.
	 */
	private void resetQuestionView() {
		progressBar.setVisibility(View.VISIBLE);
		paragraphTextView.setVisibility(View.GONE);
		setSubmitEnabled(true);
		llAll.removeAllViewsInLayout();
		durationTextView.setText(CommonUtils.EMPTY);
		btnSubmit.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
		setSubmitVisible(false);
		llAll.setVisibility(View.VISIBLE);
		questionObject = new JSONObject();
		showErrorOrContent(true);
		timeOutCase = false;
	}

	/**
	 * Stops any timer still running before the stored data moves on.
	 */
	private void skipUnsupportedQuestion() {
		cancelTimer();
		advanceToNextQuestion();
	}

	private void startStatsService2() {
		startService(new Intent(this, ServiceClassSendDataInBackgroundForStats.class));
	}

	private void setSubmitEnabled(boolean enable) {
		btnSubmit.setEnabled(enable);
	}

	@Override
	public void onResponseReceived(final String result, String tag, final String passData) {
		// A fetch response is stored as a tree when data_structure is "tree" and as a list
		// otherwise. The local questionType decides how the data is stored and shown here, while
		// the field set in fetchNextQuestion still decides how updateTreeOrNodeState moves the
		// data later.
		if (tag.equalsIgnoreCase(session.getAdaptiveQuestionsAnswersUrl())) {
			if (TextUtils.isEmpty(result)) {
				showErrorAndFinish(getResources().getString(R.string.no_more_questions));
			} else {
				try {
					JSONObject responseJson = new JSONObject(result);
					String status = responseJson.optString("status");
					if (status.equalsIgnoreCase("success")) {
						String type = responseJson.optString("data_structure");
						int questionType = type.equalsIgnoreCase("tree") ? 1 : 0;
						if (questionType == 1) {
							JSONObject object = responseJson.optJSONObject("data");
							// Creates the test record if there is none; otherwise only the
							// question data is replaced.
							if(!adb.hasTestData(testId)){
								adb.insertTestAnswer(testId, object.toString(), CommonUtils.EMPTY, QuestionApplyDatabase.startedState, isQuestionFixed, totalQuestionCount, noOfQuestionsSolved, testCategory);
							}else{
								adb.updateTestQuestionData(testId, object.toString());
							}
						} else if (questionType == 0) {
							JSONArray array = responseJson.optJSONArray("data");
							// A list batch keeps only each entry's "question" object. When
							// CommonUtils.isArrayEmpty reports the result empty, an empty array is
							// stored.
							JSONArray arr = extractQuestionObjects(array.toString());
							if(CommonUtils.isArrayEmpty(arr)){
								arr = new JSONArray();
							}
							if(!adb.hasTestData(testId)){
								adb.insertTestAnswer(testId, arr.toString(), CommonUtils.EMPTY, QuestionApplyDatabase.startedState, isQuestionFixed, totalQuestionCount, noOfQuestionsSolved, testCategory);
							}else{
								adb.updateTestQuestionData(testId, arr.toString());
							}
						}
						loadTestQuestions(questionType);
					} else {
						String message = responseJson.optString("message");
						// A status other than success ends the screen with the server's message.
						showErrorAndFinish(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showErrorOrContent(false);
				}
			}
		} else if(tag.equalsIgnoreCase(session.getSendAdaptiveAnswersUrl())) {
			try {
				JSONObject object = new JSONObject(result);
				if(object.optString("status").equalsIgnoreCase("success")){
					removeSubmittedAnswers(passData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(tag.equalsIgnoreCase(session.getSetAllBundledAnswerUrl())) {
			handleResult(result, passData);
		}
	}

	// called by the scheduled refresh tasks once the answer views are rendered
	void revealLayout(LinearLayout layout) {
		// Revealing restarts the countdown, and the old timer is cancelled first. Otherwise two
		// timers would run and each would call handleTimeout.
		txtQuestion.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		startCountdownTimer();
	}

	/**
	 * The radios sit in separate row layouts rather than one group, so only one stays checked
	 * through this method. It compares ids, which are the option indexes set in
	 * renderRadioOptions.
	 */
	private void selectRadioButton(LinearLayout radioLayout, RadioButton selected) {
		for (int i = 0; i < radioLayout.getChildCount(); i++) {
			View child = radioLayout.getChildAt(i);
			if (child instanceof LinearLayout) {
				LinearLayout row = (LinearLayout) child;
				for (int j = 0; j < row.getChildCount(); j++) {
					View rowChild = row.getChildAt(j);
					if (rowChild instanceof RadioButton) {
						RadioButton rb = (RadioButton) rowChild;
						if (rb.getId() == selected.getId()) {
							rb.setChecked(true);
						} else {
							rb.setChecked(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds one row per option: a radio plus a WebView with the option's HTML. The option JSON is
	 * stored as the radio's tag, and evaluateAnswer later parses it back. The container stays
	 * hidden until the page of the last option's WebView finishes loading, which schedules the
	 * reveal.
	 */
	public void renderRadioOptions(JSONArray answers) {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setTag("radioLayout");
		for (int i = 0; i < answers.length(); i++) {
			try {
				JSONObject jsonObject = answers.getJSONObject(i);
				if (jsonObject != null) {
					String optionText = jsonObject.optString("optionText");
					String latex = jsonObject.optString("latex");
					RadioButton rb = new RadioButton(this);
					WebView webView = new WebView(this);
					LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Margins are in raw pixels, not dp.
					layoutParams1.setMargins(30, 20, 30, 0);

					rb.setTextColor(Color.parseColor("#000000"));

					rb.setButtonDrawable(R.drawable.radio_background);
					rb.setTag(jsonObject);
					// The index becomes the id so selectRadioButton can tell the rows apart. The
					// WebView gets the same id, but only radios are compared.
					rb.setId(i);

					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER_VERTICAL);

					layout.addView(rb);

					String data = buildWhitePage(optionText, latex);

					webView.setVerticalScrollBarEnabled(false);
					webView.setHorizontalScrollBarEnabled(false);
					webView.setBackgroundColor(Color.parseColor("#FFFFFF"));
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
					webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					webView.loadDataWithBaseURL(null, data, "text/html", "charset=utf-8", "about:blank");
					webView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return true;
						}
					});
					//disable text selection
					webView.setLongClickable(false);
					webView.setTag(jsonObject);
					webView.setId(i);
					webView.setHapticFeedbackEnabled(false);

					layout.addView(webView);

					rb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setSubmitVisible(true);
							selectRadioButton(ll, rb);
						}
					});

					// Touching the option text selects its radio too. Returning true consumes the
					// touch, so the WebView does not scroll or select text.
					webView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							setSubmitVisible(true);
							selectRadioButton(ll, rb);
							return true;
						}
					});
					ll.addView(layout, layoutParams1);

					// Only the last option's WebView gets a client, so the reveal is tied to that
					// page finishing loading. Both latex branches schedule the same task.
					if (i == answers.length() - 1) {
						webView.setWebViewClient(new WebViewClient() {
							@Override
							public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							}

							@Override
							public void onPageFinished(WebView view, String url) {
								dismissProgressDialog();
								if (latex.equals("1")) {
									scheduleShowAnswers(ll);
								}else {
									scheduleLayoutReveal(ll);
								}
							}
						});
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ll.setVisibility(View.GONE);
		llAll.addView(ll);
		// Replaces the button's listener for every new question, so the listener always sees the
		// current answer type.
		setSubmitClickListener();
	}

	/**
	 * Works like renderRadioOptions, but with check boxes that each toggle on their own. Checking
	 * a box only shows the submit button, and the button stays shown if every box is unchecked
	 * again.
	 */
	public void renderCheckBoxOptions(JSONArray answers) {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setTag("checkBoxLayout");
		for (int i = 0; i < answers.length(); i++) {
			try {
				JSONObject jsonObject = answers.getJSONObject(i);
				if (jsonObject != null) {
					String optionText = jsonObject.optString("optionText");
					String latex = jsonObject.optString("latex");
					CheckBox cb = new CheckBox(this);
					WebView webView = new WebView(this);
					// The software layer applies only to the option WebViews of check-box
					// questions.
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams1.setMargins(30, 20, 30, 0);
					cb.setTextColor(Color.parseColor("#000000"));

					cb.setButtonDrawable(R.drawable.check_box_background);
					cb.setTag(jsonObject);

					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER_VERTICAL);

					layout.addView(cb);
					cb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setSubmitVisible(true);
						}
					});

					String data = buildWhitePage(optionText, latex);

					webView.setVerticalScrollBarEnabled(false);
					webView.setHorizontalScrollBarEnabled(false);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.loadDataWithBaseURL(null, data, "text/html", "charset=utf-8", "about:blank");
					webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					webView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return true;
						}
					});
					//disable text selection
					webView.setLongClickable(false);
					webView.setHapticFeedbackEnabled(false);

					layout.addView(webView);

					ll.addView(layout, layoutParams1);

					if (i == answers.length() - 1) {
						webView.setWebViewClient(new WebViewClient() {
							@Override
							public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							}

							@Override
							public void onPageFinished(WebView view, String url) {
								dismissProgressDialog();
								if (latex.equals("1")) {
									scheduleShowAnswers(ll);
								}else {
									scheduleLayoutReveal(ll);
								}
							}
						});
					}


				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ll.setVisibility(View.GONE);
		llAll.addView(ll);
		setSubmitClickListener();
	}

	/**
	 * Both this method and scheduleShowAnswers put a TestRefreshTask for the layout on executor
	 * with zero delay.
	 */
	private void scheduleLayoutReveal(final LinearLayout ll) {
		TestRefreshTask refreshTask = new TestRefreshTask(QuestionAnswerTest.this, ll);
		executor.schedule(refreshTask, 0, TimeUnit.SECONDS);
	}

	private void scheduleShowAnswers(final LinearLayout ll) {
		TestRefreshTask refreshTask = new TestRefreshTask(QuestionAnswerTest.this, ll);
		executor.schedule(refreshTask, 0, TimeUnit.SECONDS);
	}

	/**
	 * A text answer has no option pages to wait for, so the layout is revealed at once.
	 */
	public void createTextInput(int inputType) {
		final LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setTag("TextLayout");
		final EditText et = new EditText(this);
		et.setInputType(inputType);
		et.setBackgroundResource(R.drawable.border_of_edittext);
		et.setHint("Type Here");
		et.setPadding(dpToPx(10), dpToPx(10), 0, 0);
		et.setMinHeight(dpToPx(60));
		// The multi-line field is at least a quarter of the screen height; for example, a 1920 px
		// tall screen gives 480 px.
		if ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int height = displayMetrics.heightPixels;
			et.setMinHeight(height / 4);
			et.setSingleLine(false);
			et.setGravity(Gravity.TOP);
			et.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		}
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The submit button is shown only while the field holds text.
				if (et.getText().length() == 0) {
					setSubmitVisible(false);
				} else {
					setSubmitVisible(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		ll.addView(et);
		llAll.addView(ll);
		scheduleLayoutReveal(ll);
		setSubmitClickListener();
	}

	/**
	 * Showing the button also resets it to the correct icon, which moves the submit listener back
	 * to its evaluate branch.
	 */
	private void setSubmitVisible(boolean visible){
		if(visible){
			btnSubmit.setVisibility(View.VISIBLE);
			btnSubmit.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
		}else{
			btnSubmit.setVisibility(View.GONE);
		}
	}


	/**
	 * Looks at llAll's children in order and handles only the first one whose tag it knows, then
	 * returns. For a text answer, the text is saved without being judged.
	 */
	public void evaluateAnswer() {
		selectedAnswer = CommonUtils.EMPTY;
		// Pass one joins the ids of checked boxes with CommonUtils.COMMA in display order; for
		// example, checked ids 3 and 7 give "3", the comma, then "7".
		for (int i = 0; i < llAll.getChildCount(); i++) {
			View view = llAll.getChildAt(i);
			if (view instanceof LinearLayout) {
				if (view.getTag().toString().equalsIgnoreCase("checkBoxLayout")) {
					LinearLayout ll = (LinearLayout) view;
					for (int j = 0; j < ll.getChildCount(); j++) {
						View childViewOfcheckBoxLayout = ll.getChildAt(j);
						if (childViewOfcheckBoxLayout instanceof LinearLayout) {
							LinearLayout childViewOfcheckBoxLayout_ll = (LinearLayout) childViewOfcheckBoxLayout;
							for (int k = 0; k < childViewOfcheckBoxLayout_ll.getChildCount(); k++) {
								View childViewOfcheckBoxLayout_llView = childViewOfcheckBoxLayout_ll.getChildAt(k);
								if (childViewOfcheckBoxLayout_llView instanceof CheckBox) {
									CheckBox cb = (CheckBox) childViewOfcheckBoxLayout_llView;
									String jsonString = cb.getTag().toString();
									JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject(jsonString);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if(jsonObject!=null) {
										String id = jsonObject.optString("id");
										if (cb.isChecked()) {
											if (!TextUtils.isEmpty(selectedAnswer)) {
												selectedAnswer = selectedAnswer + CommonUtils.COMMA + id;
											} else {
												selectedAnswer = id;
											}
										}
									}
								}

							}
						}
					}

					// Pass two counts the answer right only if every box's checked state matches
					// its isAnswer, and it stops at the first mismatch. For example, if A and C
					// are correct and only A is checked, C fails.
					boolean isSame = false;
					boolean mismatchFound = false;
					for (int j = 0; j < ll.getChildCount(); j++) { //Loop1
						View childViewOfcheckBoxLayout = ll.getChildAt(j);
						if (childViewOfcheckBoxLayout instanceof LinearLayout && !mismatchFound) {
							LinearLayout childViewOfcheckBoxLayout_ll = (LinearLayout) childViewOfcheckBoxLayout;
							for (int k = 0; k < childViewOfcheckBoxLayout_ll.getChildCount(); k++) {
								View childViewOfcheckBoxLayout_llView = childViewOfcheckBoxLayout_ll.getChildAt(k);
								if (childViewOfcheckBoxLayout_llView instanceof CheckBox) {
									CheckBox cb = (CheckBox) childViewOfcheckBoxLayout_llView;
									String jsonString = cb.getTag().toString();
									JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject(jsonString);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									boolean isAnswer = jsonObject.optBoolean("isAnswer");
									if ((cb.isChecked() && isAnswer) || (!cb.isChecked() && !isAnswer)) {
										isSame = true;
										continue;
									} else {
										isSame = false;
										mismatchFound = true;
										break;
									}
								}

							}
						}
					}
					// With no check boxes at all, isSame stays false and the answer counts as
					// wrong.
					if (isSame) {
						showCorrectFeedback();
						return;
					} else {
						showWrongFeedback();
						return;
					}
				} else if (view.getTag().toString().equalsIgnoreCase("radioLayout")) {
					// The first checked radio decides the result and supplies selectedAnswer. If
					// none is checked, nothing happens and the timer keeps running.
					LinearLayout ll = (LinearLayout) view;
					for (int j = 0; j < ll.getChildCount(); j++) {
						View childViewOfRadioLayout = ll.getChildAt(j);
						if (childViewOfRadioLayout instanceof LinearLayout) {
							LinearLayout childViewOfRadioLayout_ll = (LinearLayout) childViewOfRadioLayout;
							for (int k = 0; k < childViewOfRadioLayout_ll.getChildCount(); k++) {
								View childViewOfRadioLayout_llView = childViewOfRadioLayout_ll.getChildAt(k);
								if (childViewOfRadioLayout_llView instanceof RadioButton) {
									RadioButton rb = (RadioButton) childViewOfRadioLayout_llView;
									if (rb.isChecked()) {
										String jsonString = childViewOfRadioLayout_llView.getTag().toString();
										JSONObject jsonObject = null;
										try {
											jsonObject = new JSONObject(jsonString);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										boolean isAnswer = jsonObject.optBoolean("isAnswer");
										selectedAnswer = jsonObject.optString("id");
										if (isAnswer) {
											showCorrectFeedback();
										} else {
											showWrongFeedback();
										}
										break;
									}
								}
							}
						}

					}
					return;
				} else if (view.getTag().toString().equalsIgnoreCase("TextLayout")) {
					LinearLayout ll = (LinearLayout) view;
					for (int j = 0; j < ll.getChildCount(); j++) {
						View childViewOfTextLayout = ll.getChildAt(j);
						if (childViewOfTextLayout instanceof EditText) {
							EditText et = (EditText) childViewOfTextLayout;
							// The timer is stopped before saving so it cannot fire a timeout for a
							// question that has already been answered.
							cancelTimer();
							saveTextAnswer(false, false, et.getText().toString());
							showNextQuestion();
							break;
						}

					}
					return;

				}
			}

		}

	}

	/**
	 * Stores the complete state and marks the campaign mapping done before launching the campaign
	 * screen with the campaign id.
	 */
	private void openCampaignScreen() {
		adb.updateTestState(testId, QuestionApplyDatabase.completeState);
		ctdb.markMappingDone(campaignId, testId, "ASSESSMENT_TEST");
		Intent intent = new Intent(QuestionAnswerTest.this, CampaignMessageScreenAfterAndBeforeTest.class);
		intent.putExtra("intent_campaign_id", campaignId);
		startActivity(intent);
		finish();
	}

	/**
	 * Only tree mode collects ids, taken from the stored answer records; list mode returns "[]".
	 * The stored question_id is the "id" text, which optInt turns into a number. The set drops
	 * duplicates and does not keep their order.
	 */
	private String getAnsweredQuestionIds(){
		Set<Integer> qIds = new HashSet<>();
		if(questionType == 1) {
			String res = adb.getTestSolvedAnswer(testId);
			if (!TextUtils.isEmpty(res)) {
				try {
					JSONArray arr = new JSONArray(res);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.optJSONObject(i);
						int quesId = obj.optInt("question_id");
						qIds.add(quesId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		JSONArray arr = new JSONArray();
		for (int q : qIds) {
			arr.put(q);
		}
		return arr.toString();
	}


	/**
	 * Raises the skill screen's reload flag and bumps the test's solved count. Category tests also
	 * bump the counters of the category returned by getNextCategoryId at save time. The record is
	 * then added to the stored answer array, and an empty store starts a new array.
	 */
	private void saveAnswer(JSONObject jsonObject) {
		MySkillInfoFragment.needsReload = true;
		adb.incrementTotalSolved(testId);
		if(isQuestionFixed == 0) {
			int catId = tdb.getNextCategoryId(testId);
			tdb.incrementSolved(testId, catId);
			tdb.incrementTotalSolvedQuestions(catId);
		}
		String res = adb.getTestSolvedAnswer(testId);
		JSONArray arr = null;
		if(TextUtils.isEmpty(res)){
			arr = new JSONArray();
		}else{
			try {
				arr = new JSONArray(res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// If the stored answers cannot be parsed, arr stays null and the record is not added, even
		// though the counters above were already raised.
		if(arr!=null) {
			arr.put(jsonObject);
			adb.updateTestSolvedAnswer(testId, arr.toString());
		}
	}

	/**
	 * The seconds spent are the limit minus the time left. For example, 45000 minus 30000 ms gives
	 * 15, and a negative result is replaced by defaultTimeOut. This method does not change the
	 * user rating and does not show the next question; its callers do that.
	 */
	private void saveTextAnswer(boolean timeout, boolean skipped, String selectedAnswer){
		int timeTaken = (int) (timeLimit - countDownTime) / 1000;
		if (isSkillTest) {
			timeTaken = 0;
		}
		// 1: answered, 2: skipped, 3: timed out
		int isRightAnswer = skipped ? 2 : timeout ? 3 : 1;

		if(questionObject!=null){
			String questionIdText = questionObject.optString("id");
			JSONObject jsonObject = null;
			int correctReward = questionObject.optInt("correct_reward");
			int wrongReward = questionObject.optInt("wrong_reward");
			int questionDecrement = questionObject.optInt("question_decrement");
			int questionIncrement = questionObject.optInt("question_increment");
			int subcat = questionObject.optInt("subcat");
			int skillId = questionObject.optInt("skill");
			jsonObject = new JSONObject();
			try {
				// Text answers store the typed text under userAnswer and a null answerId, which is
				// the reverse of submitAnswer.
				jsonObject.put("question_id", questionIdText);
				jsonObject.put("isRightAnswer", isRightAnswer);
				jsonObject.put("answerId", JSONObject.NULL);
				jsonObject.put("userAnswer", selectedAnswer);
				jsonObject.put("solvedTime", timeTaken < 0 ? defaultTimeOut : timeTaken);
				jsonObject.put("wrong_reward", wrongReward);
				jsonObject.put("correct_reward", correctReward);
				jsonObject.put("question_decrement", questionDecrement);
				jsonObject.put("question_increment", questionIncrement);
				jsonObject.put("skill_id", skillId);
				// The time is the device's local time in this pattern.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String answerTime = sdf.format(new Date());
				jsonObject.put("answerTime", answerTime);
				// A subcat of 0, which is also what optInt gives when the key is missing, is sent
				// as JSON null.
				if (subcat == 0) {
					jsonObject.put("subcat", JSONObject.NULL);
				} else {
					jsonObject.put("subcat", subcat);
				}
			} catch (Exception e) {

			}
			saveAnswer(jsonObject);
			updateTreeOrNodeState();
		}
	}

	/**
	 * Records an option answer, moves the stored question data forward and shows the next
	 * question. The checks run in this order: right, then skipped, then wrong, then timed out, so
	 * the first that applies sets the status.
	 */
	private void submitAnswer(boolean rightAnswer, boolean timeout, boolean skipped) {
		int timeTaken = (int) (timeLimit - countDownTime) / 1000;
		if (isSkillTest) {
			timeTaken = 0;
		}
		isRightAnswer = rightAnswer;
		// 1: right, 0: wrong, 2: skipped, 3: timed out
		int attemptedStatus;
		if(isRightAnswer) {
			attemptedStatus = 1;
		}else if(skipped){
			attemptedStatus = 2;
			isRightAnswer = false;
		}else if(!timeout){
			attemptedStatus = 0;
		}else{
			attemptedStatus = 3;
			isRightAnswer = false;
		}
		// A timed-out or skipped answer stores "0", which is then written as a null answerId.
		if(timeout||skipped){
			selectedAnswer = "0";
		}
		if(questionObject!=null){
			String questionIdText = questionObject.optString("id");

			int correctReward = questionObject.optInt("correct_reward");
			int wrongReward = questionObject.optInt("wrong_reward");
			int questionDecrement = questionObject.optInt("question_decrement");
			int questionIncrement = questionObject.optInt("question_increment");
			int subcat = questionObject.optInt("subcat");
			int skillId = questionObject.optInt("skill");
			// Adds the question's correct or wrong reward to the user's rating for its skill.
			if(isRightAnswer) {
				ddb.addUserRating(skillId, correctReward);
			}else{
				ddb.addUserRating(skillId, wrongReward);
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("question_id", questionIdText);
				jsonObject.put("isRightAnswer", attemptedStatus);
				jsonObject.put("answerId", selectedAnswer.equalsIgnoreCase("0")?JSONObject.NULL:selectedAnswer);
				jsonObject.put("userAnswer", JSONObject.NULL);
				jsonObject.put("solvedTime", timeTaken<0?defaultTimeOut:timeTaken);
				jsonObject.put("wrong_reward", wrongReward);
				jsonObject.put("correct_reward", correctReward);
				jsonObject.put("question_decrement", questionDecrement);
				jsonObject.put("question_increment", questionIncrement);
				jsonObject.put("skill_id", skillId);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String answerTime = sdf.format(new Date());
				jsonObject.put("answerTime", answerTime);
				if(subcat ==0){
					jsonObject.put("subcat", JSONObject.NULL);
				} else {
					jsonObject.put("subcat", subcat);
				}
			}catch (Exception e){

			}
			saveAnswer(jsonObject);
			// Must follow the line that sets isRightAnswer, because the tree takes the right child
			// only when that flag is true.
			updateTreeOrNodeState();
			showNextQuestion();
		}
	}




	private int paragraphId = 0;

	/**
	 * Hiding the answers before submitting stops further choices while the next question loads.
	 */
	private void showCorrectFeedback() {
		cancelTimer();
		timeOutCase = false;
		llAll.setVisibility(View.GONE);

		submitAnswer(true, false, false);
	}

	/**
	 * Drops the current question from the stored data and resets its stored time, then shows
	 * whatever comes next.
	 */
	private void advanceToNextQuestion() {
		updateTreeOrNodeState();
		showNextQuestion();
	}

	private void cancelTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Runs from the countdown's onFinish. Option questions are recorded as timed out and the next
	 * one is shown. Text questions are saved empty, and the next icon makes the next tap on the
	 * submit button call showNextQuestion.
	 */
	private void handleTimeout() {
		llAll.setVisibility(View.GONE);
		timeOutCase = true;
		setSubmitVisible(true);
		if(!answerType.equalsIgnoreCase("text") && !answerType.equalsIgnoreCase("textarea")){
			submitAnswer(false, true, false);
		}else{
			saveTextAnswer(true, false, CommonUtils.EMPTY);
		}
		showNextButton();
	}

	/**
	 * Uploads every stored answer record. Records stay stored until the success reply removes
	 * them.
	 */
	private void syncAnswers() {
		String res = adb.getTestSolvedAnswer(testId);
		if(!TextUtils.isEmpty(res)){
			try {
				JSONArray arr = new JSONArray(res);
				if(!CommonUtils.isArrayEmpty(arr)){
					submitDataToServer(arr.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the whole stored answer array once a skill test is complete, and handleResult handles
	 * the reply.
	 */
	private void syncSkillTestAnswers() {
		String res = adb.getTestSolvedAnswer(testId);
		if(!TextUtils.isEmpty(res)){
			try {
				JSONArray arr = new JSONArray(res);
				if(!CommonUtils.isArrayEmpty(arr)){
					submitSkillTestAnswers(arr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void submitSkillTestAnswers(JSONArray answers) {
		Map<String, String> params = new HashMap<>();
		params.put("uid", AppPreferences.getUid(this));
		params.put("answers", answers.toString());
		params.put("skillId", String.valueOf(skillId));
		params.put("testId", String.valueOf(testId));
		params.put("campaignId", String.valueOf(campaignId));
		params.put("passKey", AppPreferences.getRegistrationSession(this));
		try {
			// The app version code is left out of the request if the package cannot be looked up.
			params.put("app_ver", String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		postRequest(session.getSetAllBundledAnswerUrl(), params, answers.toString());
	}

	/**
	 * A reply with type "OK" clears the sent answers, stores the raw result for the test and opens
	 * the result URL. An empty, unreadable or other reply shows Retry.
	 */
	private void handleResult(String result, String answers) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				if (object.optString("type").equalsIgnoreCase("OK")) {
					String resultUrl = object.optString("resultUrl");
					removeSubmittedAnswers(answers);
					assessmentTestTable.updateTestResult(testId, result);
					openResultScreen(resultUrl);
					return;
				}
				showRetry();
				return;
			} catch (JSONException ignored) {
			}
		}
		showRetry();
	}

	/**
	 * The Retry label is on the error panel, so tapping it reruns showNextQuestion, which sends
	 * the answers again.
	 */
	private void showRetry() {
		showErrorOrContent(false);
		networkIssueText.setText("Retry");
	}

	// keeps only the stored answers whose questions were not part of the submitted answers
	private void removeSubmittedAnswers(String answers) {
		// For example, stored ids 1 to 4 with 1 to 3 submitted keeps only record 4, so answers
		// saved after the upload started survive. Every record with a submitted id is dropped,
		// including duplicates. If nothing remains, "[]" is stored.
		Set<Integer> submittedIds = new HashSet<>();
		Set<Integer> remainingIds = new HashSet<>();
		String res = adb.getTestSolvedAnswer(testId);
		if (!TextUtils.isEmpty(answers)) {
			try {
				JSONArray arr = new JSONArray(answers);
				for (int i = 0; i < arr.length(); i++) {
					submittedIds.add(arr.optJSONObject(i).optInt("question_id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(res)) {
			try {
				JSONArray arr = new JSONArray(res);
				for (int i = 0; i < arr.length(); i++) {
					remainingIds.add(arr.optJSONObject(i).optInt("question_id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		remainingIds.removeAll(submittedIds);
		JSONArray remainingAnswers = new JSONArray();
		if (!TextUtils.isEmpty(res)) {
			try {
				JSONArray arr = new JSONArray(res);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.optJSONObject(i);
					if (remainingIds.contains(obj.optInt("question_id"))) {
						remainingAnswers.put(obj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adb.updateTestSolvedAnswer(testId, remainingAnswers.toString());
	}

	/**
	 * Maps each batch entry to its "question" object and returns null when the text is not an
	 * array.
	 */
	private JSONArray extractQuestionObjects(String jsonString){
		try {
			JSONArray arr = new JSONArray(jsonString);
			JSONArray questions = new JSONArray();
			for (int i=0; i<arr.length();i++){
				questions.put(arr.optJSONObject(i).optJSONObject("question"));
			}
			return questions;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The answers are also passed as the request's extra data, so the success handler knows which
	 * records to remove.
	 */
	private void submitDataToServer(String answers) {
		String url = session.getSendAdaptiveAnswersUrl();
		Map<String, String> params = new HashMap<>();
		params.put("uid", AppPreferences.getUid(this));
		params.put("passkey", AppPreferences.getRegistrationSession(this));
		params.put("answers", answers);
		params.put("test_id", String.valueOf(testId));
		params.put("campaign_id", String.valueOf(campaignId));
		postRequest(url, params, answers);
	}

	/**
	 * The button's current icon, compared by its constant state, picks the action. The correct
	 * icon evaluates the answer, the next icon shows the next question, and the forward icon
	 * skips.
	 */
	public void setSubmitClickListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The seconds spent come from the running countdown; for example, 45000 minus
				// 44000 ms is 1 second.
				int timeTaken = (int) (timeLimit - countDownTime) / 1000;
				if (isSkillTest) {
					timeTaken = 0;
				}

				if (btnSubmit.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.correct).getConstantState())) {
					// In a non-skill test, answering in under defaultTimeOut seconds shows the
					// blind-guess dialog instead of judging; with the default of 2, a 1 second
					// answer is blocked.
					if (timeTaken < defaultTimeOut && !isSkillTest) {
						showBlindGuessDialog();
					} else {
						evaluateAnswer();
					}
				}else if(btnSubmit.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.next).getConstantState())){
					setSubmitVisible(false);
					showNextQuestion();
				}else if(btnSubmit.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.forward).getConstantState())){
					// A skip stops the timer first, then records the question as skipped: option
					// answers with status 2, and text answers with an empty text.
					cancelTimer();
					setSubmitVisible(false);
					if(!answerType.equalsIgnoreCase("text") && !answerType.equalsIgnoreCase("textarea")){
						submitAnswer(false, false, true);
					}else{
						saveTextAnswer(false, true, CommonUtils.EMPTY);
						showNextButton();
					}
					advanceToNextQuestion();
				}
			}
		});
	}

	/**
	 * Switches the submit button to its next-question branch and makes sure it can be pressed.
	 */
	private void showNextButton() {
		btnSubmit.setImageDrawable(getResources().getDrawable(R.mipmap.next));
		setSubmitEnabled(true);
	}

	/**
	 * Same as showCorrectFeedback, except the answer is recorded as wrong.
	 */
	private void showWrongFeedback() {
		cancelTimer();
		timeOutCase = false;
		llAll.setVisibility(View.GONE);

		submitAnswer(false, false, false);

	}

	/**
	 * Passes the result URL from the server to the result screen and closes this one.
	 */
	private void openResultScreen(String url) {
		Intent openScreen = new Intent(this, ResultScreenBundle.class);
		openScreen.putExtra("intent_result_result_url", url);
		startActivity(openScreen);
		finish();
	}

	/**
	 * An existing record only gets its solved count updated. Otherwise a record with empty data in
	 * the started state is created, and onResponseReceived fills in its question data later.
	 */
	private void initTestRecord() {
		if(adb.hasTestData(testId)){
			adb.updateTotalSolved(testId, noOfQuestionsSolved);
		}else{
			adb.insertTestAnswer(testId, CommonUtils.EMPTY, CommonUtils.EMPTY, QuestionApplyDatabase.startedState, isQuestionFixed, totalQuestionCount, noOfQuestionsSolved, testCategory);
		}
	}

	/**
	 * Tree data is replaced by the right child after a right answer and by the left child
	 * otherwise. A missing child is stored as "{}", which makes the next load fetch a new batch.
	 * List data drops its head, so [q1,q2,q3] becomes [q2,q3], and a list of 0 or 1 entries
	 * becomes "[]". The stored time is reset in every case, so the next countdown starts full.
	 */
	private void updateTreeOrNodeState(){
		if(questionType == 1){
			String allQuestions = adb.getTestQuestionDataValue(testId);
			try {
				JSONObject jsonObject = new JSONObject(allQuestions);
				if(isRightAnswer){
					jsonObject = jsonObject.optJSONObject("right_child_node");
					if(CommonUtils.isJsonEmpty(jsonObject)){
						jsonObject = new JSONObject();
					}
					adb.updateTestQuestionData(testId, jsonObject.toString());
				}else{
					jsonObject = jsonObject.optJSONObject("left_child_node");
					if(CommonUtils.isJsonEmpty(jsonObject)){
						jsonObject = new JSONObject();
					}
					adb.updateTestQuestionData(testId, jsonObject.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(questionType == 0){
			String allQuestions = adb.getTestQuestionDataValue(testId);
			try {
				JSONArray arr = new JSONArray(allQuestions);
				JSONArray remainingQuestions = new JSONArray();
				if(arr.length()!=0 && arr.length()!=1) {
					for (int i = 1; i < arr.length(); i++) {
						remainingQuestions.put(arr.optJSONObject(i));
					}
				}
				adb.updateTestQuestionData(testId, remainingQuestions.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adb.resetTimeTaken(testId);
	}

	/**
	 * Must run before startSolvingTest and showNextQuestion, which both read these tables.
	 */
	private void initHelpers() {
		adb = new QuestionApplyDatabase(this);
		ddb = new QuestionDatabase(this);
		tdb = TestCategoryTable.getInstance(this);
		ctdb = CampaignTestMappingTable.getInstance(this);
		assessmentTestTable = AssessmentTestTable.getInstance(this);
	}



	@Override
	public void showProgress(boolean show) {//show Progress bar
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDataLoaded(String response, String tag) {

	}

	@Override
	public void updatePermissionState(boolean granted, int permissionRequestCode) {
		// A denied permission leaves the flag unchanged.
		if(granted){
			needToRedirect = true;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the screen directly; onDestroy still stores the time spent on the current
		// question.
		finish();
	}

	/**
	 * Set only in startSolvingTest, from the test category extra.
	 */
	private boolean isSkillTest;

	/**
	 * OK only closes the dialog. The same question stays up and its countdown keeps running.
	 */
	private void showBlindGuessDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		alertDialogBuilder.setTitle(getString(R.string.not_allow));
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setMessage(getString(R.string.blind_guessing_not_allowed));
		alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
		alertDialogBuilder.show();
	}

	/**
	 * The header stays visible in both states; only the question area and the error panel switch.
	 */
	private void showErrorOrContent(boolean shouldSHowContent) {
		if (shouldSHowContent) {
			rlHeader.setVisibility(View.VISIBLE);
			scrQuestionAnswers.setVisibility(View.VISIBLE);
			rlErrorCase.setVisibility(View.GONE);
		} else {
			rlHeader.setVisibility(View.VISIBLE);
			scrQuestionAnswers.setVisibility(View.GONE);
			rlErrorCase.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Order matters. The tables come first, then the intent and test record, then the views;
	 * showNextQuestion needs all of these, plus appHelper for the timer's ticks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questions_answers);
		initHelpers();
		startSolvingTest();
		bindViews();
		attachClickListeners();
		hideViews();
		appHelper = new AppHelper();
		showNextQuestion();
		setSubmitVisible(false);
		showErrorOrContent(true);
		showInitialFragment();
	}

	private void showInitialFragment() {
		// The fragment opens here only when hasFrontCamera returns true; otherwise a granted
		// permission opens it later in onPostResume.
		if (hasFrontCamera()) {
			openFragmentForContext(R.id.main_frame, AppUtils.normalQaType, null);
		}

	}

	private void hideViews() {
		rlAnim.setVisibility(View.GONE);
		pointsDollarText.setVisibility(View.GONE);
		pointsText.setVisibility(View.GONE);
		questionsLeftLayout.setVisibility(View.VISIBLE);
	}

	private void attachClickListeners() {
		llNetworkIssueText.setOnClickListener(this);
		mTxtReportError.setOnClickListener(this);
		paragraphTextView.setOnClickListener(this);
	}

	//------------------------------------------------Binding the view function is using here--------------------------------------------
	private void bindViews() {
		llAll = findViewById(R.id.llAll);
		llNetworkIssueText = findViewById(R.id.llNetworkIssueText);
		txtQuestion = findViewById(R.id.txtQuestion);
		progressBar = findViewById(R.id.pBar);
		paragraphTextView = findViewById(R.id.txtParagraph);
		durationTextView = findViewById(R.id.txtDuration);
		networkIssueText = findViewById(R.id.networkIssueText);
		mTxtReportError = findViewById(R.id.mTxtReportError);
		mTimerWatch = findViewById(R.id.mTimerWatch);
		// The report link is always shown, and tapping it opens the report dialog for the current
		// questionId.
		mTxtReportError.setVisibility(View.VISIBLE);
		btnSubmit = findViewById(R.id.btnSubmitFloating);
		rlErrorCase = findViewById(R.id.rlErrorCase);
		rlHeader = findViewById(R.id.rlHeader);
		rlAnim = findViewById(R.id.rlAnim);
		questionsLeftLayout=findViewById(R.id.questionsleft_layout);
		questionNumber=findViewById(R.id.questionnumber);
		scrQuestionAnswers=findViewById(R.id.scrQuestionAnswers);
		pointsDollarText = findViewById(R.id.mPointsDollar);
		pointsText = findViewById(R.id.txtPoints);
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so onFinish cannot record a timeout while the screen
		// closes. The seconds spent are then saved, so reopening the test shortens the countdown.
		cancelTimer();
		saveTimeTaken();
		startStatsService2();
		super.onDestroy();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Opens the fragment only once per granted permission, because the flag is cleared right
		// after.
		if (needToRedirect) {
			openFragmentForContext(R.id.main_frame, AppUtils.normalQaType, null);
		}
		needToRedirect = false;
	}

}
