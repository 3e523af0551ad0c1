/*
 * Handles the install-referrer broadcast. It forwards the intent to Google Analytics'
 * CampaignTrackingReceiver, saves the raw referrer, URL-decodes it and splits it into utm_
 * parameters. Values go either to AppPreferences or to static fields that other code reads later,
 * and hasReferralData, sourceType and defaultSource summarise what was found. A second pass then
 * persists the walkin, city, query and phone values and broadcasts a chosen city inside the app.
 */
package com.talvabex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppPreferences;
import com.talvabex.util.FeedbackHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReferrerCatcher extends BroadcastReceiver {
    /**
     * Static state lives for the whole process, not for one broadcast. If a later broadcast lacks
     * extras, the steps after the parsing block still act on values left from an earlier one.
     */
    private static String referrer = CommonUtils.EMPTY;
    private static String decodedReferrer;
    public static String video, testId, campaignId, contentId, link;
    private static String phone;
    private static String walkinId;
    private static String utmSource;
    private static String campaign = CommonUtils.EMPTY;
    private static String cityId;
    private static String query;
    private static String email;
    private static String skill;

    /**
     * Set to true by any recognised non-empty parameter and never reset in this class.
     */
    public static boolean hasReferralData = false;
    /**
     * Set by the last matching parameter in parsing order: utm_skill gives statusDone, utm_link or
     * utm_content_id gives statusHold, utm_video gives statusArchived, and utm_test_id or
     * utm_campaign_id gives statusClosed. With both utm_video and utm_test_id present, it ends as
     * statusClosed.
     */
    public static int sourceType = AppUtils.zeroValue;

    public static String defaultSource = CommonUtils.EMPTY;

    private ApiUrls apiUrls;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        apiUrls = new ApiUrls(context);
        // Forwarded first so that analytics still receives the referrer even when this method
        // returns early.
        new com.google.android.gms.analytics.CampaignTrackingReceiver().onReceive(context, intent);

        if (extras != null) {
            referrer = extras.getString("referrer");
            // Without a referrer extra nothing is saved, and the method returns before the
            // post-processing below.
            if (referrer == null) {
                return;
            } else {
                AppPreferences.setReferralUrl(context, referrer);
            }

            try {
                // Decoding happens before splitting, so an encoded & or = inside a value becomes a
                // separator. A malformed escape raises IllegalArgumentException, which is caught
                // below and skips the rest of parsing.
                decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
                Map<String, String> referrerParams = parseQueryString(context, decodedReferrer);
                utmSource = referrerParams.get("utm_source");
                campaign = referrerParams.get("utm_campaign");

                //Getting the walkin id
                try {
                    // Map.get returns null for absent keys and TextUtils.isEmpty accepts null, so
                    // a missing parameter simply leaves its flag unset.
                    walkinId = referrerParams.get("utm_walkin_id");
                    if (!TextUtils.isEmpty(walkinId)) {
                        hasReferralData = true;
                    }
                } catch (Exception ignored) {
                }

                //Getting the  cityId id
                try {
                    cityId = referrerParams.get("utm_cityId");
                    if (!TextUtils.isEmpty(cityId)) {
                        hasReferralData = true;
                    }
                } catch (Exception ignored) {
                }

                //Getting the  city query
                try {
                    query = referrerParams.get("utm_query");
                    if (!TextUtils.isEmpty(query)) {
                        hasReferralData = true;
                    }
                } catch (Exception ignored) {
                }

                //Getting the  Phone Number
                try {
                    phone = referrerParams.get("utm_phone");
                    if (!TextUtils.isEmpty(phone)) {
                        hasReferralData = true;
                    }
                } catch (Exception ignored) {
                }

                //Getting the Skill
                try {
                    skill = referrerParams.get("utm_skill");
                    if (!TextUtils.isEmpty(skill)) {
                        sourceType = AppUtils.statusDone;
                        // The skill text also becomes defaultSource, which other code reads after
                        // the broadcast.
                        defaultSource = skill;
                        hasReferralData = true;
                    }
                } catch (Exception ignored) {
                }

                //Getting the EMail
                try {
                    email = referrerParams.get("utm_email");
                    if (!TextUtils.isEmpty(email)) {
                        // The email is written to preferences as received, with no format check.
                        AppPreferences.setEmail(context.getApplicationContext(), email);
                        hasReferralData = true;
                    }
                } catch (Exception ignored) {
                }

                //Getting talvabex content link
                try {
                    link = referrerParams.get("utm_link");
                    if (!TextUtils.isEmpty(link)) {
                        sourceType = AppUtils.statusHold;
                        hasReferralData = true;
                    }
                } catch (Exception ignored) {
                }

                //getting content id
                try {
                    contentId = referrerParams.get("utm_content_id");
                    if (!TextUtils.isEmpty(contentId)) {
                        sourceType = AppUtils.statusHold;
                        hasReferralData = true;
                    }
                } catch (Exception ignored) {
                }


                try {
                    video = referrerParams.get("utm_video");
                    if (!TextUtils.isEmpty(video)) {
                        sourceType = AppUtils.statusArchived;
                        hasReferralData = true;
                    }
                } catch (Exception ignored) {
                }

                try {
                    testId = referrerParams.get("utm_test_id");
                    if (!TextUtils.isEmpty(testId)) {
                        sourceType = AppUtils.statusClosed;
                        hasReferralData = true;
                    }
                } catch (Exception ignored) {
                }

                try {
                    campaignId = referrerParams.get("utm_campaign_id");
                    if (!TextUtils.isEmpty(campaignId)) {
                        sourceType = AppUtils.statusClosed;
                        hasReferralData = true;
                    }
                } catch (Exception ignored) {
                }

                //Getting the Reset
                try {
                    String reset = referrerParams.get("utm_reset");
                    if (!TextUtils.isEmpty(reset)) {
                        // Any non-empty utm_reset value, whatever it says, sets the reset
                        // preference.
                        AppPreferences.setShouldResetAdd(context.getApplicationContext(), true);
                        hasReferralData = true;
                    }
                } catch (Exception ignored) {
                    //Do nothing
                }
                //Getting the phone no from the refferal code
                String referedPhone = referrerParams.get("utm_phone");
                // Validation runs on the trimmed phone, but the untrimmed value is what gets
                // saved; the same parameter is checked again through the phone field in the pass
                // below.
                if (!TextUtils.isEmpty(referedPhone) && isValidPhone(referedPhone.trim())) {
                    AppPreferences.setPhone(context, referedPhone);
                    hasReferralData = true;
                }
                String referedName = referrerParams.get("utm_user_name");
                if (!TextUtils.isEmpty(referedName)) {
                    AppPreferences.setName(context, referedName);
                    hasReferralData = true;
                }
                //to set current country id from referral code
                String referedCountryId = referrerParams.get("utm_country_id");
                if (!TextUtils.isEmpty(referedCountryId)) {
                    AppPreferences.setCurrentCountryId(context, referedCountryId);
                    hasReferralData = true;
                }
                //to set User Id from referral code
                String referedUid = referrerParams.get("utm_user_id");
                if (!TextUtils.isEmpty(referedUid)) {
                    // The referrer can set the stored uid directly, and NetworkReceiver and
                    // RestartReceiver later parse that uid as an integer.
                    AppPreferences.setUid(context, referedUid);
                    hasReferralData = true;
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            }
        }

        if (utmSource != null) {
            // Only a utm_source of "referral", in any letter case, stores utm_campaign as the
            // referral code.
            if (utmSource.equalsIgnoreCase("referral")) {
                AppPreferences.setReferredFromCode(context.getApplicationContext(), campaign);

            }
        }
        if (walkinId != null) {
            if (!TextUtils.isEmpty(walkinId.trim())) {

                AppPreferences.setWalkinAfterInstall(context.getApplicationContext(), walkinId);
            }
        }

        if (cityId != null) {
            // A city id of "0" is treated as no city. Any other id is saved and sent as a
            // "set_data" local broadcast, with the id under cityId.
            if (!TextUtils.isEmpty(cityId.trim()) && !cityId.trim().equals("0")) {


                AppPreferences.setCurrentCityId(context.getApplicationContext(), cityId);

                Intent cityIntent = new Intent("set_data");
                cityIntent.putExtra("cityId", cityId);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(cityIntent);
            }
        }

        if (!TextUtils.isEmpty(query)) {

            AppPreferences.setQueryString(context.getApplicationContext(), query);
        }

        if (phone != null) {
            if (!TextUtils.isEmpty(phone.trim()) && isValidPhone(phone.trim())) {

                AppPreferences.setPhone(context.getApplicationContext(), phone);
            }
        }
    }


    /**
     * Builds a map from key=value pairs separated by &; when a key appears twice, the later value
     * overwrites the earlier one.
     */
    public Map<String, String> parseQueryString(Context context, String referrerQuery) {

        //Split based on ampersand, since each parameter is separated by an ampersand in the query String
        String[] params = referrerQuery.split("&"); //params is a String array with all the parameters e.g. email, walkin , source etc.

        //If the HashMap needs to be sorted, then use TreeMap
        Map<String, String> map = new HashMap<String, String>(); //Create an Hashmap with Keys and Values

        boolean isMalformedString = false;

        for (String param : params) {
            // String.split drops trailing empty parts, so "a=" yields one part and is flagged,
            // "a=b=c" yields three and is flagged, and "=b" is kept under an empty key. For
            // "utm_source=x&junk" the map holds one entry and a warning is logged with the whole
            // string.
            if (param.split("=").length == 2) {
                map.put(param.split("=")[0], param.split("=")[1]);
            } else {
                isMalformedString = true;
            }
        }

        if (isMalformedString) {
            // Uses the apiUrls set at the top of onReceive, so onReceive must have run first on
            // this instance.
            FeedbackHelper.sendErrorLog(context, FeedbackHelper.LogLevel.warn, ReferrerCatcher.class, "obtained queryString:" + referrerQuery, apiUrls);
        }
        return map;
    }

    /**
     * Accepts only three shapes: 10 characters not starting with CommonUtils.ZERO, 11 characters
     * starting with ZERO, or 13 characters starting with COUNTRY_CODE_IN. Characters are not
     * checked for digits. For example, 11 characters without the ZERO prefix fall through every
     * case and return false, as does anything shorter than 10.
     */
    private boolean isValidPhone(String phone) {

        if (!phone.isEmpty()) {
            int lengthOfPhone = phone.length();

            if (lengthOfPhone < 10) {
                return false;
            }

            if (!phone.startsWith(CommonUtils.ZERO) && lengthOfPhone == 10) {
                return true;
            }
            if (phone.startsWith(CommonUtils.ZERO) && lengthOfPhone == 11) {
                return true;
            }
            if (phone.startsWith(CommonUtils.ZERO) && lengthOfPhone > 11) {
                return false;
            }
            if (phone.startsWith(CommonUtils.COUNTRY_CODE_IN) && lengthOfPhone == 13) {
                return true;
            }
            if (phone.startsWith(CommonUtils.COUNTRY_CODE_IN) && lengthOfPhone > 13) {
                //It means user have entered wrong mobile number hence not saving
                return false;
            }
        }
        return false;
    }
}
