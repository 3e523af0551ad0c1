/*
 * Runs a personality quiz for one question bundle: it fetches the bundle's questions from the
 * server, shows them one at a time and records each answer as a JSON object. Questions are kept in
 * a map keyed by position, and each entry is removed once its question is answered or skipped.
 * When the next position has no entry, the collected answers are merged with answers saved earlier
 * in the local database and sent to the server. A successful reply marks the bundle complete in
 * the database and opens the result screen. On destroy, unsent answers are merged into the stored
 * draft, and the stored current question id lets a later launch resume from that question.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.talvabex.R;
import com.talvabex.base.ReportingActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.database.QuestionApplyDatabase;
import com.talvabex.network.ApiService;
import com.talvabex.network.ApiService.ApiServiceCallback;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppPreferences;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAnswerPersonality extends ReportingActivity 
{
	/**
	 * Job-state strings written to the local database: the start value on launch, the complete
	 * value once a result is known.
	 */
	public static String startStatus="start",completeStatus="complete";
	/**
	 * Answers recorded in this session but not yet sent. It is cleared after a successful send or
	 * after it is saved as a draft.
	 */
	private ArrayList<JSONObject> answersList=new ArrayList<JSONObject>();
	/**
	 * questionIds is a comma-separated id list sent to the server, answerId is rebuilt for every
	 * submitted question, and categoryId is the bundle id, parsed to int wherever the database
	 * needs it.
	 */
	private String questionIds=CommonUtils.EMPTY,answerId=CommonUtils.EMPTY,categoryId=CommonUtils.EMPTY;
	/**
	 * Position of the question on screen, used as the key into questionMap when recording an
	 * answer.
	 */
	private int currentIndex=0;
	private WebView questionWebView,descriptionWebView;
	private LinearLayout optionsContainer , networkIssueLayout,questionsLeftLayout;
	private CircleButton submitButton;
	private ProgressDialog loadingDialog;
	/**
	 * Set when permission type 5 is granted, read and cleared in onPostResume.
	 */
	private boolean permissionGranted=false;
	private TextView questionNumberText, networkIssueText;
	private ProgressBar progressBar;
	private QuestionApplyDatabase dataStore; 
	private RelativeLayout answerDescriptionLayout, rlAnim, rlErrorCase;
	private ScrollView questionScrollView;
	/**
	 * Static single-thread scheduler shared by all instances. Tasks run off the UI thread and post
	 * their view changes back through runOnUiThread.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Question JSON keyed by position 0..n-1, filled by handleResponse and shrunk as questions are
	 * left. It is set to null in onDestroy so that late network callbacks return early.
	 */
	private Map<Integer,JSONObject> questionMap=new HashMap<Integer,JSONObject>();
	@Override
	public void updatePermissionState(boolean permissionState, int runTimePermissionType) 
	{
		// Only type 5 with a granted state raises the flag. Other types and denials leave it
		// unchanged.
		if(runTimePermissionType==5 && permissionState)
		{
			permissionGranted=true;
		}
	}

	@Override
	public void onBackPressed() 
	{
		// When launched with the screen-opening extra, back goes to the home screen's notification
		// screen and finishes this one, instead of the default back behaviour.
		if(getIntent().hasExtra("intent_action_to_open_screen"))
		{
			Intent taskNotification=new Intent(QuestionAnswerPersonality.this,HomeActivity.class);
			taskNotification.putExtra("intent_screen_name_to_open_from_main", "notification_screen");
			taskNotification.putExtra("intent_action_to_open_screen", Boolean.TRUE);
			startActivity(taskNotification);
			finish();
		}
		else
		{
			super.onBackPressed();
		}

	}

	/**
	 * Option rows are separate LinearLayouts rather than a RadioGroup, so exclusivity is enforced
	 * by hand. Every RadioButton one level below root is checked only if its id matches, and
	 * buildRadioOptions assigns each button its option index as id.
	 */
	private void selectRadioButton(LinearLayout root, RadioButton radioBtn)
	{
		for(int i = 0;i < root.getChildCount(); i++)
		{
			View child1 = root.getChildAt(i);
			if (child1 instanceof LinearLayout)
			{
				LinearLayout child = (LinearLayout)child1;
				for(int j = 0;j < child.getChildCount(); j++)
				{
					View subChild = child.getChildAt(j);	
					if(subChild instanceof RadioButton)
					{   
						RadioButton rb=(RadioButton) subChild;
						if(rb.getId()==radioBtn.getId())
							rb.setChecked(true);
						else
							rb.setChecked(false);
					}
				}
			}
		}
	}

	@Override
	public void openPermissionHelper(int runTimePermission) 
	{
		// The permission type doubles as the request code, which lets onActivityResult match the
		// helper's result by that code.
		Intent intent = new Intent(this,PermissionHelperScreen.class);
		intent.putExtra("intent_run_time_permission_id",runTimePermission);
		startActivityForResult(intent, runTimePermission);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only an OK result carrying data from the typeThird helper goes on to the real camera and
		// storage request. Every other result goes to the superclass.
		if(requestCode==AppUtils.typeThird && resultCode==RESULT_OK && data!=null)
		{
			requestCameraAndStoragePermission();
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * It can be numeric and text both type.
	 * If skip question, passing skipped question type 2
	 * if incorrect answer, passing incorrect question type 1
	 * if correct answer, passing correct answerType 3
	 **/
	private void recordTextAnswer(boolean isCorrect, boolean skipQuestion,String userAnswer)
	{
		// Precedence is skip, then correct, then incorrect, so a skipped answer is coded 2 even if
		// isCorrect is true.
		int isRightAnswer=0;
		if(skipQuestion)
		{
			isRightAnswer=2;
		}
		else if(isCorrect)
		{
			isRightAnswer=3;
		}
		else
		{
			isRightAnswer=1;
		}
		// An answer is stored only while the current position still has a question. The timestamp
		// uses the device's default time zone.
		if(questionMap!=null && questionMap.containsKey(currentIndex))
		{
			JSONObject questionObject=questionMap.get(currentIndex);
			String qId=questionObject.optString("id");
			JSONObject answerObject=new JSONObject();
			try 
			{
				answerObject.put("question_id", qId);
				answerObject.put("isRightAnswer",isRightAnswer);
				answerObject.put("userAnswer", userAnswer);
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar cal = Calendar.getInstance();
				answerObject.put("answerTime", dateFormat.format(cal.getTime()));
			}
			catch(Exception e)
			{

			}
			answersList.add(answerObject);
		}
	}

	private void recordChoiceAnswer(boolean isCorrect, boolean skipQuestion,boolean attemptQuestion)
	{
		// Precedence is correct (1), attempted (2), skipped (3), else 0. The calls in this class
		// pass false for both flags, so they produce 1 or 0.
		int isRightAnswer=0;
		if(isCorrect)
		{
			isRightAnswer=1;
		}
		else if(attemptQuestion)
		{
			isRightAnswer=2;
		}
		else if(skipQuestion)
		{
			isRightAnswer=3;
		}
		else
		{
			isRightAnswer=0;
		}
		// Skipped and attempted answers carry the id "0" instead of a chosen option. This
		// overwrites the shared field before it is stored.
		if(skipQuestion || attemptQuestion)
		{
			answerId="0";
		}
		// If the map has no entry for the current position, nothing is appended, although the log
		// line below also runs only in that case.
		if(questionMap!=null && questionMap.containsKey(currentIndex))
		{
			JSONObject questionObject=questionMap.get(currentIndex);
			String qId=questionObject.optString("id");
			JSONObject answerObject=new JSONObject();
			try 
			{
				answerObject.put("question_id", qId);
				answerObject.put("isRightAnswer",isRightAnswer);
				answerObject.put("answerId", answerId);
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar cal = Calendar.getInstance();
				answerObject.put("answerTime", dateFormat.format(cal.getTime()));
			}
			catch(Exception e)
			{

			}
			answersList.add(answerObject);
			appendLog("**********Answers are "+answerObject.toString()+" **************");
		}
	}

	private void showLayout(LinearLayout ll)
	{
		// Reveals the question web view, which showQuestion hid while loading, together with the
		// option layout, and hides the spinner.
		questionWebView.setVisibility(View.VISIBLE);
		ll.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Same behaviour as refreshtask. The two differ only in the delay they are scheduled with.
	 */
	class refreshtaskalt extends TimerTask 
	{
		LinearLayout ll;
		public refreshtaskalt(LinearLayout ll)
		{
			this.ll=ll;
		}
		@Override
		public void run() 
		{
			runOnUiThread(new Runnable() 
			{

				@Override
				public void run() 
				{
					showLayout(ll);

				}
			});
		}
	}

	class refreshtask extends TimerTask 
	{
		LinearLayout ll;
		public refreshtask(LinearLayout ll)
		{
			this.ll=ll;
		}
		@Override
		public void run() 
		{
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					showLayout(ll);
				}
			});
		}
	}

	/**
	 * Waits one second before showing the layout. It is used for LaTeX options, whose content is
	 * rendered by script after the page loads.
	 */
	private void scheduleShowLayoutDelayed(LinearLayout ll)
	{
		refreshtask task=new refreshtask(ll);
		scheduler.schedule(task, 1, TimeUnit.SECONDS);
	}

	private void scheduleShowLayout(LinearLayout ll)
	{
		refreshtaskalt task=new refreshtaskalt(ll);
		scheduler.schedule(task, 0, TimeUnit.SECONDS);
	}

	/**
	 * Making the button visible also resets its image to the "correct" drawable, which the click
	 * handler in bindSubmitClick reads to decide that a click submits.
	 */
	private void setSubmitVisible(boolean visible)
	{
		if(visible)
		{
			submitButton.setVisibility(View.VISIBLE);
			submitButton.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
		}
		else
		{
			submitButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds a single EditText tagged "TextLayout" so that submitCurrentAnswer can find it. The
	 * submit button shows only while the field is not empty.
	 */
	public void buildTextInput(int inputType)
	{
		final LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setTag("TextLayout");
		final EditText edittext = new EditText(this);
		edittext.setInputType(inputType);
		edittext.setBackgroundResource(R.drawable.border_of_edittext);
		edittext.setHint("Type Here");
		edittext.setPadding(dpToPx(10), dpToPx(10),0,0);
		edittext.setMinHeight(dpToPx(60));
		// For multi-line input the box is at least a quarter of the screen height, for example 480
		// px on a 1920 px display, and the Enter key inserts new lines.
		if((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE)!=0)
		{
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			edittext.setMinHeight(dm.heightPixels/4);
			edittext.setSingleLine(false);
			edittext.setGravity(Gravity.TOP);
			edittext.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		}
		edittext.addTextChangedListener(new TextWatcher() 
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				if(edittext.getText().length()==0)
				{
					setSubmitVisible(false);
				}
				else
				{
					setSubmitVisible(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) 
			{

			}
		});
		ll.addView(edittext);
		optionsContainer.addView(ll);
		// The text layout has no web content to wait for, so it is shown on the next scheduler
		// tick.
		scheduleShowLayout(ll);
		bindSubmitClick();
	}

	public void loadQuestions()
	{
		// Fetches the questions, with a progress dialog shown from onStart until the reply. A
		// failure swaps the content for the error layout, whose tap listener set in onCreate calls
		// this method again.
		ApiService apiService = new ApiService(this, new ApiServiceCallback() {

			@Override
			public void onSuccess(String responseText) 
			{
				dismissProgressDialog();
				setContentVisible(true);
				if (!TextUtils.isEmpty(responseText)) 
				{
					handleResponse(responseText);
				} 
			}

			@Override
			public void onFailure(Exception exception) 
			{
				dismissProgressDialog();
				setContentVisible(false);
			}

			@Override
			public void onStart() 
			{
				showProgressDialog();
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppPreferences.getUid(this));
		params.put("category_id", categoryId);
		params.put("question_ids", questionIds);
		// Sends the user id, the bundle id and the possibly trimmed question id list.
		apiService.fetchDecoded(session.getBundleQuestionsUrl(), params);
	}

	@Override
	public void onResponseReceived(String response, String url, String key) 
	{

	}

	@Override
	public void onError(VolleyError request, String errorMessage) 
	{

	}

	@Override
	public void onDataLoaded(String data, String url) 
	{

	}

	@Override
	public void showProgress(boolean show) 
	{

	}

	/* Handling the questions response: opens the result when it is already there, else fills the question map */
	private void handleResponse(String responseText)
	{
		// Returns at once after onDestroy has nulled the map. Otherwise old questions are cleared
		// before the new payload is parsed.
		if(questionMap==null) return;
		questionMap.clear();
		try 
		{
			JSONObject response = new JSONObject(responseText);
			if (response.optString("type").equalsIgnoreCase("OK")) 
			{
				String message = response.optString("message");
				// "Answer Found" means the server already has a result for this bundle, so the
				// quiz is skipped: the bundle is marked complete and the result screen opens.
				if (message.equalsIgnoreCase("Answer Found")) 
				{
					String result = response.optString("result");
					String imageurl = response.optString("imageUrl");
					int bundleId=Integer.parseInt(categoryId);
					dataStore.updatePersonalityJobState(bundleId,completeStatus);
					dataStore.updatePersonalityBundle(bundleId,result,imageurl);
					openResultScreen(result,imageurl);
				} 
				else if (message.equalsIgnoreCase("Question found")) 
				{
					JSONArray payLoadArray = response.optJSONArray("payload");
					// Payload item i is stored under key i, which matches the positions that
					// showQuestion steps through.
					int questionCount = payLoadArray.length();
					if(questionCount>0)
					{
						for (int i = 0; i < questionCount; i++) 
						{
							questionMap.put(i, payLoadArray.optJSONObject(i));
						}
					}
					else
					{
						Toast.makeText(this, getResources().getString(R.string.no_question_available), Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
			else
			{
				Toast.makeText(this, getResources().getString(R.string.no_question_available), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		// An OK reply with an unrecognised message leaves the map empty, so no question is shown.
		if(!questionMap.isEmpty())
			showQuestion(0);
	}

	private void setContentVisible(boolean visible)
	{
		if(visible)
		{
			questionScrollView.setVisibility(View.VISIBLE);
			rlErrorCase.setVisibility(View.GONE);
		}

		else
		{
			questionScrollView.setVisibility(View.GONE);
			rlErrorCase.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the outgoing array from the answers stored in the database for this bundle, followed
	 * by this session's answers. A non-numeric bundle id skips the stored part.
	 */
	public void submitAnswers()
	{
		JSONArray answers = new JSONArray();
		String previousAnswer = CommonUtils.EMPTY;
		try
		{
			int bundleId=Integer.parseInt(categoryId);
			previousAnswer=dataStore.getPersonalitySolvedAnswer(bundleId);
		}
		catch(NumberFormatException e)
		{

		}
		// An empty stored string means no earlier draft exists, so the array holds only this
		// session's answers.
		if (!previousAnswer.equals(CommonUtils.EMPTY)) 
		{
			answers = appendJsonObjects(previousAnswer,answers);
		}
		for (JSONObject answerObject : answersList) 
		{
			answers.put(answerObject);
		}
		appendLog("Sending Answers Of Apply to server...");
		ApiService apiService = new ApiService(this, new ApiServiceCallback() 
		{

			@Override
			public void onStart() 
			{

			}

			@Override
			public void onSuccess(String responseText) 
			{
				if (!TextUtils.isEmpty(responseText)) 
				{       
					try 
					{
						JSONObject json = new JSONObject(responseText);
						if (json.optString("type").equalsIgnoreCase("OK")) 
						{
							appendLog("Sent Answers Of Apply to server...");
							// A reply that arrives after onDestroy sees the list as null and
							// returns before touching the database or opening the result screen.
							if(answersList==null) return;
							answersList.clear();
							String result = json.optString("result");
							String imageurl = json.optString("imageUrl");
							{
									try 
									{
										int bundleId=Integer.parseInt(categoryId);
										dataStore.resetPersonality(bundleId);
										dataStore.updatePersonalityJobState(bundleId,completeStatus);
										dataStore.updatePersonalityBundle(bundleId,result,imageurl);
									}
									catch(NumberFormatException e)
									{

									}
							}
							openResultScreen(result,imageurl);
						} 
						else
						{
							showRetryState();
						}
					}
					catch (JSONException ex) 
					{
						showRetryState();
					}	
				}
				else
				{
					showRetryState();	
				}
			}

			@Override
			public void onFailure(Exception exception) 
			{
				if (exception instanceof NoConnectionError) 
				{
					Toast.makeText(QuestionAnswerPersonality.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
				}
				// Any failure shows the submit button again. A missing connection also shows a
				// toast.
				setSubmitVisible(true);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppPreferences.getUid(this));
		params.put("answers", answers.toString());
		params.put("skillId", categoryId);
		params.put("qId", questionIds);
		params.put("passkey", AppPreferences.getRegistrationSession(this));
		PackageInfo pInfo;
		try 
		{
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			params.put("app_ver", String.valueOf(pInfo.versionCode));
		} catch (NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		// Sent through the cached-request path with false as its third argument, together with the
		// user id, the session passkey and the app version code when it can be read.
		apiService.requestWithCache(session.getSetBundleAnswersUrl(), params, false);
	}

	private void openResultScreen(String message, String imageUrl)
	{
		Intent intent=new Intent(QuestionAnswerPersonality.this,ResultScreen.class);
		intent.putExtra("intent_result_message", message);
		intent.putExtra("intent_result_image_url", imageUrl);
		startActivity(intent);
		// Finishing here triggers onDestroy, which still saves answersList as a draft. After a
		// successful send that list has just been cleared.
		finish();
	}


	private void showRetryState()
	{
		setContentVisible(false);
		networkIssueText.setText("Retry");
	}

	@Override
	public int dpToPx(int dp)
	{ 
		// Rounds dp times display density, for example 10 dp at density 1.5 gives 15 px and at
		// density 2.0 gives 20 px.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();        
		return Math.round(dp * displayMetrics.density);
	}

	@Override
	public void dismissProgressDialog() 
	{
		if(loadingDialog!=null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}

	public void showProgressDialog() 
	{
		// A new dialog is created on every call, and dismissProgressDialog acts only on the most
		// recent one.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.please_wait));
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	private void clearQuestionView()
	{
		// Removes the previous question's option layout, so submitCurrentAnswer only ever sees the
		// current one. It also blanks and hides the description area.
		optionsContainer.removeAllViewsInLayout();
		descriptionWebView.loadDataWithBaseURL(null,CommonUtils.EMPTY,"text/html","charset=utf-8", "about:blank");
		submitButton.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
		setSubmitVisible(false);
		optionsContainer.setVisibility(View.VISIBLE);
		answerDescriptionLayout.setVisibility(View.GONE);
	}

	private static String escapeForScript(String text)
	{
		// Backslashes are escaped before quotes so that the backslash added in front of a quote is
		// not doubled. For example a'b\c becomes a\'b\\c inside the single-quoted KaTeX call.
		return text.replace("\\", "\\\\").replace("'", "\\'");
	}

	private void showQuestion(int index)
	{
		appendLog("Question number  Of Apply is "+index);
		progressBar.setVisibility(View.VISIBLE);
		setSubmitVisible(false);
		currentIndex=index;
		// Positions already passed have been removed from the map, so currentIndex plus the map
		// size equals the original total. For example, 5 questions at index 2 leave 3 entries and
		// show "3 / 5".
		questionNumberText.setText(String.valueOf(Math.min(currentIndex+1, currentIndex+questionMap.size()))+" / "+String.valueOf(currentIndex+questionMap.size()));
		// A missing key means every question has been passed, because positions only advance by
		// one. That ends the quiz and sends the answers.
		if(questionMap.size()>0 && questionMap.containsKey(index))
		{
			clearQuestionView();
			JSONObject questionObject=questionMap.get(index);
			try
			{
				String questionText,isLatex,type,qId;
				questionText=questionObject.optString("question");
				isLatex=questionObject.optString("latex");
				type=questionObject.optString("answer_type");
				qId = questionObject.optString("id");
				appendLog("QUESTION ID  Of Apply IS: "+qId);
				try 
				{
					// Stores the id of the question on screen, which onCreate later uses to resume
					// the bundle from this question.
					int bundleId=Integer.parseInt(categoryId);
					int qNumber=Integer.parseInt(qId);
					dataStore.updateCurrentQuestionNumber(bundleId, qNumber);
				}
				catch (NumberFormatException ex) 
				{

				}
				JSONArray jsonOptionsArray = questionObject.optJSONArray("answers");
				String data=CommonUtils.EMPTY;
				/* Preparing html string for WebView */
				if(isLatex.equals("1"))
				{
					// LaTeX questions load KaTeX's stylesheet and script and render the escaped
					// text into the data div after the page loads. Plain questions insert the text
					// directly as HTML.
					data="<!DOCTYPE html>\n"
							+"<meta charset=\"utf-8\">\n"
							+"<link rel=\"stylesheet\" href=" + ApiUrls.getCssUrl(this) + ">\n"
							+"<script src=" + ApiUrls.getJsUrl(this) + "></script>\n"
							+"<body  bgcolor=\"#009688\">\n" 
							+"<font color=\"white\">\n"
							+"<script>\n"
							+"  window.onload = function() {\n"
							+"\t  var html = katex.renderToString('"+escapeForScript(questionText)+"');\n"
							+"\t  var datadiv= document.getElementById('data');\n"
							+"\t  \n"
							+"\t  datadiv.innerHTML=html;\n"	
							+"\t  \n"
							+"  };\n"
							+"</script>\n"
							+"<div id=\"data\"></div>\n"
							+"</font>\n"
							+"</body>";
				}
				else
				{
					data= "<html>\n"+"<body bgcolor=\"#009688\">\n"+"<font color=\"white\">\n"+questionText+"</font>\n"
							+"</body>\n"
							+"</html>";
				}
				// JavaScript must be enabled for the KaTeX rendering in the LaTeX page.
				questionWebView.getSettings().setJavaScriptEnabled(true);
				questionWebView.loadDataWithBaseURL(null,data,"text/html","utf-8", "about:blank");
				questionWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				// The question stays invisible until showLayout reveals it together with the
				// options. A load error replaces the page with a connection message.
				questionWebView.setVisibility(View.INVISIBLE);
				questionWebView.setWebViewClient(new WebViewClient() 
				{	
					@Override
					public void onPageFinished(WebView view, String url) 
					{

					}
					@Override
					public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) 
					{
						view.loadDataWithBaseURL(null,"Internet Connection Problem","text/html","utf-8", "about:blank");
					}
				});
				// The answer_type field chooses the input: "objective" gives single-choice radio
				// buttons, "mcq" gives multi-choice checkboxes, "text" gives one line and
				// "textarea" gives multiple lines.
				if(type.equalsIgnoreCase("objective"))
				{
					buildRadioOptions(jsonOptionsArray);
				}  
				else if(type.equalsIgnoreCase("mcq"))
				{
					buildCheckBoxOptions(jsonOptionsArray);
				}
				else if(type.equalsIgnoreCase("text"))
				{
					buildTextInput(InputType.TYPE_CLASS_TEXT);
				}
				else if(type.equalsIgnoreCase("textarea"))
				{
					buildTextInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				}
				else
				{
					// An unknown type records no answer and moves straight to the next position.
					skipQuestion();
				}
			}
			catch(Exception e)
			{
				System.out.println("Exception"+e);
			}
		}
		else
		{
			submitAnswers();
		}
	}

	/**
	 * Called from onDestroy before the lists are nulled. It copies the session's answers into an
	 * array for the draft merge.
	 */
	private void saveAnswers()
	{
		JSONArray answers=new JSONArray();
		Iterator<JSONObject> it=answersList.iterator();
		while(it.hasNext())
		{
			answers.put(it.next());
		}
		appendLog("******Apply Saving User Answer which he/she gave , we are saving this at the time of onDestroy");
		saveAnswerDraft(answers);
	}

	// merges the given answers into the stored ones of this bundle
	private void saveAnswerDraft(JSONArray answers)
	{
		// The in-memory list is cleared first. The answers now live only in the database draft,
		// stored with the earlier draft ahead of them.
		answersList.clear();
		appendLog("Saving For Apply...");
		try
		{
			int bundleId=Integer.parseInt(categoryId);
			String previousAnswer=dataStore.getPersonalitySolvedAnswer(bundleId);
			dataStore.resetPersonalityAnswer(bundleId, appendJsonObjects(previousAnswer,answers).toString());
		}
		catch(NumberFormatException e)
		{

		}
	}

	private void skipQuestion() 
	{
		// Removing the entry before advancing keeps the counter in showQuestion accurate and makes
		// the end-of-quiz check possible.
		questionMap.remove(currentIndex);
		showQuestion(currentIndex+1);
	}

	public void bindSubmitClick()
	{
		submitButton.setOnClickListener(new OnClickListener() 
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) 
			{
				// The button's action is chosen by comparing its drawable's constant state:
				// "correct" submits the current answer and "next" moves on without recording.
				if(submitButton.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.correct).getConstantState()))
				{
					submitCurrentAnswer();
				}
				else if(submitButton.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.next).getConstantState()))
				{
					questionMap.remove(currentIndex);
					showQuestion(currentIndex+1);
				}
			}
		});
	}

	public void submitCurrentAnswer()
	{
		// Resets the id list for this question. The loop handles only the first tagged layout it
		// meets and then breaks, because showQuestion has already rebuilt the container.
		answerId=CommonUtils.EMPTY;
		LinearLayout linear = null;
		JSONObject optionJson=null;
		for(int i = 0;i < optionsContainer.getChildCount(); i++)
		{
			View child1 = optionsContainer.getChildAt(i);
			if (child1 instanceof LinearLayout)
			{
				// Checkbox path: the first pass joins the ids of all checked options with commas,
				// in display order.
				if(child1.getTag().toString().equalsIgnoreCase("checkBoxLayout"))
				{
					linear = (LinearLayout)child1;
					for(int j = 0;j < linear.getChildCount(); j++)
					{
						View child = linear.getChildAt(j);	
						if (child instanceof LinearLayout)
						{
							LinearLayout linear2=(LinearLayout)child;
							for(int k = 0;k < linear2.getChildCount(); k++)
							{
								View child2= linear2.getChildAt(k);
								if(child2 instanceof CheckBox )
								{
									CheckBox cb=(CheckBox) child2;
									String optionTag = cb.getTag().toString();
									try 
									{
										optionJson = new JSONObject(optionTag);
									} catch (JSONException e) {

										e.printStackTrace();
										optionJson=null;
									}
									String id=optionJson.optString("id");
									if(cb.isChecked())
									{
										// For example, checking options with ids 7 and 9 gives
										// "7,9".
										if(!answerId.equals(CommonUtils.EMPTY))
										{
											answerId=answerId+CommonUtils.COMMA+id;
										}
										else
										{
											answerId=id;
										}
									}
								}
							}
						}
					}
					boolean answered=false;
					boolean mismatch=false;
					// The second pass requires every checkbox to match its is_answer flag, checked
					// for "1" and unchecked for "0". The first mismatch stops both loops and marks
					// the answer wrong.
					for(int j = 0;j < linear.getChildCount() && !mismatch; j++)
					{
						View child = linear.getChildAt(j);	
						if (child instanceof LinearLayout)
						{
							LinearLayout linear2=(LinearLayout)child;
							for(int k = 0;k < linear2.getChildCount(); k++)
							{
								View child2= linear2.getChildAt(k);
								if(child2 instanceof CheckBox )
								{
									CheckBox cb=(CheckBox) child2;
									String optionTag = cb.getTag().toString();
									try 
									{
										optionJson = new JSONObject(optionTag);
									} catch (JSONException e) {

										e.printStackTrace();
										optionJson=null;
									}
									String isAnswer=optionJson.optString("is_answer");
									// For flags 1,0,1, checking the first and third options counts
									// as correct. Checking only the first fails at the third and
									// counts as wrong.
									if(cb.isChecked() && isAnswer.equals("1") || (!cb.isChecked() && isAnswer.equals("0")))
									{
										answered=true;
									}
									else
									{
										answered=false;
										mismatch=true;
										break;
									}
								}
							}
						}
					}
					if(answered)
					{
						recordChoiceAnswer(true, false,false);
					}
					else
					{
						recordChoiceAnswer(false, false,false);
					}
					// The answer is recorded before the entry is removed, because
					// recordChoiceAnswer looks up the question by currentIndex.
					questionMap.remove(currentIndex);
					showQuestion(currentIndex+1);
					break;
				}
				else if(child1.getTag().toString().equalsIgnoreCase("radioLayout"))
				{

					// Radio path: only the checked button is recorded, with its option id and
					// whether its is_answer flag is "1". If none is checked, nothing is recorded
					// or advanced.
					linear = (LinearLayout)child1;
					for(int j = 0;j < linear.getChildCount(); j++)
					{
						View child = linear.getChildAt(j);	
						if (child instanceof LinearLayout)
						{
							LinearLayout linear2=(LinearLayout)child;
							for(int k = 0;k < linear2.getChildCount(); k++)
							{
								View child2= linear2.getChildAt(k);
								if(child2 instanceof RadioButton )
								{

									RadioButton radioButton=(RadioButton) child2;
									if(radioButton.isChecked())
									{
										String optionTag = radioButton.getTag().toString();
										try 
										{
											optionJson = new JSONObject(optionTag);
										} catch (JSONException e)
										{
											e.printStackTrace();
										}
										String isAnswer=optionJson.optString("is_answer");
										answerId=optionJson.optString("id");
										if(isAnswer.equals("1"))
										{
											recordChoiceAnswer(true, false,false);
										}
										else
										{
											recordChoiceAnswer(false, false,false);
										}
										questionMap.remove(currentIndex);
										showQuestion(currentIndex+1);
										break;
									}
								}
							}
						}
					}
					break;
				}

				else if(child1.getTag().toString().equalsIgnoreCase("TextLayout"))
				{
					// Text path: the typed text is recorded with the incorrect code 1, since no
					// expected answer is compared here.
					linear = (LinearLayout)child1;
					for(int j = 0;j < linear.getChildCount(); j++)
					{
						View child = linear.getChildAt(j);	
						if(child instanceof EditText )
						{
							EditText et=(EditText) child;
							String userAnswer=et.getText().toString();
							recordTextAnswer(false, false,userAnswer);
							questionMap.remove(currentIndex);
							showQuestion(currentIndex+1);
							break;
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Binds the views, reads the question id list and bundle id from the intent, seeds the
	 * bundle's database state, trims the list to resume at the stored question, loads questions
	 * and then handles the camera permission.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questions_answers);
		dataStore=new QuestionApplyDatabase(this);
		optionsContainer=(LinearLayout) findViewById(R.id.llAll);
		networkIssueLayout = (LinearLayout)findViewById(R.id.llNetworkIssueText);
		questionWebView=(WebView) findViewById(R.id.txtQuestion);
		descriptionWebView =(WebView) findViewById(R.id.webDescription);
		progressBar = (ProgressBar) findViewById(R.id.pBar) ;
		networkIssueText = (TextView)findViewById(R.id.networkIssueText) ;
		submitButton = (CircleButton) findViewById(R.id.btnSubmitFloating);
		answerDescriptionLayout = (RelativeLayout) findViewById(R.id.rlAnswerDescription);
		rlErrorCase=(RelativeLayout)findViewById(R.id.rlErrorCase);
		rlAnim=(RelativeLayout)findViewById(R.id.rlAnim);
		rlAnim.setVisibility(View.GONE);
		questionsLeftLayout=(LinearLayout) findViewById(R.id.questionsleft_layout);
		questionsLeftLayout.setVisibility(View.VISIBLE);
		questionNumberText=(TextView) findViewById(R.id.questionnumber);
		questionScrollView= (ScrollView)findViewById(R.id.scrQuestionAnswers);
		setSubmitVisible(false);
		networkIssueLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				loadQuestions();
			}
		});
		questionIds=getIntent().getStringExtra("intent_quiz_id");
		categoryId=getIntent().getStringExtra("intent_quiz_bundle_id");
		String questionNumber=CommonUtils.EMPTY;
		{
			int bundleId=0;
			try
			{
				bundleId=Integer.parseInt(categoryId);
				questionNumber=dataStore.getCurrentQuestionNumber(bundleId);
				// Inserts a starting record for the bundle. A non-numeric bundle id skips this
				// block and leaves bundleId at 0 for the job-state check below.
				dataStore.insertPersonality(bundleId, CommonUtils.EMPTY, CommonUtils.EMPTY, 0, 0, 0, startStatus);
			}
			catch(NumberFormatException e)
			{

			}
			if(dataStore.getPersonalityJobState(bundleId).equals(CommonUtils.EMPTY))
			{	
				dataStore.updatePersonalityJobState(bundleId,startStatus);
			}
		}
		// Resuming applies only to a multi-id list that contains the stored id. For example, ids
		// "11,12,13,14" with stored id "13" become "13,14".
		if(!TextUtils.isEmpty(questionNumber) && questionIds.contains(CommonUtils.COMMA))
		{
			String questionIdsArray[]=splitValues(questionIds);
			List<String> questionIdsList=Arrays.asList(questionIdsArray);
			if(questionIdsList.contains(questionNumber))
			{
				int index=questionIdsList.indexOf(questionNumber);
				if(index!=-1)
				{
					questionIds=CommonUtils.EMPTY;
					for(int i=index; i<questionIdsArray.length;i++)
					{
						questionIds=!TextUtils.isEmpty(questionIds) ? questionIds+CommonUtils.COMMA+questionIdsArray[i] : CommonUtils.EMPTY+questionIdsArray[i];
					}
				}
			}
		}
		loadQuestions();
		// On devices with a front camera, the fragment opens at once if permissions are already
		// held. Otherwise the helper screen is shown first, and the fragment opens in onPostResume
		// once type 5 is granted.
		if(hasFrontCamera())
		{
			if(!hasCameraAndStoragePermission())
			{
				openPermissionHelper(AppUtils.typeThird);
			}
			else
			{
				openFragmentForContext(R.id.main_frame,AppUtils.applyQaType,categoryId);
			}
		}
	}

	@Override
	protected void onDestroy() 
	{
		// The dialog is dismissed and answers are saved while the lists still exist. After that
		// both are nulled so late callbacks return early.
		dismissProgressDialog();
		saveAnswers();
		questionMap=null;
		answersList=null;
		super.onDestroy();
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		// The flag is cleared after use, so the fragment opens only on the first resume after the
		// grant.
		if(permissionGranted)
		{
			openFragmentForContext(R.id.main_frame,AppUtils.applyQaType,categoryId);
		}
		permissionGranted=false;
	}

	/**
	 * Each option becomes a row holding a RadioButton and a WebView with the option's HTML or
	 * KaTeX content. The whole layout stays invisible until the last option's page has loaded.
	 */
	public void buildRadioOptions(JSONArray jsonOptionsArray)
	{
		final LinearLayout radioLayout = new LinearLayout(this);
		radioLayout.setOrientation(LinearLayout.VERTICAL);
		radioLayout.setTag("radioLayout");
		JSONObject optionObject;
		for(int option=0 ;option<jsonOptionsArray.length();option++)
		{

			try 
			{
				optionObject = jsonOptionsArray.getJSONObject(option);
				String data, answerText = optionObject.optString("option_text");
				String isLatex = optionObject.optString("latex");
				final RadioButton radioButton = new RadioButton(this);
				final WebView optionWebView = new WebView(this);
				optionWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(30, 20, 30, 0);
				radioButton.setTextColor(Color.parseColor("#000000"));
				radioButton.setButtonDrawable(R.drawable.radio_background);
				radioButton.setTag(optionObject);
				// The id is the option's index, which selectRadioButton compares to keep exactly
				// one row checked.
				radioButton.setId(option);
				LinearLayout radioButtonLayout=new LinearLayout(this);
				radioButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
				radioButtonLayout.setGravity(Gravity.CENTER_VERTICAL);
				radioButtonLayout.addView(radioButton);
				radioButton.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						setSubmitVisible(true);
						selectRadioButton(radioLayout, radioButton);
					}
				});
				// Tapping the option text selects its row as well. Returning true consumes the
				// touch so the WebView does not handle it.
				optionWebView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						setSubmitVisible(true);
						selectRadioButton(radioLayout, radioButton);
						return true;
					}
				});
				if(isLatex.equals("1"))
				{
					data="<!DOCTYPE html>\n"
							+"<meta charset=\"utf-8\">\n"
							+"<link rel=\"stylesheet\" href=" + ApiUrls.getCssUrl(this) + ">\n"
							+"<script src=" + ApiUrls.getJsUrl(this) + "></script>\n"
							+"<body  bgcolor=\"white\">\n" 
							+"<font color=\"black\">\n"
							+"<script>\n"
							+"  window.onload = function() {\n"
							+"\t  var html = katex.renderToString('"+escapeForScript(answerText)+"');\n"
							+"\t  \n"
							+"\t  \n"
							+"\t  \n"
							+"\t  var datadiv= document.getElementById('data');\n"
							+"\t  \n"	
							+"\t  datadiv.innerHTML=html;\n"	
							+"\t  \n"
							+"  };\n"
							+"</script>\n"
							+"<div id=\"data\"></div>\n"
							+"</font>\n"
							+"</body>\n";
				}
				else
				{
					data= "<html>\n"+"<body bgcolor=\"#FFFFFF\">\n"+"<font color=\"black\">\n"+answerText+"</font>\n"
							+"</body>\n"
							+"</html>";
				}
				optionWebView.setVerticalScrollBarEnabled(false);
				optionWebView.setHorizontalScrollBarEnabled(false);
				optionWebView.getSettings().setJavaScriptEnabled(true);
				optionWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				optionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				optionWebView.loadDataWithBaseURL(null,data,"text/html","utf-8", "about:blank");
				optionWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				radioButtonLayout.addView(optionWebView);
				radioLayout.addView(radioButtonLayout,params);
				// Only the last option waits for its page to finish and then reveals the layout.
				// The delay depends on whether that option uses LaTeX.
				if(option==jsonOptionsArray.length()-1)
				{
					optionWebView.setWebViewClient(new WebViewClient() 
					{	
						@Override
						public void onPageFinished(WebView view, String url) 
						{
							dismissProgressDialog();
							if(isLatex.equals("1"))
							{
								scheduleShowLayoutDelayed(radioLayout);
							}
							else
							{
								scheduleShowLayout(radioLayout);
							}
						}

						@Override
						public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) 
						{

						}
					});
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		// The hidden layout is added now and becomes visible through showLayout. The click binding
		// makes the submit button act on this question.
		radioLayout.setVisibility(View.INVISIBLE);
		optionsContainer.addView(radioLayout);
		bindSubmitClick();
	}

	/**
	 * Works like buildRadioOptions, but options are independent checkboxes. Any click shows the
	 * submit button, and the layout starts GONE rather than INVISIBLE until the last page loads.
	 */
	public void buildCheckBoxOptions(JSONArray jsonOptionsArray)
	{
		final LinearLayout checkBoxLayout = new LinearLayout(this);
		checkBoxLayout.setOrientation(LinearLayout.VERTICAL);
		checkBoxLayout.setTag("checkBoxLayout");
		JSONObject optionObject;
		for(int option=0 ;option<jsonOptionsArray.length();option++)
		{
			try 
			{
				optionObject = jsonOptionsArray.getJSONObject(option);
				String data, answerText = optionObject.optString("option_text");
				final String isLatex = optionObject.optString("latex");
				CheckBox checkbox = new CheckBox(this);
				final WebView cbWebView = new WebView(this);
				cbWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT); 
				params.setMargins(30, 20, 30, 0);
				checkbox.setTextColor(Color.parseColor("#000000"));
				checkbox.setButtonDrawable(R.drawable.check_box_background);
				checkbox.setTag(optionObject);
				LinearLayout checkBoxRow=new LinearLayout(this);
				checkBoxRow.setOrientation(LinearLayout.HORIZONTAL);
				checkBoxRow.setGravity(Gravity.CENTER_VERTICAL);
				checkBoxRow.addView(checkbox);
				checkbox.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						setSubmitVisible(true);
					}
				});
				if(isLatex.equals("1"))
				{
					data="<!DOCTYPE html>\n"
							+"<meta charset=\"utf-8\">\n"
							+"<link rel=\"stylesheet\" href=" + ApiUrls.getCssUrl(this) + ">\n"
							+"<script src=" + ApiUrls.getJsUrl(this) + "></script>\n"
							+"<body  bgcolor=\"white\">\n" 
							+"<font color=\"black\">\n"
							+"<script>\n"
							+"  window.onload = function() {\n"
							+"\t  var html = katex.renderToString('"+escapeForScript(answerText)+"');\n"
							+"\t  \n"
							+"\t  \n"
							+"\t  \n"
							+"\t  var datadiv= document.getElementById('data');\n"
							+"\t  \n"	
							+"\t  datadiv.innerHTML=html;\n"	
							+"\t  \n"
							+"  };\n"
							+"</script>\n"
							+"<div id=\"data\"></div>\n"
							+"</font>\n"
							+"</body>\n";
				}
				else
				{
					data= "<html>\n"+"<body bgcolor=\"#FFFFFF\">\n"+"<font color=\"black\">\n"+answerText+"</font>\n"
							+"</body>\n"
							+"</html>";
				}
				cbWebView.setVerticalScrollBarEnabled(false);
				cbWebView.setHorizontalScrollBarEnabled(false);
				cbWebView.getSettings().setJavaScriptEnabled(true);
				cbWebView.loadDataWithBaseURL(null,data,"text/html","utf-8", "about:blank");
				cbWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				checkBoxRow.addView(cbWebView);
				checkBoxLayout.addView(checkBoxRow,params);
				if(option==jsonOptionsArray.length()-1)
				{
					cbWebView.setWebViewClient(new WebViewClient() 
					{	
						@Override
						public void onPageFinished(WebView view, String url) 
						{
							dismissProgressDialog();
							if(isLatex.equals("1"))
							{
								scheduleShowLayoutDelayed(checkBoxLayout);
							}
							else
							{
								scheduleShowLayout(checkBoxLayout);
							}
						}

						@Override
						public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) 
						{

						}
					});
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		// showLayout later sets this layout to VISIBLE, so it takes no space until then.
		checkBoxLayout.setVisibility(View.GONE);
		optionsContainer.addView(checkBoxLayout);
		bindSubmitClick(); 
	}

	// function to perform logging ,firstly checking for log permission
	public void appendLog(String data)
	{
		// Nothing is written unless the stored preference enables logging.
		boolean permission=AppPreferences.getLogsNeedToPrint(getApplicationContext());
		if(permission)
		{
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			// Uses a relative "sdcard" path combined with the stored user name, and creates the
			// file on first use.
			File f = new File("sdcard/log"+AppPreferences.getName(this)+".file");
			if (!f.exists()) 
			{
				try
				{
					f.createNewFile();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// The writer opens in append mode, so each call adds one line ending in the timestamp.
			// Try-with-resources closes the file even when the write fails.
			try (BufferedWriter buf = new BufferedWriter(new FileWriter(f, true)))
			{
				buf.append(data+"   Time   "+timeStamp);
				buf.newLine();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
