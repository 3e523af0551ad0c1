package com.talvabex.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talvabex.config.AppUtils;
import com.talvabex.database.InterestedActionsDb;
import com.talvabex.model.JobDetail;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.AppPreferences;

import d.a.a.n;
import d.a.a.u;
import d.a.a.w.p;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InterestSubmitter {
    private Context context;
    private InterestedActionsDb localStore;
    private int defaultStatus = 1;
    private ApiUrls apiUrls;
    
    public InterestSubmitter(Context context){
        this.context = context;
        apiUrls = new ApiUrls(context);
        localStore = new InterestedActionsDb(context);
    }
    
    
    public void sendInterestRequest(final int walkinId, final String walkinState){
        RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().a("add_interested_request");
        if (!walkinState.equalsIgnoreCase(JobDetail.BOOKMARKED) && !walkinState.equalsIgnoreCase(JobDetail.BOOKMARKED_REMOVED)){
            localStore.setSendType(walkinId, walkinState);
        }
        String url = apiUrls.getAddInterestedUrl();

        /**
         @param uid  User ID
         @param passkey
         @param app_ver
         @param walkin_state
         @param walkin_id
         */
        n<String> request = new p(1, url,
                new d.a.a.p.b_2<String>() {
                    @Override
                    public void a(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            String msgType = jsonResponse.optString("type");
                            if (msgType.equalsIgnoreCase("ok")) {
                                if (!walkinState.equalsIgnoreCase(JobDetail.BOOKMARKED) && !walkinState.equalsIgnoreCase(JobDetail.BOOKMARKED_REMOVED)) {
                                    localStore.setReflectedFlag(walkinId, defaultStatus);
                                }else {
                                    localStore.setSyncedStatus(walkinId, AppUtils.levelOne);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new d.a.a.p.a_2() {
            @Override
            public void a(u error) {

            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> o() throws d.a.a.a_2 {
                Map<String, String> headers = AppUtils.buildRequestParams(context, AppPreferences.getUid(context.getApplicationContext()));
                return headers;
            }

            @Override
            protected Map<String, String> q() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("walkin_id",walkinId + "");
                parameters.put("uid",AppPreferences.getUid(context));
                parameters.put("walkin_state", walkinState);
                parameters.put("passkey", AppPreferences.getRegistrationSession(context));

                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                    int versionCode = pInfo.versionCode;
                    parameters.put("app_ver", String.valueOf(versionCode));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }



                return parameters;
            }
        };
        request.b(false);
        request.a(new d.a.a.e_2(5000, 0, 1.0F));
        request.b("add_interested_request");
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }
}
