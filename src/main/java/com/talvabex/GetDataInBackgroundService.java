/*
 * Runs as a started service that, depending on which extra the start intent carries, fetches job
 * details, job info, state/city, state or country data from the server, pushes entries to the
 * Firebase app index, or stores and flushes queued API requests. Network calls go through the base
 * class's send methods, and results come back through onResponse, onDataReceived and
 * onRequestError, which route by comparing the request URL with the known endpoint URLs. Job
 * details go to the prefetch database, lookup data to AppPreferences, and queued requests live in
 * the calling-details database with a status value. onRequestStatusChanged tracks which URLs are
 * in flight so the service stops itself once none are.
 */
package com.talvabex;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.talvabex.base.ApiServiceBase;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.database.PrefetchDbHelper;
import com.talvabex.database.QuestionDatabase;
import com.talvabex.model.RequestDetail;
import com.talvabex.model.SelectableItem2;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppPreferences;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import com.talvabex.helpers.ResponseDecoder;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataInBackgroundService extends ApiServiceBase {

	/**
	 * Id string of the last jobs-info request, kept so onResponse can save it next to the
	 * response; it holds one value, so a second jobs-info request before the first answers
	 * replaces it.
	 */
	private String currentIds;
	private PrefetchDbHelper jobDetailsDao;
	private CallingDetailsDatabase requestDao;
	/**
	 * Maps request URL to whether it is in flight; keyed by URL, so two requests to the same
	 * endpoint share one entry, and entries are set to false rather than removed.
	 */
	private Map<String, Boolean> pendingRequests = new HashMap<>();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The database helpers are created here, before any onStartCommand, so every handler can
		// use them.
		jobDetailsDao = new PrefetchDbHelper(this);
		requestDao = new CallingDetailsDatabase(this);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// With no intent there is no extra to choose a task from, so nothing is done.
		if (intent == null) {
			return START_NOT_STICKY;
		}

		String jobIds;
		// Extras are checked in this order and the first one present wins, so an intent carrying
		// several runs only one task; only this branch falls through to the job-details request
		// after the chain, all others return.
		if (intent.hasExtra("intent_start_service_for_details")) {
			jobIds = intent.getStringExtra("intent_start_service_for_details");
		} else if (intent.hasExtra("intent_state_city_data")) {
			// State/city data is fetched only while the stored value is empty, so once it has been
			// saved later intents do nothing.
			if (AppPreferences.getAllCitiesMappedWithStates(this).isEmpty()) {
				requestUserData();
			} else {
				stopServiceIfIdle();
			}

			return START_NOT_STICKY;
		} else if (intent.hasExtra("intent_state_data")) {
			requestStates();

			return START_NOT_STICKY;
		} else if (intent.hasExtra("intent_country_data")) {
			requestCountries();

			return START_NOT_STICKY;
		} else if (intent.hasExtra("intent_job_data_from_gcm")) {
			if (intent.hasExtra("intent_jobs_ids")) {
				jobIds = intent.getStringExtra("intent_jobs_ids");
				// An id string containing the separator (several ids) also triggers the jobs-info
				// request; a single id only gets job details.
				if (jobIds.contains(CommonUtils.COMMA)) {
					requestJobsInfo(jobIds);
				}
				requestJobDetails(jobIds);
			}

			return START_NOT_STICKY;
		} else if (intent.hasExtra("intent_app_indexing")) {
			String title = intent.getStringExtra("intent_app_indexing_title");
			String description = intent.getStringExtra("intent_app_indexing_message");
			String deepLinkingUrl = intent.getStringExtra("intent_app_indexing_deep_url");

			Indexable userAction = new Indexable.Builder().setName(title).setUrl(deepLinkingUrl)
					.build();

			indexItems(new Indexable[] {userAction});
			stopServiceIfIdle();

			return START_NOT_STICKY;
		} else if (intent.hasExtra("intent_app_indexing_leaderboard_report_card")) {
			//to update leaderboard and report card of all the skills
			indexLeaderboardAndReportCards();
			stopServiceIfIdle();

			return START_NOT_STICKY;
		} else if (intent.hasExtra("intent_app_indexing_for_multiple_jobs")) {
			// To update the indexing of all job listings
			indexJobListings();
			stopServiceIfIdle();

			return START_NOT_STICKY;
		} else if (intent != null && intent.hasExtra("intent_save_and_send_data")) {
			saveRequestFromIntent(intent);
			return START_NOT_STICKY;
		} else if (intent != null && intent.hasExtra("intent_send_data")) {
			sendPendingRequests();
			stopServiceIfIdle();
			return START_NOT_STICKY;
		} else {
			// An intent with none of the known extras is ignored.
			return START_NOT_STICKY;
		}

		requestJobDetails(jobIds);

		// Every path returns START_NOT_STICKY, so a killed process is not restarted to redo the
		// task.
		return START_NOT_STICKY;
	}

	/**
	 * The request is stored with status 0 first and the whole queue is then flushed, so it leaves
	 * in the same batch as any earlier unsent rows; if the insert fails, the trace is printed and
	 * older pending rows are still sent.
	 */
	private void saveRequestFromIntent(Intent intent) {
		String requestedApi = intent.getStringExtra("intent_requested_api");
		String requestedApiSendDataJson = intent.getStringExtra("intent_requested_api_send_data");
		String requestedApiSendHeaderJson = intent.getStringExtra("intent_requested_api_send_header");
		String requestedApiType = intent.getStringExtra("intent_requested_api_type");
		String requestedApiDataType = intent.getStringExtra("intent_requested_api_data_type");

		try {
			// 0: stored, not yet sent
			this.requestDao.insertRequestDetails(requestedApi, requestedApiSendDataJson, requestedApiSendHeaderJson, requestedApiType,
					requestedApiDataType, 0);
		} catch (SQLDataException ex) {
			ex.printStackTrace();
		}

		sendPendingRequests();
	}

	/**
	 * Both listeners are empty, so the result of the index update is never acted on.
	 */
	private void indexItems(Indexable[] indexables) {
		Task<Void> task = FirebaseAppIndex.getInstance().update(indexables);
		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void result) {
			}
		});

		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception exception) {
			}
		});
	}

	/**
	 * All ids go in the single "id" parameter with uid fixed at "0"; the response is matched in
	 * onResponse by this same URL and written by storeJobDetails.
	 */
	private void requestJobDetails(String ids) {
		Map<String, String> params = new HashMap<>();
		params.put("id", ids);
		params.put("uid", "0");
		params.put("passkey", AppPreferences.getRegistrationSession(this));

		sendRequest(ApiUrls.getJobDetailsUrl(), params, AppUtils.buildRequestParams(this, AppPreferences.getUid(getApplicationContext())));
	}

	private void requestJobsInfo(String ids) {
		String url = ApiUrls.getJobsInfoUrl();
		Map<String, String> params = new HashMap<>();
		params.put("walkinIds", ids);
		params.put("uid", "0");
		params.put("page", "1");
		params.put("app_ver", getAppVersion());
		// Set before sending so the id string is available when the response arrives in
		// onResponse.
		setCurrentIds(ids);
		sendRequest(url, params, AppUtils.buildRequestParams(this, AppPreferences.getUid(getApplicationContext())));
	}

	/**
	 * For every skill, builds three entries (leaderboard, report card, skill page) from templates
	 * in the "appIndexing" config section: URL templates are formatted with the skill id, titles
	 * with the skill name, and the report-card title also gets the user name as a second argument;
	 * four skills give twelve entries sent in one update.
	 */
	private void indexLeaderboardAndReportCards() {
		QuestionDatabase db = new QuestionDatabase(this);
		Map<Integer, String> attemptedCategories = db.getAttemptedCategories();
		if (attemptedCategories == null) {
			return;
		}

		JSONObject configJson = getConfigJson(this);
		JSONObject appIndexingConfig = configJson.optJSONObject("appIndexing");
		if (CommonUtils.isJsonEmpty(appIndexingConfig)) {
			return;
		}
		JSONObject skillIndexing = appIndexingConfig.optJSONObject("skillIndexing");
		JSONObject leaderboardIndexing = appIndexingConfig.optJSONObject("leaderboardIndexing");
		JSONObject reportCardIndexing = appIndexingConfig.optJSONObject("reportCardIndexing");

		String leaderboardTitle = leaderboardIndexing.optString("title");
		String reportCardTitle = reportCardIndexing.optString("title");
		String skillTitle = skillIndexing.optString("title");

		String leaderboardAppIndexingUrl = leaderboardIndexing.optString("appIndexingUrl");
		String reportCardAppIndexingUrl = reportCardIndexing.optString("appIndexingUrl");
		String skillIndexingUrl = skillIndexing.optString("appIndexingUrl");

		List<Indexable> userActionsList = new ArrayList<>();
		for (Map.Entry<Integer, String> entry : attemptedCategories.entrySet()) {
			Integer skillId = entry.getKey();
			String skillName = entry.getValue();

			String leaderboardUrl = String.format(leaderboardAppIndexingUrl, skillId);
			String reportCardUrl = String.format(reportCardAppIndexingUrl, skillId);
			String skillSpecificUrl = String.format(skillIndexingUrl, skillId);

			String leaderboardEntryTitle = String.format(leaderboardTitle, skillName);
			String reportCardTitleStr = String.format(reportCardTitle, skillName, AppPreferences.getName(this));
			String skillSpecificTitle = String.format(skillTitle, skillName);

			Indexable leaderboardEntry = new Indexable.Builder().setName(leaderboardEntryTitle).setUrl(leaderboardUrl).build();

			Indexable reportCard = new Indexable.Builder().setName(reportCardTitleStr).setUrl(reportCardUrl).build();

			Indexable userSkillAction = new Indexable.Builder().setName(skillSpecificTitle).setUrl(skillSpecificUrl).build();

			userActionsList.add(leaderboardEntry);
			userActionsList.add(reportCard);
			userActionsList.add(userSkillAction);
		}

		// With no skills the list stays empty and no index update is made.
		if (userActionsList.size() > 0) {
			Indexable[] array = userActionsList.toArray(new Indexable[userActionsList.size()]);
			indexItems(array);
		}
	}

	/**
	 * Decrypts the response, then for each element of "payload" reads the inner "payload" object's
	 * "id" as an int and stores the whole element under it; any exception stops the loop but rows
	 * already inserted stay, so if the third element has no numeric id only the first two are
	 * saved.
	 */
	private void storeJobDetails(String data) {
		try {
			String decrypted = ResponseDecoder.decrypt(data);
			JSONObject jsonObject = new JSONObject(decrypted);
			JSONArray responseArray = jsonObject.optJSONArray("payload");
			for (int i = 0; i < responseArray.length(); i++) {
				JSONObject job = responseArray.optJSONObject(i);
				int walkInId = Integer.parseInt(job.optJSONObject("payload").optString("id"));
				jobDetailsDao.updateDetail(walkInId, job.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one entry for every city and selected domain pair, so 3 cities and 2 domains give 6
	 * entries; the URL template gets the domain with spaces turned into underscores ("Data
	 * Science" becomes "Data_Science"), the city name and city code, and the title gets the city
	 * name and unchanged domain.
	 */
	private void indexJobListings() {
		ArrayList<SelectableItem2> citiesArray = requestDao.getCities();
		String[] domains = splitToArray(AppPreferences.getQueryString(this));
		List<Indexable> userActionsList = new ArrayList<>();

		JSONObject configJson = getConfigJson(this);
		JSONObject appIndexingConfig = configJson.optJSONObject("appIndexing");
		if (CommonUtils.isJsonEmpty(appIndexingConfig)) {
			return;
		}

		JSONObject jobListIndexing = appIndexingConfig.optJSONObject("jobListIndexing");
		String titleFromJson = jobListIndexing.optString("title");
		String appIndexingUrlFromJson = jobListIndexing.optString("appIndexingUrl");
		for (SelectableItem2 item : citiesArray) {
			for (String domain : domains) {
				String cityName = item.getName();
				int cityCode = item.getId();
				String jobListUrl = String.format(appIndexingUrlFromJson, domain.replace(" ", "_"), cityName, cityCode);
				String cityTitle = String.format(titleFromJson, cityName, domain);
				Indexable userAction = new Indexable.Builder().setName(cityTitle).setUrl(jobListUrl).build();
				userActionsList.add(userAction);
			}
		}

		if (userActionsList.size() > 0) {
			Indexable[] arrayNew = userActionsList.toArray(new Indexable[userActionsList.size()]);
			indexItems(arrayNew);
		}
	}

	public void setCurrentIds(String currentIds) {
		this.currentIds = currentIds;
	}

	public String getCurrentIds() {
		return currentIds;
	}

	public void requestUserData() {
		sendSimpleRequest(ApiUrls.getStateCityDataUrl(), AppUtils.buildRequestParams(this, AppPreferences.getUid(getApplicationContext())));
	}

	public void requestStates() {
		HashMap<String, String> params = new HashMap<>();
		sendRequest(ApiUrls.getStatesUrl(), params, AppUtils.buildRequestParams(this, AppPreferences.getUid(getApplicationContext())));
	}

	public void requestCountries() {
		HashMap<String, String> params = new HashMap<>();
		sendRequest(ApiUrls.getCountriesUrl(), params, AppUtils.buildRequestParams(this, AppPreferences.getUid(getApplicationContext())));
	}

	/**
	 * Stops the service when no URL is marked true; the isEmpty check covers the case where no
	 * request ever reported its status. For example {jobs: false, states: true} keeps it running,
	 * and once states finishes every value is false and stopSelf is called.
	 */
	private void stopServiceIfIdle() {
		if (pendingRequests.isEmpty()) {
			stopSelf();
			return;
		}
		boolean containsTrue = false;
		for (Map.Entry<String, Boolean> entry : pendingRequests.entrySet()) {
			if (entry.getValue()) {
				containsTrue = true;
				break;
			}
		}

		if (!containsTrue) {
			stopSelf();
		}
	}

	/**
	 * Sends every queued row in one batch keyed by its row id as a string, with payload, headers,
	 * url, requestType and contentType; the local queuedRequests list is the database queue,
	 * separate from the pendingRequests field.
	 */
	private void sendPendingRequests() {
		ArrayList<RequestDetail> queuedRequests = requestDao.getPendingRequests();

		if (queuedRequests == null || queuedRequests.isEmpty()) {
			return;
		}

		HashMap<String, JSONObject> params = new HashMap<>();

		for (RequestDetail request : queuedRequests) {
			JSONObject requestObj = new JSONObject();

			try {
				if (!TextUtils.isEmpty(request.getRequestedApiSendData())) {
					JSONObject json = new JSONObject(request.getRequestedApiSendData());
					requestObj.put("payload", json);
				}

				if (!TextUtils.isEmpty(request.getRequestedApiSendHeader())) {
					JSONObject json = new JSONObject(request.getRequestedApiSendHeader());
					requestObj.put("headers", json);
				}

				// The stored URL is rewritten with the current base URL at send time, using
				// ipUrlPattern as a regular expression.
				requestObj.put("url",
						request.getRequestedApi().replaceAll(AppUtils.ipUrlPattern, ApiUrls.getBaseUrl()));

				// 1: being sent
				requestDao.updateRequestInProgress(request.getRequestDetailId(), 1);

				requestObj.put("requestType", request.getRequestedApiType());
				requestObj.put("contentType", request.getRequestApiDataType());
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			// The row id key is what onResponse and onRequestError later use to delete or reset
			// the row.
			params.put(String.valueOf(request.getRequestDetailId()), requestObj);
		}

		sendBatchRequest(ApiUrls.getSendDataUrl(), params, AppUtils.buildRequestParams(this, AppPreferences.getUid(getApplicationContext())));
	}

	@Override
	public void onResponse(Object response, String url) {
		// URLs are compared case-insensitively against the same getters used when sending.
		if (url.equalsIgnoreCase(ApiUrls.getJobDetailsUrl())) {
			String result = CommonUtils.toNonEmptyString(response);
			if (!TextUtils.isEmpty(result)) {
				storeJobDetails(result);
			}
		} else if (url.equalsIgnoreCase(ApiUrls.getStateCityDataUrl())) {
			dispatchResponse(response, url);
		} else if (url.equalsIgnoreCase(ApiUrls.getStatesUrl())) {
			String result = CommonUtils.toNonEmptyString(response);
			if (!TextUtils.isEmpty(result)) {
				AppPreferences.setStateData(this, result);
			}
		} else if (url.equalsIgnoreCase(ApiUrls.getCountriesUrl())) {
			String result = CommonUtils.toNonEmptyString(response);
			if (!TextUtils.isEmpty(result)) {
				AppPreferences.setCountryData(this, result);
			}
		} else if (url.equalsIgnoreCase(ApiUrls.getJobsInfoUrl())) {
			String data = CommonUtils.toNonEmptyString(response);
			if (!TextUtils.isEmpty(data)) {
				// The ids and the data are saved together, so the stored info can be matched to
				// the ids it was fetched for.
				AppPreferences.setLatestWalkInId(this, getCurrentIds());
				AppPreferences.setLatestWalkInIdData(this, data);
			}
		} else if (url.equalsIgnoreCase(ApiUrls.getSendDataUrl())) {
			// Only a response with type "ok" and a non-empty payload changes the queue; rows whose
			// ids are not listed in it are not touched here.
			JSONObject jsonResponse = CommonUtils.toJsonObject(response);

			if (CommonUtils.isJsonEmpty(jsonResponse)) {
				return;
			}

			String responseType = jsonResponse.optString("type");
			if (responseType.equalsIgnoreCase("ok")) {
				JSONObject okObject = jsonResponse.optJSONObject("payload");
				if (CommonUtils.isJsonEmpty(okObject)) {
					return;
				}

				// Requests confirmed by the server are removed from the queue
				Iterator<?> keys = okObject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					int rowId = Integer.parseInt(key);
					requestDao.deleteRequestDetails(rowId);
				}
			}
		}
	}

	/**
	 * On a batch failure, data is the map that was sent, so each of its keys is a row id to reset.
	 */
	@Override
	public void onRequestError(Exception e, String url, Map<String, JSONObject> data) {
		if (url.equalsIgnoreCase(ApiUrls.getSendDataUrl())) {
			for (Map.Entry<String, JSONObject> entry : data.entrySet()) {
				String rowId = entry.getKey();
				// back to 0 so the request is sent again later
				requestDao.updateRequestInProgress(Integer.parseInt(rowId), 0);
			}
		}
	}

	/**
	 * Failures are ignored for every URL.
	 */
	@Override
	public void onFailure(Exception e, String url) {
	}

	/**
	 * A finished request is marked false rather than removed, then the idle check decides whether
	 * to stop.
	 */
	@Override
	public void onRequestStatusChanged(boolean started, String url) {
		if (started) {
			pendingRequests.put(url, true);
		} else {
			pendingRequests.put(url, false);
			stopServiceIfIdle();
		}
	}

	/**
	 * Only state/city data is stored from this callback; data for other URLs is ignored.
	 */
	@Override
	public void onDataReceived(String data, String url) {
		if (url.equalsIgnoreCase(ApiUrls.getStateCityDataUrl())) {
			AppPreferences.setAllCitiesMappedWithStates(this, data);
		}
	}
}
