/*
 * Collects app-wide constants and helpers for Android features: phone-number checks, version
 * lookup, HTML wrapping, feedback email, background indexing requests and the common request
 * parameters. Most helpers go through context.getApplicationContext(), so any Context can be
 * passed in. Shared state lives in public static fields, such as the share text set by
 * setShareData, and the preference-backed helpers read their values from AppPreferences.
 */
package com.talvabex.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;

import com.talvabex.GetDataInBackgroundService;
import com.talvabex.R;
import com.talvabex.util.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    public static int  defaultTimeout = 10 * 60 ;
    public static int  unknownErrorCode = -12345 ;

    public static int  requestCode = 112;

    public static int  stepOne =1,stepTwo=2 ;

    public static int  defaultCount = 0;

    public static int  typeFirst = 1010,typeSecond=1011, typeThird=1012, typeFourth=1013, typeFifth=1014 ;

    public static int  defaultErrorCode = -400;

    /**
     * Maps each constant to a two-letter code; BY_CODE is filled in the static block after all
     * constants exist, so fromCode works as soon as the enum loads.
     */
    public enum Language {
        HINDI("hi"),ENGLISH("en");

        private String code;

        Language(String code) {
            this.code=code;

        }

        public String getCode() {
            return code;
        }

        public static final Map<String, AppUtils.Language> BY_CODE = new HashMap<>();
        static{
            for(AppUtils.Language language : values()){
                BY_CODE.put(language.getCode(), language);
            }
        }
        /**
         * Returns null for a code not in the map, e.g. "fr"; the lookup is case-sensitive, so "EN"
         * also gives null.
         */
        public static AppUtils.Language fromCode(String code) {return BY_CODE.get(code);}
    }

    public static Boolean enabledFlag;

    public static int  levelOne = 1,levelNone = 0, levelZero = 0,levelDefault=1;

    /**
     * emptyErrorCode, nullErrorCode and defaultErrorCode all hold -400, so these cases cannot be
     * told apart by value.
     */
    public static int  emptyErrorCode = -400 , nullErrorCode = -400, largeNumber = 654321, negativeLargeNumber = -654321 , defaultUserRating =2000, negativeLargeNumberAlt = -654321;

    public static String videoResumePackage = "com.videoresume";
    public static String freeResumePackage = "com.FreeResumeBuilder";
    public static String hiringAppPackage="co.hiringapp";

    // the path is built but never stored
    static {
        Boolean defaultFlag = Boolean.FALSE;
        String certificatesPath = Environment.getExternalStorageDirectory() + "/CareerHub/Certificates";
    }

    /**
     * Values overlap: statusPending and statusActive are both 1, so comparisons by value treat
     * them as the same status.
     */
    public static int statusPending = 1,statusApproved = 2, statusActive = 1, statusRejected = 3,statusExpired = 5,statusDraft = 4;

    public static int maxItemCount = 100;
    public static int countryListRequestCode = 150;

    public static int zeroValue = 0;
    /**
     * These reuse numbers from the line above: statusDone equals statusRejected (3), statusClosed
     * equals statusDraft (4) and statusHold equals statusExpired (5).
     */
    public static int statusDone = 3, statusClosed = 4, statusHold = 5, statusArchived = 6;

    public static String  ipUrlPattern="(http:\\/\\/)\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b(\\/)";

    public static String  bundledType = "bundled";
    public static String  normalType = "normal";

    public static String  normalQaType = "normalQA";

    public static String applyQaType = "applyQA";

    public static String valueYes = "yes";

    public static String valueNo = "no";

    public static String shareText, shareSubject, shareUrl;

    /**
     * Overwrites all three share fields together; later readers see only the values from the most
     * recent call.
     */
    public static void setShareData(String text, String subject, String url, Context context) {
        shareText = text;
        shareSubject = subject;
        shareUrl = url;
    }

    /**
     * Passes the indexing data to GetDataInBackgroundService as intent extras, with
     * intent_app_indexing set to true, and starts the service on the application context.
     */
    public static void startAppIndexing(String title, String description, String url,Context context){
        Intent intent = new Intent(context.getApplicationContext(), GetDataInBackgroundService.class);
        intent.putExtra("intent_app_indexing", Boolean.TRUE);
        intent.putExtra("intent_app_indexing_title", title);
        intent.putExtra("intent_app_indexing_message", description);
        intent.putExtra("intent_app_indexing_deep_url", url);
        context.getApplicationContext().startService(intent);
    }

    /**
     * Accepts three shapes: ten characters not starting with "0" (e.g. "9876543210"), eleven
     * starting with "0" ("09876543210"), or thirteen starting with "+91" ("+919876543210"). Only
     * length and prefix are checked, not whether the characters are digits.
     */
    public static boolean isValidPhoneNumber(String phone){
        if(!phone.isEmpty()) {
            int length = phone.length();
            if (length < 10) {
                return false;
            } else if (!phone.startsWith(CommonUtils.ZERO) && length == 10) {
                return true;
            } else if (phone.startsWith(CommonUtils.ZERO) && length == 11) {
                return true;
            } else if(phone.startsWith(CommonUtils.ZERO ) && length >11){
                return false;
            } else if (phone.startsWith(CommonUtils.COUNTRY_CODE_IN) && length == 13) {
                return true;
            } else if(phone.startsWith(CommonUtils.COUNTRY_CODE_IN) && length>13){
                return false;
            }else {
                return false;
            }
        }
        else{
            return false;
        }
    }

    /**
     * Returns the installed versionCode as text, or null if the package lookup throws.
     */
    public static String getAppVersion(Context context){
        String verCode = null;
        try {
            verCode = String.valueOf(context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * Inserts the given markup unescaped into a centered div within a full HTML page that has a
     * fixed background color and white text.
     */
    public static String wrapHtmlBody(String html){

        String body_start = "<div class=\"center\">";
        String body_end = "</div>";

        return "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<style>\n" +
                ".center {\n" +
                "    text-align: center;\n" +
                "}\n" +
                "</style>" +
                "<body bgcolor=\"#80CBC4\">\n" +
                "<font color=\"white\">\n" +
                body_start +
                html +
                body_end+
                "</font>\n" +
                "</body>\n" +
                "</html>";
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject combines the
     * app name with getAppVersion, and the body is converted from HTML to styled text.
     */
    public static void sendFeedbackEmail(Context context,String emailBody) {
        String email = AppPreferences.getEmail(context.getApplicationContext());
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(
                "mailto:" + Uri.encode("feedback@mail.example")));

        String subject = "Feedback for " + context.getApplicationContext().getString(R.string.app_name) + " ver ("+ getAppVersion(context) +")";

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));

        context.startActivity(Intent.createChooser(emailIntent, "Send feedback via email..."));
    }

    /**
     * If the package lookup fails, app_ver and packageName are left out of the map, so receivers
     * must tolerate their absence.
     */
    public static HashMap<String,String> buildRequestParams(Context context,String uid){
        HashMap<String,String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("passkey", AppPreferences.getRegistrationSession(context));
        params.put("userFrom",context.getApplicationContext().getString(R.string.skillmap_app_unique_name));
        params.put("locale",AppPreferences.getLanguageOrDefault(context,"locale"));
        PackageInfo pInfo = null;
        try {
            pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            params.put("app_ver",String.valueOf(pInfo.versionCode));
            params.put("packageName", pInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Always returns a non-null object: empty stored text, unparsable text (jsonObject stays null)
     * and "{}" each produce a new empty JSONObject.
     */
    public static JSONObject getStoredJson(Context context){
        String jsonString = AppPreferences.getFunctionalitiesData(context);
        JSONObject jsonObject = null;
        if(TextUtils.isEmpty(jsonString)){
            return new JSONObject();
        }
        try{
            jsonObject = new JSONObject(jsonString);
        }catch (JSONException je){
            je.printStackTrace();
        }
        if(CommonUtils.isJsonEmpty(jsonObject)){
            return new JSONObject();
        }
        return jsonObject;
    }
}
