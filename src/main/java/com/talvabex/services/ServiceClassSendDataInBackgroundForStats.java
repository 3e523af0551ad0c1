package com.talvabex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvabex.config.AppUtils;
import com.talvabex.database.QuestionApplyDatabase;
import com.talvabex.database.QuestionDatabase;
import com.talvabex.database.UserActionsCache;
import com.talvabex.helpers.ApiRequester;
import com.talvabex.model.CategoryAnswers;
import com.talvabex.network.ApiService;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background work started by the screens. With "intent_to_get_user_data_config" or
 * "intent_to_must_get_user_data_config" it fetches the registration form config and stores it
 * as the user detail data (the one UserInfoScreen reads); otherwise it sends what the app has stored and not
 * yet sent (the pending user actions, the test answers and the free quiz answers), then stops.
 */
public class ServiceClassSendDataInBackgroundForStats extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && (intent.hasExtra("intent_to_get_user_data_config")
                || intent.hasExtra("intent_to_must_get_user_data_config"))) {
            Map<String, String> params = new HashMap<>();
            params.put("type", "reg");
            new ApiService(this, new ApiService.ApiServiceCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(Exception e) {
                    stopSelf(startId);
                }

                @Override
                public void onSuccess(String response) {
                    AppPreferences.setUserDetailData(ServiceClassSendDataInBackgroundForStats.this, response);
                    stopSelf(startId);
                }
            }).postRequest(new ApiUrls(this).getUserConfigurationUrl(), params);
        } else {
            ApiRequester apiRequester = new ApiRequester(this);
            UserActionsCache userActionsCache = new UserActionsCache(this);
            while (userActionsCache.getNextUnusedEntry() != null) {
                apiRequester.sendNextPending();
            }
            sendStoredAnswers(startId);
        }
        return START_NOT_STICKY;
    }

    /** Sends the first stored answers not yet sent, marks them sent on success, then goes on with the next ones. */
    private void sendStoredAnswers(final int startId) {
        final QuestionApplyDatabase questionApplyDatabase = new QuestionApplyDatabase(this);
        final QuestionDatabase questionDatabase = new QuestionDatabase(this);
        final int testId = questionApplyDatabase.getFirstUnsolvedTestId();
        final CategoryAnswers categoryAnswers = testId == AppUtils.nullErrorCode ? questionDatabase.getUnsolvedAnswer() : null;
        if (testId == AppUtils.nullErrorCode && categoryAnswers == null) {
            stopSelf(startId);
            return;
        }
        final String answers = categoryAnswers == null ? questionApplyDatabase.getTestSolvedAnswer(testId) : categoryAnswers.getAnswers();
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppPreferences.getUid(this));
        params.put("passkey", AppPreferences.getRegistrationSession(this));
        params.put("answers", answers);
        if (categoryAnswers == null) {
            params.put("test_id", String.valueOf(testId));
        }
        new ApiService(this, new ApiService.ApiServiceCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Exception e) {
                stopSelf(startId);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    if (!new JSONObject(response).optString("status").equalsIgnoreCase("success")) {
                        stopSelf(startId);
                        return;
                    }
                } catch (JSONException e) {
                    stopSelf(startId);
                    return;
                }
                if (categoryAnswers == null) {
                    questionApplyDatabase.updateTestSolvedAnswer(testId, unsent(questionApplyDatabase.getTestSolvedAnswer(testId), answers));
                } else {
                    int categoryId = categoryAnswers.getCategoryId();
                    questionDatabase.updateSolvedAnswerData(categoryId, unsent(questionDatabase.getSolvedAnswerData(categoryId), answers));
                }
                sendStoredAnswers(startId);
            }
        }).postRequest(new ApiUrls(this).getSendAdaptiveAnswersUrl(), params);
    }

    /** The stored answers whose question is not among the sent ones. */
    private static String unsent(String stored, String sent) {
        JSONArray remaining = new JSONArray();
        try {
            Set<Integer> sentIds = new HashSet<>();
            JSONArray sentAnswers = new JSONArray(sent);
            for (int i = 0; i < sentAnswers.length(); i++) {
                sentIds.add(sentAnswers.optJSONObject(i).optInt("question_id"));
            }
            JSONArray storedAnswers = new JSONArray(stored);
            for (int i = 0; i < storedAnswers.length(); i++) {
                if (!sentIds.contains(storedAnswers.optJSONObject(i).optInt("question_id"))) {
                    remaining.put(storedAnswers.optJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return remaining.toString();
    }
}
