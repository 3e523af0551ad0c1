/*
 * Exposes the stored user's profile to other processes through getType instead of query. Each
 * fixed content URI maps to one preference value returned as a string, and one URI returns all the
 * important fields as a JSON string. A call is answered only when the calling app's signing
 * certificate matches this app's; otherwise it returns null. Query, insert, delete and update do
 * nothing, so the provider is read-only and never gives a cursor. Every value is read from
 * AppPreferences at call time; nothing is cached here.
 */
package com.talvabex.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;

import com.talvabex.config.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillContentProvider extends ContentProvider {

    /**
     * Matched by exact Uri equality in getType; a URI with extra path segments or query parameters
     * matches none of these and returns null.
     */
    private static final Uri nameUri = Uri.parse("content://com.skillmap.userData.1/userData/name");
    private static final Uri emailUri = Uri.parse("content://com.skillmap.userData.1/userData/email");
    private static final Uri phoneUri = Uri.parse("content://com.skillmap.userData.1/userData/phone");
    private static final Uri countryIdUri = Uri.parse("content://com.skillmap.userData.1/userData/countryId");
    private static final Uri countryNameUri = Uri.parse("content://com.skillmap.userData.1/userData/countryName");
    private static final Uri qualificationIdUri = Uri.parse("content://com.skillmap.userData.1/userData/qualificationId");
    private static final Uri qualificationUri = Uri.parse("content://com.skillmap.userData.1/userData/qualification");
    private static final Uri userIdUri = Uri.parse("content://com.skillmap.userData.1/userData/userId");
    private static final Uri passKeyUri = Uri.parse("content://com.skillmap.userData.1/userData/passKey");
    private static final Uri userRegisteredUri = Uri.parse("content://com.skillmap.userData.1/userData/userRegistered");
    private static final Uri allImpDataUri = Uri.parse("content://com.skillmap.userData.1/userData/allImpData");


    /**
     * JSON key names used by buildUserJson for the all-data URI; they are public and not final, so
     * reassigning one changes the key that is emitted.
     */
    public static String userIdKey         = "userId";
    public static String userNameKey       = "userName";
    public static String userPhoneNoKey    = "userPhoneNo";
    public static String userCurrentCityKey = "userCurrentCity";
    public static String userCurrentStateKey= "userCurrentState";
    public static String userCurrentCityIdKey = "userCurrentCityId";
    public static String userCurrentStateIdKey= "userCurrentStateId";
    public static String userEmailKey      = "userEmail";
    public static String userEnteredEmailKey = "userEnteredEmail";
    public static String userQualificationNameKey = "userQualificationName";
    public static String userQualificationIdKey = "userQualificationId";
    public static String userSelectedQueryKey  = "userSelectedQuery";
    public static String userExperienceKey     = "userExperience";
    public static String userCurrentCountryNameKey  = "userCurrentCountryName";
    public static String userCurrentCountryIdKey    = "userCurrentCountryId";
    public static String userAppPassKeyName         = "userAppPassKey";
    public static String userConfigDataKey          = "userConfigData";
    public static String userEnteredLastKeyInUserDataKey = "userEnteredLastKeyInUserData";
    public static String userReferralIdKey          = "userReferralId";


    /**
     * build entire user data json (null if user is not registered)
     */
    private JSONObject buildUserJson(){

        // Created before the registration check, but discarded for an unregistered user, whose
        // callers get null.
        JSONObject userJsonObject = new JSONObject();

        if(!AppPreferences.getIsRegistered(getContext())) return null;

        // A JSONException on any put is only logged, and the object is returned with whatever keys
        // were added before it.
        try {

            userJsonObject.put(userIdKey,AppPreferences.getUid(getContext()));
            userJsonObject.put(userNameKey,AppPreferences.getName(getContext()));
            userJsonObject.put(userPhoneNoKey,AppPreferences.getPhone(getContext()));
            userJsonObject.put(userCurrentCityKey,AppPreferences.getCurrentCity(getContext()));
            userJsonObject.put(userCurrentStateKey,AppPreferences.getCurrentState(getContext()));
            userJsonObject.put(userCurrentCityIdKey,AppPreferences.getCurrentCityId(getContext()));
            userJsonObject.put(userCurrentStateIdKey,AppPreferences.getCurrentStateId(getContext()));
            userJsonObject.put(userEmailKey,AppPreferences.getEmail(getContext()));
            userJsonObject.put(userEnteredEmailKey,AppPreferences.getUserEnteredEmail(getContext()));
            userJsonObject.put(userQualificationNameKey,AppPreferences.getUserQualificationName(getContext()));
            userJsonObject.put(userQualificationIdKey,AppPreferences.getUserQualification(getContext()));
            userJsonObject.put(userSelectedQueryKey,AppPreferences.getQueryString(getContext()));
            userJsonObject.put(userExperienceKey,AppPreferences.getCurrentExp(getContext()));
            userJsonObject.put(userCurrentCountryNameKey,AppPreferences.getCurrentCountryName(getContext()));
            userJsonObject.put(userCurrentCountryIdKey,AppPreferences.getCurrentCountryId(getContext()));
            userJsonObject.put(userAppPassKeyName,AppPreferences.getRegistrationSession(getContext()));
            userJsonObject.put(userConfigDataKey,AppPreferences.getUserConfigurationAnswers(getContext()));
            userJsonObject.put(userEnteredLastKeyInUserDataKey,AppPreferences.getUserEnteredLastKey(getContext()));
            userJsonObject.put(userReferralIdKey,AppPreferences.getReferral(getContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userJsonObject;
    }

    @Override
    public boolean onCreate() {
        // No setup is done; every read goes straight to AppPreferences.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Always null: data is delivered through getType, not through a cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {

        // Compares the signatures of this process's uid and the caller's uid; any result other
        // than SIGNATURE_MATCH, such as a different signer or an unknown uid, returns null before
        // any value is read.
        if(getContext().getPackageManager().checkSignatures(Process.myUid(), Binder.getCallingUid()) != PackageManager.SIGNATURE_MATCH){
            return null;
        }

        if(uri.equals(nameUri)){
            return AppPreferences.getName(getContext());
        }
        else if(uri.equals(emailUri)){
            return AppPreferences.getEmail(getContext());
        }
        else if(uri.equals(phoneUri)){
            // The phone is read with the defaulting getter here, while the JSON uses getPhone.
            return AppPreferences.getPhoneWithDefault(getContext());
        }
        else if(uri.equals(qualificationIdUri)){
            return AppPreferences.getUserQualification(getContext());
        }
        else if(uri.equals(qualificationUri)){
            return AppPreferences.getUserQualificationName(getContext());
        }
        else if(uri.equals(userIdUri)){
            return AppPreferences.getUid(getContext());
        }
        else if(uri.equals(passKeyUri)){
            return AppPreferences.getRegistrationSession(getContext());
        }
        else if(uri.equals(countryIdUri)){
            return AppPreferences.getCurrentCountryId(getContext());
        }
        else if(uri.equals(countryNameUri)){
            return AppPreferences.getCurrentCountryName(getContext());
        }
        else if(uri.equals(userRegisteredUri)){
            // The registration flag is encoded as "1" or "0".
            return AppPreferences.getIsRegistered(getContext())?"1":"0";
        }
        else if(uri.equals(allImpDataUri)){

            // Null for an unregistered user; the result goes to CommonUtils.isJsonEmpty, and null
            // is returned when that reports empty, otherwise the JSON text.
            JSONObject data =  buildUserJson();

           return CommonUtils.isJsonEmpty(data) ? null : data.toString();
        }
        else return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert returns null, and delete and update below report zero
        // rows changed.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
