/*
 * Runs a sign-up form that asks one question at a time, with the steps defined by a JSON
 * configuration fetched from the server and cached in preferences. onCreate binds the views and
 * calls startFormFlow. That either requests the configuration, after which onDataLoaded stores it
 * and calls initConfig, or restores saved answers and resumes at the last step key. processStep
 * looks up a FormField by key, records fieldType, fieldKey and nextStep, and calls the setup
 * method that shows the matching widget; onClick on the continue button validates that widget,
 * stores the answer with saveAnswer and moves on. A "DONE" step posts the answers map, and a
 * success reply opens HomeActivity; pickers in other activities report back through
 * onActivityResult with request codes 0, 2 and 201.
 */
package com.talvabex.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.config2.FormConfig;
import com.talvabex.customviews.MessageBanner;
import com.talvabex.data.FormField;
import com.talvabex.data.FormState;
import com.talvabex.database.InterestedActionsDb;
import com.talvabex.helpers.LocaleHelper;
import com.talvabex.model.FormChoice;
import com.talvabex.model.SelectableItem;
import com.talvabex.util.AppPreferences;
import com.talvabex.widget.TagCloudLinkView;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoScreen extends BaseActivity implements OnClickListener{

	private TextView selectionView, descriptionView;
	private TextView pinIconView;
	private EditText inputField;
	private Button nextBtn;
	private FormConfig configStore;
	private RelativeLayout dropDownLayout;
	private androidx.appcompat.app.ActionBar actionBar;
	/**
	 * These describe the step now on screen: processStep sets all three before calling a setup
	 * method, and onClick reads them to choose the validation branch and the next step.
	 */
	private String fieldType = CommonUtils.EMPTY;
	private String fieldKey = CommonUtils.EMPTY;
	private String nextStep = CommonUtils.EMPTY;
	/**
	 * Every answer collected so far, keyed by field key; saveAnswer writes the whole map to
	 * preferences as JSON, and submitForm sends it with the user details added.
	 */
	private Map<String,String> answers = new HashMap<String, String>();
	/**
	 * Options of the current drop-down step; resetFields empties the list and setupDropDownField
	 * replaces it with the step's options.
	 */
	private ArrayList<FormChoice> choices = new ArrayList<FormChoice>();
	/**
	 * True between onResume and onStop; showProgress checks it, so no progress dialog is created
	 * while the activity is stopped.
	 */
	private boolean resumed = false;
	/**
	 * Location ids are filled from saved answers, picker results or preferences; the state picker
	 * receives countryId and the city picker receives stateId.
	 */
	private String cityId = CommonUtils.EMPTY;
	private String stateId = CommonUtils.EMPTY;
	private String countryId = CommonUtils.EMPTY;
	private Button btnTagSelection;
	/**
	 * Tags returned by TagSearch; they are passed back in when it reopens so the earlier choice is
	 * shown, and showTags edits this same list on delete.
	 */
	private ArrayList<SelectableItem> selectedTags = new ArrayList<SelectableItem>();
	private TagCloudLinkView mTCLVTags;
	private RelativeLayout mRlTagsContainer;
	private MessageBanner mMessageBanner;
	private ProgressDialog progressDialog;




	/**
	 * Resumes where the user left off: the last key is saved by processStep on each step, and
	 * saved answers are loaded first so earlier location ids are available to the resumed step.
	 */
	private void startFormFlow() {

		String registrationData = AppPreferences.getUserDetailData(this);
		// An empty cached configuration means the form was never fetched; onDataLoaded continues
		// the flow from the start key when the reply arrives.
		if (registrationData.isEmpty())
			// NO Registration Api response
			requestRegistration();
		else {

			// Stored User Answers
			loadSavedAnswers();

			// Stored Entered Key
			String enteredKey = AppPreferences.getUserEnteredLastKey(this);
			initConfig(enteredKey);
		}
	}

	private void loadSavedAnswers() {

		// Skips loading when answers already has entries, so answers held in memory are not
		// replaced by the stored copy.
		if (!answers.isEmpty())
			return;

		String savedAnswers = AppPreferences.getUserConfigurationAnswers(this);
		if(TextUtils.isEmpty(savedAnswers))
			return;

		try {
			JSONObject jsnAnswers = new JSONObject(savedAnswers);
			if (CommonUtils.isJsonEmpty(jsnAnswers))
				return;

			// Each stored key is copied into answers. The three residence keys also refill the id
			// fields, so pickers work after a restart: {"residingStateId":"12"} sets stateId to
			// "12", and the city step then opens CityList for state 12.
			Iterator<String> keys = jsnAnswers.keys();

			while (keys.hasNext()) {
				String key = keys.next();
				String value = jsnAnswers.getString(key);

				// Save answer in global map
				answers.put(key, value);
				if (key.equalsIgnoreCase("residingCountryId"))
					countryId = value;
				else if (key.equalsIgnoreCase("residingStateId"))
					stateId = value;
				else if (key.equalsIgnoreCase("residingCityId"))
					cityId = value;
			}
		} catch (JSONException e) {
			// A malformed value stops the copy at that key; the keys read before it stay in
			// answers.
			e.printStackTrace();
		}
	}

	private void requestRegistration() {

		Map<String,String> params = new HashMap<String, String>();
		// The "reg" type asks for the form configuration; onDataLoaded recognises the reply by the
		// configuration URL.
		params.put("type", "reg");

		postRequestWithCache(session.getUserConfigurationUrl(), params, true);
	}

	private void dismissProgress() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void hideKeyboard() {

		// Only a focused view gives a window token to close the soft keyboard with; with no focus,
		// nothing happens.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void openStatePicker() {

		Intent stateIntent = new Intent(UserInfoScreen.this, StateList.class);
		stateIntent.putExtra("country_id", countryId);
		stateIntent.putExtra("intent_city_need_to_ask", AppUtils.valueNo);
		// Request code 2 sends the StateList result to the state branch of onActivityResult, which
		// reads state_name and state_id.
		startActivityForResult(stateIntent, 2);

	}

	/**
	 * Every setup method starts here, so only the new step's widget is visible, the old text,
	 * choices and tags are gone, and the continue button stays hidden until the user types or
	 * picks something.
	 */
	private void resetFields() {

		// Input Fields
		inputField.setVisibility(View.GONE);
		dropDownLayout.setVisibility(View.GONE);
		mRlTagsContainer.setVisibility(View.GONE);

		// Data Setting
		selectionView.setText(CommonUtils.EMPTY);
		descriptionView.setText(CommonUtils.EMPTY);
		btnTagSelection.setText(CommonUtils.EMPTY);
		inputField.setText(CommonUtils.EMPTY);
		pinIconView.setText(CommonUtils.EMPTY);
		choices.clear();
		mTCLVTags.getTags().clear();

		// Hide Button
		setButtonVisible(false,nextBtn);

		// Hide Key board
		hideKeyboard();
	}

	/**
	 * Must run before startFormFlow, because the setup methods reached through processStep use
	 * these views.
	 */
	private void bindViews() {

		// Drop Down
		dropDownLayout = (RelativeLayout) findViewById(R.id.relDropDown);
		mRlTagsContainer = (RelativeLayout)findViewById(R.id.mRlTags);
		// Next Button
		nextBtn	= (Button) findViewById(R.id.btnContinueFloating);
		btnTagSelection = (Button) findViewById(R.id.mBtnAdd);
		inputField = (EditText) findViewById(R.id.mTextInput);

		nextBtn.setOnClickListener(this);
		pinIconView	= (TextView) findViewById(R.id.pinIcon);
		selectionView		= (TextView) findViewById(R.id.txtHintAndSelection);
		descriptionView		= (TextView)findViewById(R.id.mTxtMsgDescription);
		mTCLVTags = (TagCloudLinkView) findViewById(R.id.tagsLayout);

		actionBar = getSupportActionBar();

		// Any edit reveals the continue button. onClick still rejects empty text, for example
		// after a user types and then deletes everything.
		inputField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				setButtonVisible(true,nextBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setupStateField(FormField inputData) {

		resetFields();
		dropDownLayout.setVisibility(View.VISIBLE);

		// For the "hi" language, the action bar title and hint are a fixed Hindi text instead of
		// the configuration's textHint; in both branches a tap opens StateList.
		String language = AppPreferences.getLanguageOrDefault(this, "locale");
		if(language.equalsIgnoreCase("hi")){

			String fontHint	= inputData.getFontHint();
			pinIconView.setText(fontHint);
			String textHint	= "राज्य चुनें";
			if(actionBar != null)
				actionBar.setTitle("राज्य चुनें".toUpperCase());

			selectionView.setHint(textHint);
			dropDownLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openStatePicker();
				}
			});
		}
		else{

			String title = inputData.getTitle();
			String textHint	= inputData.getTextHint();
			String fontHint	= inputData.getFontHint();
			if(actionBar != null)
				actionBar.setTitle(textHint.toUpperCase());

			pinIconView.setText(fontHint);
			selectionView.setHint(textHint);

			dropDownLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openStatePicker();
				}
			});
		}
	}

	/**
	 * Rewrites the entire map as one JSON object on each call, so the stored string matches
	 * answers and loadSavedAnswers can rebuild it. A repeated key keeps only its latest value.
	 */
	private void saveAnswer(String key,String value){

		// Save answer in global map
		answers.put(key, value);

		// Save Answer in JSON Format
		JSONObject jsnObject = new JSONObject();

		for (Map.Entry<String, String> entry : answers.entrySet()){
			try {
				jsnObject.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		AppPreferences.setUserConfigurationAnswers(this, jsnObject.toString());
	}

	private void setupCityField(FormField inputData) {

		resetFields();
		dropDownLayout.setVisibility(View.VISIBLE);

		String title = inputData.getTitle();
		String textHint	= inputData.getTextHint();
		String fontHint	= inputData.getFontHint();
		if(actionBar != null)
			actionBar.setTitle(textHint.toUpperCase());

		pinIconView.setText(fontHint);
		selectionView.setHint(textHint);

		// The listener reads stateId when tapped, not when set up, so it uses the value chosen in
		// the state step or restored from saved answers.
		dropDownLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCityPicker(stateId);
			}
		});
	}

	private void setupEditTextField(FormField inputData) {

		resetFields();
		inputField.setVisibility(View.VISIBLE);

		String title = inputData.getTitle();
		String textHint	= inputData.getTextHint();
		String keyPadType = inputData.getKeypadType();
		if(actionBar != null)
			actionBar.setTitle(title.toUpperCase());

		inputField.setHint(textHint);

		// Maps the configured keypad type to an input type; any value other than the four listed
		// gives plain text. For example, "email" gives the text class with the email-address
		// variation.
		switch (keyPadType) {
		case "string":
			inputField.setInputType(InputType.TYPE_CLASS_TEXT);
			break;

		case "number":
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;

		case "phone":
			inputField.setInputType(InputType.TYPE_CLASS_PHONE);
			break;

		case "email":
			inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;

		default:
			inputField.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
	}



	private void setupTagField(FormField inputData) {

		resetFields();


		/**
		 * Empty the answer here.
		 */

		AppPreferences.savePreferenceValue(this, fieldKey, CommonUtils.EMPTY);


		mRlTagsContainer.setVisibility(View.VISIBLE);

		String title = inputData.getTitle();
		if(actionBar != null)
			actionBar.setTitle("SELECT SKILLS/ROLES");

		final String textHint = inputData.getTextHint();
		final String remoteConfig	= inputData.getRemoteConfigParam();
		descriptionView.setHint(title);
		btnTagSelection.setText(textHint);

		// TagSearch receives the remote config parameter, the current selection and the header
		// text; its result comes back under request code 201.
		btnTagSelection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(UserInfoScreen.this, TagSearch.class);
				intent.putExtra("intent_tag_remote_config_param", remoteConfig);
				intent.putExtra("intent_already_selected_tags", selectedTags);
				intent.putExtra("intent_tags_selection_top_header", textHint);
				startActivityForResult(intent, 201);
			}
		});
	}

	private void openCityPicker(String stateId) {

		// An empty or "0" state id shows a toast and does not open the list, because cities are
		// listed per state; the result returns under request code 0.
		if(stateId.isEmpty() || stateId.equals("0")){
			Toast.makeText(UserInfoScreen.this, "Please Choose a State", Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(this, CityList.class);
		intent.putExtra("state_id", stateId);
		startActivityForResult(intent, 0);
	}

	private void saveSelectedTags(ArrayList<SelectableItem> tags){

		// Builds comma-joined id and name strings. For example, tags (5, "Java") and (9, "SQL")
		// store "5,9" and "Java,SQL"; an empty list stores two empty strings.
		String resultTagIds = CommonUtils.EMPTY, resultTagNames = CommonUtils.EMPTY;
		for(SelectableItem item : tags){

			if(resultTagIds.isEmpty())
				resultTagIds = resultTagIds + item.getId();
			else
				resultTagIds = resultTagIds + CommonUtils.COMMA + item.getId();

			if(resultTagNames.isEmpty())
				resultTagNames = resultTagNames + item.getName();
			else
				resultTagNames = resultTagNames + CommonUtils.COMMA + item.getName();
		}

		AppPreferences.savePreferenceValue(this, fieldKey, resultTagIds);
		AppPreferences.setTagName(this, fieldKey, resultTagNames);
	}

	private void submitForm(Map<String, String> params) {

		Map<String, String> submitParams = new HashMap<String, String>();
		String uId = AppPreferences.getUid(getApplicationContext());

		// The user fields are put after putAll, so they replace any answer stored under the same
		// names.
		submitParams.putAll(params);
		submitParams.put("user_id",uId);
		submitParams.put("passkey", AppPreferences.getRegistrationSession(this));
		submitParams.put("skillMapAppId", getApplicationContext().getString(R.string.skillmap_app_unique_name));

		postRequest(session.getAddUpdateUserUrl(), submitParams);
	}

	@Override
	public void onError(VolleyError request, String errorMessage) {

	}

	@Override
	public void showProgress(boolean show) {

		// Routes the base class callback to the private dialog helpers.
		if (show)
			showProgress();
		else
			dismissProgress();
	}

	@Override
	public void updatePermissionState(boolean granted, int requestCode) {

	}

	@Override
	public void onDataLoaded(String data, String suffixUrl) {

		// Replies are told apart by URL. A configuration reply is cached and the flow restarts
		// from the configuration's start key, because the entered key passed on is empty.
		if (suffixUrl.equalsIgnoreCase(session.getUserConfigurationUrl())) {

			AppPreferences.setUserDetailData(this, data);

			initConfig(CommonUtils.EMPTY);
		}

		else if (suffixUrl.equalsIgnoreCase(session.getAddUpdateUserUrl())) {

			// Success is detected only by this text in the reply; any other reply leaves the user
			// on the current step.
			if (data.contains("User Registered Successfully")) {

				AppPreferences.markSkillRelatedScreenCompleted(this);

				Intent intent = new Intent(UserInfoScreen.this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				this.finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		String location;
		// Three picker results are handled. A cancelled result, a null intent or another request
		// code returns before the continue button is shown.
		if (requestCode == 201 && resultCode == RESULT_OK && intent != null) {

			// add skills to the skills View
			selectedTags =  (ArrayList<SelectableItem>) intent.getSerializableExtra("intent_after_selected_tags");
			// The tags are saved to preferences before they are drawn, so the stored id string
			// matches the view.
			saveSelectedTags(selectedTags);
			showTags(selectedTags);

		}

		//		City Requested
		else if (requestCode == 0 && resultCode == RESULT_OK && null != intent)
		{
			location = intent.getStringExtra("city");
			// Picker results only set the displayed text and the id; the answer is saved when the
			// user presses continue.
			cityId = intent.getStringExtra("id");
			setSelectionText(location);
		}

		//		State Requested
		else if (requestCode == 2 && resultCode == RESULT_OK && null != intent)
		{
			location = intent.getStringExtra("state_name");
			stateId = intent.getStringExtra("state_id");
			setSelectionText(location);

		}

		else
			return;

		setButtonVisible(true,nextBtn);
	}

	@Override
	public void onClick(View v) {

		// Only the continue button uses this listener. Each branch rejects an empty value, saves
		// it under fieldKey, then submits on "DONE" or processes nextStep.
		switch(v.getId()){

		case R.id.btnContinueFloating:

			//EDIT TEXT
			if(fieldType.equalsIgnoreCase("EditText")){

				String enteredText	= inputField.getText().toString();
				if(enteredText.isEmpty()){
					mMessageBanner.show("This Field can't be empty", Toast.LENGTH_SHORT);
					return;
				}

				saveAnswer(fieldKey, enteredText);

				// Check the next screen
				if(nextStep.equalsIgnoreCase("DONE"))
					submitForm(answers);

				else
					processStep(nextStep);
			}

			//DATE SELECTION
			else if(fieldType.equalsIgnoreCase("calender")){

				String dateSelected	= selectionView.getText().toString();
				if(dateSelected.isEmpty()){
					mMessageBanner.show("This Field can't be empty", Toast.LENGTH_SHORT);
					return;
				}

				saveAnswer(fieldKey, dateSelected);

				// Check the next screen
				if(nextStep.equalsIgnoreCase("DONE"))
					submitForm(answers);

				else
					processStep(nextStep);
			}

			//YEAR SELECTION
			else if(fieldType.equalsIgnoreCase("year")){

				String yearSelected	= selectionView.getText().toString();
				if(yearSelected.isEmpty()){
					mMessageBanner.show("This Field can't be empty", Toast.LENGTH_SHORT);
					return;
				}

				saveAnswer(fieldKey, yearSelected);

				// Check the next screen
				if(nextStep.equalsIgnoreCase("DONE"))
					submitForm(answers);

				else
					processStep(nextStep);
			}

			else if(fieldType.equalsIgnoreCase("drop_down_new_page")){

				// This branch saves selectedId rather than the displayed name, and replaces "##"
				// in nextStep with that id. For example, with a next step of "step_##" and id
				// "101", the next key becomes "step_101".
				String entityNameSelected	= selectionView.getText().toString();
				if(entityNameSelected.isEmpty()){
					mMessageBanner.show("This Field can't be empty", Toast.LENGTH_SHORT);
					return;
				}

				// Store Qualification
				if(fieldKey.equalsIgnoreCase("qualification")){
					AppPreferences.setUserQualification(this, selectedId);
					AppPreferences.setUserQualificationName(this, selectedName);
				}

				// Store Current Country
				else if(fieldKey.equalsIgnoreCase("residingCountryId")){
					countryId = selectedId;
					AppPreferences.setCurrentCountryId(this, countryId);
					AppPreferences.setCurrentCountryName(this, selectedName);

					fetchCountryData();
				}

				// Save Answer
				saveAnswer(fieldKey, selectedId);

				// Check the next screen
				if(nextStep.equalsIgnoreCase("DONE"))
					submitForm(answers);
				else
					processStep(nextStep.replace("##", selectedId));
			}

			// STORE State in preference
			else if(fieldType.equalsIgnoreCase("drop_down_states")){

				String textSelected	= selectionView.getText().toString();
				if(textSelected.isEmpty()){
					mMessageBanner.show("This Field can't be empty", Toast.LENGTH_SHORT);
					return;
				}

				// The state and city branches save the ids set by onActivityResult as answers; the
				// displayed names go only to preferences.
				AppPreferences.setCurrentState(getApplicationContext(), textSelected);
				AppPreferences.setCurrentStateId(getApplicationContext(), stateId);

				// Save Answer
				saveAnswer(fieldKey, stateId);

				// Check the next screen
				if(nextStep.equalsIgnoreCase("DONE"))
					submitForm(answers);
				else
					processStep(nextStep);
			}


			// With city Id
			else if(fieldType.equalsIgnoreCase("drop_down_cities")){

				String cityName	= selectionView.getText().toString();
				if(cityName.isEmpty()){
					mMessageBanner.show("This Field can't be empty", Toast.LENGTH_SHORT);
					return;
				}

				AppPreferences.setCurrentCity(getApplicationContext(), cityName);
				AppPreferences.setCurrentCityId(getApplicationContext(), cityId);

				// Save Answer
				saveAnswer(fieldKey, cityId);

				// Check the next screen
				if(nextStep.equalsIgnoreCase("DONE"))
					submitForm(answers);
				else
					processStep(nextStep);
			}

			else if(fieldType.equalsIgnoreCase("tagFill")){

				/**
				 * The user has to add at least one tag on this screen
				 */
				if(mTCLVTags.getTags().isEmpty()){
					mMessageBanner.show("Please add at least one", Toast.LENGTH_SHORT);
					return;
				}

				// Get the Stored Value
				String result = AppPreferences.getPreferenceValue(this, fieldKey);

				saveAnswer(fieldKey, result);

				// For userRoles the tag names also become the stored query string; processStep
				// checks it to skip this step later.
				if(fieldKey.equalsIgnoreCase("userRoles")){

					String tagNames = AppPreferences.getTagName(this, fieldKey);
					AppPreferences.setQueryString(this, tagNames);
				}

				// Check the next screen
				if(nextStep.equalsIgnoreCase("DONE"))
					submitForm(answers);
				else
					processStep(nextStep);
			}
			break;
		}
	}

	/**
	 * Inclusive on both ends: 1990 to 1993 gives four strings, and a start above the end gives an
	 * empty list.
	 */
	private ArrayList<String> rangeOfStrings(int start, int end) {

		ArrayList<String> years = new ArrayList<String>();

		for (int i = start; i <= end; i++) {
			years.add(String.valueOf(i));
		}
		return years;
	}

	private void showDatePicker(final TextView view) {

		// The picker opens on today's date; the chosen date goes through updateDateText into the
		// given view.
		final Calendar myCalendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker v, int year,
					int monthOfYear, int dayOfMonth) {

				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDateText(myCalendar, view);
			}

		};

		// Perform Calendar Operation
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				dateSetListener,
				myCalendar.get(Calendar.YEAR),
				myCalendar.get(Calendar.MONTH),
				myCalendar.get(Calendar.DAY_OF_MONTH)
				);

		datePickerDialog.show();
	}

	private void updateDateText(Calendar c,TextView view){

		String myFormat = "MM/dd/yyyy";
		// Locale.US keeps the digits ASCII whatever the device language. For example, 5 March 2001
		// becomes "03/05/2001", the text that onClick saves as the answer.
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		view.setText(sdf.format(c.getTime()));

		setButtonVisible(true,nextBtn);
	}

	private void showOptionsDialog(final List<String> options,final TextView view) {

		// The options are shown as plain strings; a choice writes its text into the view and
		// reveals the continue button.
		final CharSequence[] items = options.toArray(new String[options.size()]);
		AlertDialog.Builder dialogBox = new AlertDialog.Builder(UserInfoScreen.this);
		dialogBox.setTitle("Select");
		dialogBox.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				String selectedObject = items[which].toString();
				view.setText(selectedObject);
				setButtonVisible(true,nextBtn);

			}
		});

		AlertDialog alertDialog = dialogBox.create();
		alertDialog.show();
	}

	/**
	 * Process on step data
	 * @param stepKey key of the step to show
	 */
	private void processStep(String stepKey) {

		// Our Task is Done
		if (stepKey.equalsIgnoreCase("DONE")) {

			// "DONE" ends the form with all collected answers.
			submitForm(answers);
			return;
		}

		// Saving the key before the lookup lets startFormFlow resume at this step after a restart.
		AppPreferences.setUserEnteredLastKey(this,stepKey);
		FormField inputData = configStore.findFormForInput(stepKey);

		// A key missing from the configuration triggers a new configuration request; onDataLoaded
		// then restarts from the start key.
		if (inputData == null) {

			requestRegistration();
			return;
		}
		else {

			fieldType	= inputData.getControlType();
			fieldKey	= inputData.getKey();
			nextStep	= inputData.getNextArr();



			// All steps pass when the language is "en", and all non-city steps pass in other
			// languages. For any other language, the city step submits the form instead of being
			// asked.
			if(AppPreferences.getLanguageOrDefault(this, "locale").equalsIgnoreCase("en") || !fieldKey.equalsIgnoreCase("residingCityId")) {
				if (fieldKey.equalsIgnoreCase("residingCountryId")) {

					// A country already stored (not CommonUtils.ZERO) answers this step
					// automatically, and the flow continues to the next step with "##" replaced by
					// that id.
					countryId = AppPreferences.getCurrentCountryId(this);
					if (!countryId.equalsIgnoreCase(CommonUtils.ZERO)) {
						saveAnswer(fieldKey, countryId);

						if (nextStep.equalsIgnoreCase("DONE"))
							submitForm(answers);
						else
							processStep(nextStep.replace("##", countryId));

						return;
					}
				}

				// A stored query string means roles were already chosen, so the roles step submits
				// the form at once.
				if (!AppPreferences.getQueryString(this).isEmpty() && fieldKey.equalsIgnoreCase("userRoles")) {
					submitForm(answers);
					return;
				}
			}
			else {
				// City is not asked for other languages
				submitForm(answers);
				return;
			}

			resetFields();

			// A control type not listed here leaves the cleared layout with no widget and a hidden
			// continue button.
			if (fieldType.equalsIgnoreCase("EditText"))
				setupEditTextField(inputData);

			else if (fieldType.equalsIgnoreCase("calender"))
				setupDateField(inputData);

			else if (fieldType.equalsIgnoreCase("year"))
				setupYearField(inputData);

			else if (fieldType.equalsIgnoreCase("drop_down_new_page"))
				setupDropDownField(inputData);

			else if (fieldType.equalsIgnoreCase("drop_down_states"))
				setupStateField(inputData);

			else if (fieldType.equalsIgnoreCase("drop_down_cities"))
				setupCityField(inputData);
			else if (fieldType.equalsIgnoreCase("tagFill"))
				setupTagField(inputData);
		}
	}


	private void setupYearField(FormField inputData) {

		resetFields();
		dropDownLayout.setVisibility(View.VISIBLE);

		String title = inputData.getTitle();
		String textHint	= inputData.getTextHint();
		String fontHint	= inputData.getFontHint();

		int minYear	= inputData.getMinYear();
		int maxYear	= inputData.getMaxYear();
		pinIconView.setText(fontHint);
		selectionView.setHint(textHint);

		// The year list is built once when the step is set up. For example, a minimum of 2000 and
		// a maximum of 2002 offer "2000", "2001" and "2002".
		final ArrayList<String> years = rangeOfStrings(minYear, maxYear);

		dropDownLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptionsDialog(years, selectionView);
			}
		});
	}

	private void setupDateField(FormField inputData) {

		resetFields();
		dropDownLayout.setVisibility(View.VISIBLE);

		String title = inputData.getTitle();
		String textHint	= inputData.getTextHint();
		String fontHint	= inputData.getFontHint();

		pinIconView.setText(fontHint);
		selectionView.setHint(textHint);

		// The date text shown in selectionView is what the calender branch of onClick saves.
		dropDownLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(selectionView);
			}
		});
	}

	private void setupDropDownField(FormField inputData) {

		resetFields();
		dropDownLayout.setVisibility(View.VISIBLE);


		// For "hi", the hint comes from string resources and the action bar title is not changed;
		// both branches replace choices with the step's options.
		if(AppPreferences.getLanguageOrDefault(this, "locale").equalsIgnoreCase("hi")){

			String title = getResources().getString(R.string.enter_qualification_msg);
			String textHint	= getResources().getString(R.string.selectqualification);
			String fontHint	= inputData.getFontHint();
			pinIconView.setText(fontHint);
			selectionView.setHint(textHint);

			choices = inputData.getOptions();
			dropDownLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSelectionDialog(choices, selectionView, nextBtn);
				}
			});
		}
		else{

			String title = inputData.getTitle();
			String textHint	= inputData.getTextHint();
			if(actionBar != null)
				actionBar.setTitle(textHint.toUpperCase());

			String fontHint	= inputData.getFontHint();
			pinIconView.setText(fontHint);
			selectionView.setHint(textHint);

			choices = inputData.getOptions();
			dropDownLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSelectionDialog(choices, selectionView, nextBtn);
				}
			});
		}
	}

	private void initConfig(String enteredKey) {

		String jsonText = AppPreferences.getUserDetailData(this);
		try {

			configStore = new FormConfig(jsonText, "userConfig");
			// An empty entered key starts at the configuration's start key; otherwise the saved
			// key resumes the form.
			String stepKey = TextUtils.isEmpty(enteredKey) ? configStore.getStartKey() : enteredKey;
			processStep(stepKey);

		} catch (JSONException e) {
			e.printStackTrace();
			// A configuration that cannot be parsed is fetched again; the reply goes through
			// onDataLoaded back to this method.
			requestRegistration();
		}
	}

	private void showProgress() {

		// A new dialog is created only when none is showing and the activity is resumed; the user
		// can cancel it with back.
		if ((progressDialog == null || !progressDialog.isShowing())&& resumed) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.please_wait));
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	private void showTags(final ArrayList<SelectableItem> tags){

		// Rebuilds the tag view from the list each time, so it matches the last TagSearch result.
		mTCLVTags.getTags().clear();

		if(!tags.isEmpty()){

			try {
				mTCLVTags.setVisibility(View.VISIBLE);

				for(int i=0;i<tags.size();i++)
					mTCLVTags.addTag(new FormState(
							1,
							tags.get(i).getName(),
							CommonUtils.EMPTY,
							CommonUtils.EMPTY,
							true
							));

			}catch(Exception e){
				e.printStackTrace();
			}

			// Deleting a tag removes the same position from the list and saves again. For example,
			// deleting "Java" from Java and SQL leaves the stored ids as "9".
			mTCLVTags.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {
				@Override
				public void onTagDeleted(FormState state, int position) {

					tags.remove(position);
					saveSelectedTags(tags);

				}
			});
		}
		mTCLVTags.refreshTags();
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setContentView(R.layout.user_info);
		LocaleHelper.setLocale(getResources(), AppPreferences.getLanguageOrDefault(this, "locale"));

		mMessageBanner = new MessageBanner(this);
		InterestedActionsDb db = new InterestedActionsDb(getApplicationContext());

		// Views must be bound before startFormFlow, whose setup methods use them.
		bindViews();

		// Implement Form Flow
		startFormFlow();

		syncUserData(db);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with onStop, which clears the flag, to bracket the period when showProgress may
		// open a dialog.
		resumed = true;
	}

	@Override
	protected void onStop() {
		super.onStop();

		resumed = false;
	}

	private void setSelectionText(String text) {
		selectionView.setText(text);
	}

}
