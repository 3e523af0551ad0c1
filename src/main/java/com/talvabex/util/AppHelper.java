package com.talvabex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talvabex.R;
import com.talvabex.activities.CountryScreen;
import com.talvabex.activities.GoogleLoginScreen;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.NormalCaseStartScreen;
import com.talvabex.activities.UserInfoScreen;
import com.talvabex.config.CommonUtils;
import com.talvabex.receivers.ReferrerCatcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AppHelper {

    /**
     * util function : return random color (for profile box rendering)
     */
    public static int randomCardColor(Context context){
        int[] colors = context.getResources().getIntArray(R.array.cardColors);
        return colors[new Random().nextInt(colors.length)];
    }

    /**
     * normalize phone number
     */
    public static String normalizePhoneNumber(String phone){

        //temp : for edit text
        if(org.apache.commons.lang3.StringUtils.isEmpty(phone)) return phone;

        //return as it is, if number has digits less than 10
        if(phone.length()<10) return phone;

        //human been rendering
        if(phone.length() == 10 && (phone.startsWith("9") || phone.startsWith("8")
                || phone.startsWith("7") || phone.startsWith("6"))){
            return new StringBuilder()
                    .append("91")
                    .append(phone).toString();
        }
        else if(phone.length() == 10){
            return phone;
        }
        else {

            //remove all spaces in number
            phone = phone.replace(" ", "");

            if(phone.length()<10) return phone;
            if(phone.length() == 10){
                return new StringBuilder()
                        .append("91")
                        .append(phone).toString();
            }else{
                //remove +91 if exist
                if(phone.startsWith("+91")){
                    phone = phone.replace("+91", "");
                }

                //common string : -
                //used in some numbers in contacts (-)
                phone = phone.replace("-","");

                if(phone.length()<10) return phone;
                if(phone.length() == 10){
                    return new StringBuilder()
                            .append("91")
                            .append(phone).toString();
                }

                //check if user has entered number with 0 in starting
                if(phone.startsWith("0")){

                    if(phone.startsWith("09") || phone.startsWith("08") || phone.startsWith("07") || phone.startsWith("06")){
                        phone = phone.substring(1);
                    }
                }

                if(phone.length()==10)
                    phone = new StringBuilder()
                            .append("91")
                            .append(phone).toString();

                return phone;
            }
        }
    }

    /**
     * hide keyboard
     */
    public static void hideKeyboard(Activity activity){
        InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentView = activity.getCurrentFocus();
        if (currentView == null) {
            currentView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }

    public String formatElapsed(long millis) {

        int hours = (int) (millis / 3600000);
        millis %= 3600000;
        int min = (int) millis / 60000;
        millis %= 60000;
        int sec = (int) millis / 1000;


        String elapsed = hours > 0 ? hours +":" : "";
        elapsed += min +":";
        elapsed += sec < 10 ? "0" + sec : sec;

        return elapsed;
    }

    /**
     * Parse job date time and return nicely formatted String
     */
    public String timeAgo( String date ) {

        if(!TextUtils.isEmpty(date)) {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date createdDate = null;
            try {
                createdDate = formatter.parse(date);

            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }

            long diff = System.currentTimeMillis() - createdDate.getTime();
            long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

            if (diffDays < 7) {

                if (diffDays == 0)
                    return "Today";

                if (diffDays == 1)
                    return "1 day ago";

                return diffDays + " days ago";

            } else if (diffDays < 30) {

                if (diffDays < 14)
                    return "1 week ago";

                return diffDays / 7 + " weeks ago";

            } else if (diffDays < 60) {

                return "1 month ago";

            } else {

                return diffDays / 30 + " months ago";
            }

        }//end of size zero check

        //return null if variable is empty
        return null;
    }

    /**
     * open appropriate next screen
     */
    public void openNextScreen(Activity activity){

        Intent intentToLaunch;
        boolean isFromDeferred = false;

        if(ReferrerCatcher.hasReferralData){

            ReferrerCatcher.hasReferralData = false;

            //check if user has selected country manually
            if(AppPreferences.getCurrentCountryId(activity).equalsIgnoreCase(CommonUtils.ZERO)){
                intentToLaunch = new Intent(activity, CountryScreen.class);
            }else{
                intentToLaunch = new Intent(activity, GoogleLoginScreen.class);
            }

            intentToLaunch.putExtra("intent_is_from_deferred",Boolean.TRUE);
        }else {

            if (!AppPreferences.getIsRegistered(activity.getApplicationContext())) {

                //by default value
                isFromDeferred = false;

                if(activity.getIntent().hasExtra("intent_is_from_deferred")){
                    isFromDeferred = activity.getIntent().getBooleanExtra("intent_is_from_deferred",false);
                }

                //check if user has selected country manually
                if(AppPreferences.getCurrentCountryId(activity.getApplicationContext()).equalsIgnoreCase(CommonUtils.ZERO)){
                    intentToLaunch = new Intent(activity, CountryScreen.class);
                }else{
                    //check if user has logged in with google - at last screen
                    //check if user google login session is active...
                    if (!AppPreferences.getUserGoogleLogin(activity)) {

                        //user has not logged in with google
                        intentToLaunch = new Intent(activity, GoogleLoginScreen.class);

                    } else {

                        //user has logged in with google...direct to normal start case screen
                        intentToLaunch = new Intent(activity, NormalCaseStartScreen.class);
                    }
                }

                intentToLaunch.putExtra("intent_is_from_deferred",isFromDeferred);
            } else {
                //user is registered
                if (AppPreferences.getSkillRelatedScreenCompleted(activity.getApplicationContext())) {

                    String walkinIds = AppPreferences.getWalkinAfterInstall(activity.getApplicationContext());

                    intentToLaunch = new Intent(activity, HomeActivity.class);

                    if (!CommonUtils.isBlankOrZero(walkinIds)) {
                        intentToLaunch.putExtra("intent_jobs_ids", walkinIds);
                        intentToLaunch.putExtra("firstLogin", true);
                    }
                } else {

                    //check if user has selected country
                    if(!AppPreferences.getCurrentCountryId(activity.getApplicationContext()).equalsIgnoreCase(CommonUtils.ZERO)){

                        //if user has selected country, its a valid value, so open User Info Screen
                        intentToLaunch = new Intent(activity, UserInfoScreen.class);
                    }else {

                        //prompt to select country
                        intentToLaunch = new Intent(activity, CountryScreen.class);

                        isFromDeferred = false;

                        intentToLaunch.putExtra("intent_is_from_deferred",isFromDeferred);
                    }
                }
            }
        }

        activity.startActivity(intentToLaunch);
        activity.finish();
    }
}
