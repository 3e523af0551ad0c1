/*
 * Wraps the app's default SharedPreferences in static getter and setter pairs. Each pair reads or
 * writes one fixed key, or a fixed prefix or suffix joined to a key from the caller. Every call
 * fetches the default preferences again from the given Context into the shared static field.
 * Setters then open an editor in the shared static editor field, put one or more values and call
 * apply, so the in-memory store changes at once and the disk write happens in the background.
 * Getters return a fixed default when a key is absent, mostly CommonUtils.EMPTY or
 * CommonUtils.ZERO. Counters read their current value through their own getter and write it back
 * plus one.
 */
package com.talvabex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.common.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state: every member is static and takes a Context only to locate the default
 * preferences file, so any Context of the app resolves to the same store.
 */
public class AppPreferences {
    /**
     * Last preferences instance loaded by any method. Each method reassigns it before use, except
     * getEmail with a null Context, which reads whatever an earlier call left here.
     */
    private static SharedPreferences preferences;
    /**
     * Editor of the most recent setter. Each setter assigns it, puts its values and applies
     * through it in that order, and getters never touch it.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Defaults to true, so a fresh install with no stored key reports a first run until
     * setIsFirstTime stores false. The primitive result is boxed as Boolean.
     */
    public static Boolean getIsFirstTime(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("isFirstTime", true);
    }

    /**
     * Stores whatever flag is given; passing true makes getIsFirstTime answer as it would on a
     * fresh install.
     */
    public static void setIsFirstTime(Context context, boolean status) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("isFirstTime", status);
        editor.apply();
    }

    /**
     * Replaces any earlier query string. A null value makes putString drop the key, so the getter
     * falls back to its default.
     */
    public static void setQueryString(Context context, String queryString) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("queryString", queryString);
        editor.apply();
    }

    /**
     * Returns CommonUtils.EMPTY when no query string has been stored or it was cleared with null.
     */
    public static String getQueryString(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("queryString", CommonUtils.EMPTY);
    }


    /**
     * Stores the payload as one opaque string without parsing or validating it; each call replaces
     * the previous payload.
     */
    public static void setFunctionalitiesData(Context context, String functionalitiesData) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("functionalitiesData", functionalitiesData);
        editor.apply();
    }

    public static String getFunctionalitiesData(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("functionalitiesData", CommonUtils.EMPTY);
    }

    /**
     * Appends the caller's key to the skill_score_detail prefix with no separator, so key 7 is
     * stored under skill_score_detail7. By Java string concatenation, a null key becomes the text
     * null inside the key.
     */
    public static void setSkillScoreDetail(Context context, String key, String score) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("skill_score_detail" + key, score);
        editor.apply();
    }

    /**
     * Builds the same concatenated key as setSkillScoreDetail and returns CommonUtils.EMPTY if
     * nothing is stored under it.
     */
    public static String getSkillScoreDetail(Context context, String key) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("skill_score_detail" + key, CommonUtils.EMPTY);
    }

    /**
     * Overwrites the entry with CommonUtils.EMPTY instead of removing it, so getSkillScoreDetail
     * afterwards returns the same value as for a key that was never set.
     */
    public static void clearSkillScoreDetail(Context context, String key) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("skill_score_detail" + key, CommonUtils.EMPTY);
        editor.apply();
    }

    /**
     * Appends a suffix rather than a prefix: tag id 12 is stored under 12TagName, and getTagName
     * must be given the same tag id to find it.
     */
    public static void setTagName(Context context, String tagId, String tagName) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString(tagId + "TagName", tagName);
        editor.apply();
    }

    /**
     * The parameter is the tag id, not the full key; the TagName suffix is appended here, matching
     * setTagName.
     */
    public static String getTagName(Context context, String key) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key + "TagName", CommonUtils.EMPTY);
    }

    /**
     * Generic boolean writer that shares the key space with the named setters, so saveBoolean with
     * a key such as isRegistered overwrites that flag as well.
     */
    public static void saveBoolean(Context context, String key, boolean flag) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean(key, flag);
        editor.apply();
    }

    /**
     * Generic int writer. getSavedInt reads the value back with 0 as its default, so a stored 0
     * and a missing key look the same.
     */
    public static void saveInt(Context context, String key, int value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Like every typed SharedPreferences getter, this throws ClassCastException if the key holds a
     * value that is not an int.
     */
    public static int getSavedInt(Context context, String key) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(key, 0);
    }


    /**
     * Has the same effect as savePreferenceString and savePreferenceValue: all three put a string
     * under the caller's key and apply it.
     */
    public static void saveString(Context context, String key, String value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Reads the count through getSolvedQuestionCount, then writes count plus one under
     * countinue_solved_question followed by the key, so the first call with no entry stores 1.
     * apply updates the in-memory value at once, so back-to-back calls on one thread each see the
     * previous result.
     */
    public static void incrementSolvedQuestion(Context context, String key) {
        int solvedQuestion = getSolvedQuestionCount(context, key);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putInt("countinue_solved_question" + key, solvedQuestion + 1);
        editor.apply();
    }

    /**
     * Defaults to 0, the same value resetSolvedQuestion writes, so a reset counter and one never
     * written both read as 0.
     */
    public static int getSolvedQuestionCount(Context context, String key) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("countinue_solved_question" + key, 0);
    }

    /**
     * Writes 0 instead of removing the entry; the next increment then stores 1.
     */
    public static void resetSolvedQuestion(Context context, String key) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putInt("countinue_solved_question" + key, 0);
        editor.apply();
    }

    /**
     * Writes all six values through one editor and a single apply, so they land together. uid,
     * name, phone, email and referral share their keys with the single-value setters, so a later
     * setPhone, for example, replaces only the phone.
     */
    public static void saveUserDetails(Context context, String uid, String name, String phone, String email,
                                       String referral, String photo) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("uid", uid);
        editor.putString("name", name);
        editor.putString("phone", phone);
        editor.putString("email", email);
        editor.putString("referral", referral);
        editor.putString("photo", photo);
        editor.apply();
    }

    public static void savePreferenceString(Context context, String key, String value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void savePreferenceValue(Context context, String key, String value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Performs the same read as getPreferenceString and getPreferenceText: the string under the
     * key, or CommonUtils.EMPTY when absent.
     */
    public static String getPreferenceValue(Context context, String key) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, CommonUtils.EMPTY);
    }


    public static String getPreferenceString(Context context, String key) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, CommonUtils.EMPTY);
    }

    public static String getPreferenceText(Context context, String key) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, CommonUtils.EMPTY);
    }

    public static void setChatLaunchFirstTime(Context context, boolean isFirstTime) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("isChatLaunchFirstTime", isFirstTime);
        editor.apply();
    }

    /**
     * Defaults to true, so chat counts as a first launch until setChatLaunchFirstTime stores
     * false.
     */
    public static boolean getIsChatLaunchFirstTime(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("isChatLaunchFirstTime", true);
    }

    public static String getPhone(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("phone", CommonUtils.EMPTY);
    }

    /**
     * Reads the same phone key as getPhone; only the default for an absent key differs,
     * CommonUtils.ZERO here against CommonUtils.EMPTY there.
     */
    public static String getPhoneWithDefault(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("phone", CommonUtils.ZERO);
    }

    public static void setPhone(Context context, String phone) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("phone", phone);
        editor.apply();
    }

    /**
     * Falls back to CommonUtils.ZERO rather than CommonUtils.EMPTY, so a missing uid shows up as
     * that value.
     */
    public static String getUid(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("uid", CommonUtils.ZERO);
    }

    public static void setUid(Context context, String uid) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("uid", uid);
        editor.apply();
    }

    /**
     * Only this getter accepts a null Context. It then skips the refresh and reads from the
     * preferences that another method last stored in the static field. So some earlier call with a
     * real Context must already have run; otherwise the field is still null and the read throws
     * NullPointerException.
     */
    public static String getEmail(Context context) {
        if (context != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences.getString("email", CommonUtils.EMPTY);
    }

    public static void setEmail(Context context, String Email) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("email", Email);
        editor.apply();
    }

    /**
     * Returns the literal a when no referral is stored, unlike the CommonUtils defaults used by
     * most getters.
     */
    public static String getReferral(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("referral", "a");
    }

    /**
     * Uses the referralUrl key, which is separate from the referral code that getReferral reads.
     */
    public static void setReferralUrl(Context context, String referralUrl) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("referralUrl", referralUrl);
        editor.apply();
    }

    public static void setReferral(Context context, String Referral) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("referral", Referral);
        editor.apply();
    }

    public static void setReferredFromCode(Context context, String referredFromCode) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("referredFromCode", referredFromCode);
        editor.apply();
    }

    /**
     * Returns CommonUtils.EMPTY when no referring code was recorded.
     */
    public static String getReferredFromCode(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("referredFromCode", CommonUtils.EMPTY);
    }

    /**
     * Reads the profileUrl key written by setProfileUrl and defaults to a literal empty string
     * rather than CommonUtils.EMPTY.
     */
    public static String getPhotoUrl(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("profileUrl", "");
    }

    public static void setProfileUrl(Context context, String profileUrl) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("profileUrl", profileUrl);
        editor.apply();
    }


    /**
     * Defaults to CommonUtils.ZERO when no name is stored, the same value getUid uses.
     */
    public static String getName(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("name", CommonUtils.ZERO);
    }

    public static void setName(Context context, String name) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("name", name);
        editor.apply();
    }

    /**
     * Stores the payload as one string, then stamps statedataentrytime with the current wall-clock
     * time in milliseconds, using two separate applies.
     */
    public static void setCountryData(Context context, String data) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("countrydata", data);
        editor.apply();
        // shares the state data timestamp
        setStateDataEntryTime(context, System.currentTimeMillis());
    }

    public static String getCountryData(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("countrydata", CommonUtils.EMPTY);
    }

    /**
     * Like setCountryData, writes the payload and then refreshes the same entry time. The stamp
     * therefore belongs to whichever of the two was saved last: country at 1000 ms and then state
     * at 5000 ms leaves 5000.
     */
    public static void setStateData(Context context, String data) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("statedata", data);
        editor.apply();
        setStateDataEntryTime(context, System.currentTimeMillis());
    }

    public static String getStateData(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("statedata", CommonUtils.EMPTY);
    }

    /**
     * Public, so callers can set any stamp directly; writing 0 makes it read the same as one never
     * saved.
     */
    public static void setStateDataEntryTime(Context context, long entryTime) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putLong("statedataentrytime", entryTime);
        editor.apply();
    }

    /**
     * Returns 0 until either data setter or setStateDataEntryTime has run. Otherwise the value is
     * epoch milliseconds from System.currentTimeMillis.
     */
    public static long getStateDataEntryTime(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("statedataentrytime", 0);
    }

    public static void setCurrentCity(Context context, String currentcity) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("currentcity", currentcity);
        editor.apply();
    }

    public static String getCurrentCity(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns CommonUtils.EMPTY until a city name has been stored.
        return preferences.getString("currentcity", CommonUtils.EMPTY);
    }


    public static void setCurrentCountryId(Context context, String currentcountryid) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("currentcountryid", currentcountryid);
        editor.apply();
    }

    /**
     * The country and state ids default to CommonUtils.ZERO, while their names and the city fields
     * default to CommonUtils.EMPTY, so each getter's absent value must be checked against its own
     * default.
     */
    public static String getCurrentCountryId(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("currentcountryid", CommonUtils.ZERO);
    }

    public static void setCurrentCountryName(Context context, String currentcountryname) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("currentcountryname", currentcountryname);
        editor.apply();
    }

    public static String getCurrentCountryName(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("currentcountryname", CommonUtils.EMPTY);
    }

    public static void setFcmKey(Context context, String fcmkey) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("fcmkey", fcmkey);
        editor.apply();
    }

    /**
     * Returns CommonUtils.EMPTY until setFcmKey has stored a value.
     */
    public static String getFcmKey(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("fcmkey", CommonUtils.EMPTY);
    }


    public static void setCurrentCityId(Context context, String currentcityid) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("currentcityid", currentcityid);
        editor.apply();
    }

    public static String getCurrentCityId(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns CommonUtils.EMPTY, not CommonUtils.ZERO, when no city id is stored, unlike the
        // country and state ids.
        return preferences.getString("currentcityid", CommonUtils.EMPTY);
    }

    public static void setCurrentState(Context context, String currentstate) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("currentstate", currentstate);
        editor.apply();
    }

    public static String getCurrentState(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("currentstate", CommonUtils.EMPTY);
    }

    public static void setCurrentStateId(Context context, String currentstateid) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("currentstateid", currentstateid);
        editor.apply();
    }

    /**
     * Uses the same CommonUtils.ZERO default as getCurrentCountryId.
     */
    public static String getCurrentStateId(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("currentstateid", CommonUtils.ZERO);
    }

    public static void setCurrentExp(Context context, String currentExp) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("currentExp", currentExp);
        editor.apply();
    }

    /**
     * Falls back to the literal label Any Experience instead of an empty default, so an unset
     * value cannot be told apart from a stored Any Experience.
     */
    public static String getCurrentExp(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("currentExp", "Any Experience");
    }

    /**
     * Takes no flag and always writes true; within this class, only saveBoolean with the
     * isRegistered key can store false.
     */
    public static void setIsRegistered(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("isRegistered", true);
        editor.apply();
    }

    public static void setUserCompletedProfile(Context context, boolean status) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("user_completed_profile", status);
        editor.apply();
    }

    /**
     * False until setIsRegistered runs; the result is boxed as Boolean.
     */
    public static Boolean getIsRegistered(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("isRegistered", false);
    }

    public static void setLatestWalkInId(Context context, String id) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("LatestWalkInId", id);
        editor.apply();
    }

    public static String getLatestWalkInId(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("LatestWalkInId", CommonUtils.EMPTY);
    }

    /**
     * Kept under its own key, so setLatestWalkInId leaves this data unchanged; the id and its data
     * are written separately.
     */
    public static void setLatestWalkInIdData(Context context, String data) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("LatestWalkInIdData", data);
        editor.apply();
    }

    public static String getLatestWalkInIdData(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("LatestWalkInIdData", CommonUtils.EMPTY);
    }

    /**
     * The boxed Long is unboxed for putLong, so passing null throws NullPointerException before
     * anything is put or applied.
     */
    public static void setLastMsg(Context context, Long lastMsg) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putLong("lastMsg", lastMsg);
        editor.apply();
    }

    /**
     * Returns 0, boxed as Long, when nothing is stored.
     */
    public static Long getLastMsg(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("lastMsg", 0);
    }


    public static void setWalkinAfterInstall(Context context, String data) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("walkinAfterInstall", data);
        editor.apply();
    }

    public static String getWalkinAfterInstall(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("walkinAfterInstall", CommonUtils.EMPTY);
    }


    public static void setBotPhone(Context context, String data) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("botPhone", data);
        editor.apply();
    }

    /**
     * Returns CommonUtils.EMPTY until setBotPhone has stored a value.
     */
    public static String getBotPhone(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("botPhone", CommonUtils.EMPTY);
    }


    /**
     * putBoolean unboxes the Boolean parameter, so null throws NullPointerException. The same
     * holds for the other Boolean-typed setters below.
     */
    public static void setPhoneBookSend(Context context, Boolean status) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("phoneBookSend", status);
        editor.apply();
    }


    public static void setJobSearchTutorialShown(Context context, Boolean status) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("jobSearchTutorialShown", status);
        editor.apply();
    }

    /**
     * False until setJobSearchTutorialShown stores true.
     */
    public static boolean getJobSearchTutorialShown(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("jobSearchTutorialShown", false);
    }


    public static void setSearchStatus(Context context, Boolean search_status) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("searchStatus", search_status);
        editor.apply();
    }

    public static boolean getSearchStatus(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("searchStatus", false);
    }


    /**
     * Stores the id exactly as given, without incrementing it; getLastNotificationId returns 0
     * before the first call.
     */
    public static void setLastNotificationId(Context context, int notificationId) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putInt("last_notification_id", notificationId);
        editor.apply();
    }


    public static int getLastNotificationId(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("last_notification_id", 0);
    }

    /**
     * Stores the whole mapping as a single string. SharedPreferences keeps every entry of the file
     * in memory, so this payload stays loaded alongside the small flags.
     */
    public static void setAllCitiesMappedWithStates(Context context, String allCitiesMappedWithStates) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("all_cities_mapped_with_states", allCitiesMappedWithStates);
        editor.apply();
    }

    public static String getAllCitiesMappedWithStates(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("all_cities_mapped_with_states", CommonUtils.EMPTY);
    }


    public static void setUserQualification(Context context, String UserQualification) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("UserQualification", UserQualification);
        editor.apply();
    }

    public static String getUserQualification(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("UserQualification", CommonUtils.EMPTY);
    }

    /**
     * Qualification name and id live under separate keys, and each setter updates only its own.
     */
    public static void setUserQualificationName(Context context, String UserQualificationName) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("UserQualificationName", UserQualificationName);
        editor.apply();
    }

    public static String getUserQualificationName(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("UserQualificationName", CommonUtils.EMPTY);
    }

    public static String getKeywordIdRegional(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("keyword_id_regional", CommonUtils.EMPTY);
    }

    public static void setKeywordIdRegional(Context context, String keyword_id_regional) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("keyword_id_regional", keyword_id_regional);
        editor.apply();
    }

    public static void setRegistrationSession(Context context, String sessionId) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("registration_session", sessionId);
        editor.apply();
    }

    /**
     * Returns CommonUtils.EMPTY when no session id is stored.
     */
    public static String getRegistrationSession(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("registration_session", CommonUtils.EMPTY);
    }

    /**
     * Stores under the locale key; getLanguageOrDefault reads this value only when it is called
     * with that same key.
     */
    public static void setLocale(Context context, String locale) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("locale", locale);
        editor.apply();
    }

    /**
     * Reads whichever key the caller passes and falls back to the code of
     * LanguageHelper.Language.ENGLISH when that key is absent, so an unset language resolves to
     * English rather than to an empty value.
     */
    public static String getLanguageOrDefault(Context context, String key) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, LanguageHelper.Language.ENGLISH.getCode());
    }

    public static void setLocaleBoolean(Context context, Boolean locale_boolean) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("locale_boolean", locale_boolean);
        editor.apply();
    }

    /**
     * Kept under user_entered_email, separate from the email key used by setEmail and
     * saveUserDetails.
     */
    public static void setUserEnteredEmail(Context context, String email) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("user_entered_email", email);
        editor.apply();
    }

    public static String getUserEnteredEmail(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("user_entered_email", CommonUtils.EMPTY);
    }

    public static void setUserEnteredLastKey(Context context, String lastKey) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("userEnteredLastKey", lastKey);
        editor.apply();
    }

    public static String getUserEnteredLastKey(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("userEnteredLastKey", CommonUtils.EMPTY);
    }

    /**
     * Stores the answers as one string without checking that it parses;
     * getUserConfigurationAnswers returns it unchanged, or CommonUtils.EMPTY if nothing is stored.
     */
    public static void setUserConfigurationAnswers(Context context, String answer_json) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("userConfigurationAnswers", answer_json);
        editor.apply();
    }

    public static String getUserConfigurationAnswers(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("userConfigurationAnswers", CommonUtils.EMPTY);
    }

    /**
     * Holds one result payload under a fixed key; each call replaces the previous one.
     */
    public static void setSearchResultForEmptyQuery(Context context, String data) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("search_result_for_empty_query", data);
        editor.apply();
    }

    public static String getSearchResultForEmptyQuery(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("search_result_for_empty_query", CommonUtils.EMPTY);
    }

    /**
     * Reads through getSwipeScreenCount and writes count plus one, so the first call with no entry
     * stores 1.
     */
    public static void incrementSwipeScreenCount(Context context) {
        int swipeScreenCount = getSwipeScreenCount(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putInt("swipe_screen_count", swipeScreenCount+1);
        editor.apply();
    }

    /**
     * Checks whether the swipe screen count is one of the milestones
     * 0,3,8,15,25,35,50
     */
    public static boolean isSwipeScreenCountMilestone(Context context) {
        // A raw List of boxed Integers. contains works because the int count is autoboxed to an
        // Integer and compared with equals. Since 0 is in the list, a fresh install counts as a
        // milestone before any increment, while counts such as 1, 2 or 51 do not.
        List swipeScreenMiletoneList = new ArrayList();
        swipeScreenMiletoneList.add(0);
        swipeScreenMiletoneList.add(3);
        swipeScreenMiletoneList.add(8);
        swipeScreenMiletoneList.add(15);
        swipeScreenMiletoneList.add(25);
        swipeScreenMiletoneList.add(35);
        swipeScreenMiletoneList.add(50);
        return (swipeScreenMiletoneList.contains(getSwipeScreenCount(context)));
    }

    public static int getSwipeScreenCount(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("swipe_screen_count", 0);
    }

    /**
     * Fetches the editor before reading the count. The getter reassigns only the preferences
     * field, not editor, so the put still goes through the editor obtained here.
     */
    public static void incrementJobListScreenOpenNumber(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        int jobListScreenOpenNumber = getJobListScreenOpenNumber(context);
        // Because the getter defaults to 1, the first increment stores 2 and the second stores 3.
        editor.putInt("job_list_screen_open_number", jobListScreenOpenNumber+1);
        editor.apply();
    }

    public static int getJobListScreenOpenNumber(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("job_list_screen_open_number", 1); //first time will be one
    }


    /**
     * Same order and default as incrementJobListScreenOpenNumber, so the first call stores 2.
     */
    public static void incrementJobDetailScreenOpenNumber(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        int jobDetailScreenOpenNumber = getJobDetailScreenOpenNumber(context);
        editor.putInt("job_detail_screen_open_number", jobDetailScreenOpenNumber+1);
        editor.apply();
    }

    public static int getJobDetailScreenOpenNumber(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("job_detail_screen_open_number", 1); //first time will be one
    }

    /**
     * Unlike the two screen counters, this one's getter defaults to 0, so the first call stores 1.
     */
    public static void incrementJobDetailOpenNumber(Context context) {
        int jobDetailOpenNumber = getJobDetailOpenNumber(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putInt("job_detail_open_number", jobDetailOpenNumber + 1);
        editor.apply();
    }

    public static int getJobDetailOpenNumber(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("job_detail_open_number", 0);
    }

    /**
     * Stamps the current epoch milliseconds; getLastTimeJobDetailOpenTime returns 0 until this has
     * run.
     */
    public static void updateLastJobDetailOpenTime(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putLong("lastTimeJobDetailOpenTime", System.currentTimeMillis());
        editor.apply();
    }

    public static long getLastTimeJobDetailOpenTime(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("lastTimeJobDetailOpenTime", 0);
    }

    public static void setUserJobType(Context context, String job_type) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("user_job_type", job_type);
        editor.apply();
    }

    public static String getUserJobType(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("user_job_type", CommonUtils.EMPTY);
    }

    public static void setUserMyJob(Context context, String my_job) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("user_my_job", my_job);
        editor.apply();
    }

    public static String getUserMyJob(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("user_my_job", CommonUtils.EMPTY);
    }

    /**
     * Stores the detail payload as one string and replaces any previous one.
     */
    public static void setUserDetailData(Context context, String data) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("userDetailData", data);
        editor.apply();
    }

    public static String getUserDetailData(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("userDetailData", CommonUtils.EMPTY);
    }

    public static void setUserGoogleLogin(Context context, boolean isUsingGoogleLogin) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("user_google_login", isUsingGoogleLogin);
        editor.apply();
    }

    public static boolean getUserGoogleLogin(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // False until setUserGoogleLogin stores true.
        return preferences.getBoolean("user_google_login", false);
    }

    public static void setSyncSkipped(Context context, boolean skipped) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("sync_skipped", skipped);
        editor.apply();
    }

    /**
     * False until setSyncSkipped stores true.
     */
    public static boolean isSyncSkipped(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("sync_skipped", false);
    }

    /**
     * Takes no flag and only ever writes true.
     */
    public static void setStoragePermissionRequested(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("storage_permission_requested", true);
        editor.apply();
    }

    // the switch comes with the country's settings (functionalitiesData)
    public static String getMobileAuthFlag(Context context) {
        // Reads from the JSON that AppUtils.getStoredJson returns rather than from these
        // preferences, and leaves the static preferences field untouched. optString yields
        // CommonUtils.ZERO when the flag is absent.
        return AppUtils.getStoredJson(context).optString("mobileAuthFlag", CommonUtils.ZERO);
    }

    /**
     * Writes true only, as markEmailSent and markUserActionSynced also do; each matching getter
     * returns false before its mark method runs.
     */
    public static void markSkillRelatedScreenCompleted(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("skill_related_screen_completed", true);
        editor.apply();
    }

    public static Boolean getSkillRelatedScreenCompleted(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("skill_related_screen_completed", false);
    }

    public static void markEmailSent(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("email_sent", true);
        editor.apply();
    }

    public static Boolean getEmailSent(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("email_sent", false);
    }

    public static void markUserActionSynced(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("user_action_synced", true);
        editor.apply();
    }

    public static Boolean getUserActionSynced(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("user_action_synced", false);
    }

    public static void setShouldResetAdd(Context context, boolean shouldReset) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("should_reset_add", shouldReset);
        editor.apply();
    }

    public static void setResumeUploadSuccess(Context context, boolean success) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("resume_upload_success", success);
        editor.apply();
    }

    public static void markJobFilterOpened(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("isJobFilterHasOpened", true);
        editor.apply();
    }

    /**
     * False until markJobFilterOpened runs.
     */
    public static Boolean getIsJobFilterHasOpened(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("isJobFilterHasOpened", false);
    }

    /**
     * Reads logsNeedToPrint with a false default; in this class, only saveBoolean with that key
     * can set it.
     */
    public static boolean getLogsNeedToPrint(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("logsNeedToPrint", false);
    }
}
