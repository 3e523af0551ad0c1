/*
 * Small string, JSON, list and file-name helpers, plus an append-only text log. The file-name
 * functions build on lastSeparatorIndex and lastDotIndex and treat both '/' and '\\' as
 * separators; getBaseName combines getFileName with removeExtension.
 */
package com.talvabex.config;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

    public static String EMPTY = "";
    public static String SPACE = " ";
    public static String ZERO = "0";
    public static String COUNTRY_CODE_IN = "+91";
    public static String COMMA = ",";
    public static String queryDeepLinkingEmpty = "query_deep_linking_empty";

    /**
     * Returns the object only when it is a non-empty JSONObject; null or an empty object gives
     * null, and any other type fails the cast with ClassCastException.
     */
    public static JSONObject toJsonObject(Object object){
        if(object!=null){
            JSONObject jsonObject = (JSONObject) object;
            if(!isJsonEmpty(jsonObject)){
                return jsonObject;
            }
        }
        return null;
    }

    /**
     * Appends one line, the message followed by a yyyy/MM/dd HH:mm timestamp, to a fixed file
     * under the relative path sdcard/. If creating the file fails, the error is printed and the
     * write is still attempted.
     */
    public static void writeLog(String messageLog){
        String logDirectory = "sdcard/";
        String logDate = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());

        File logFile = new File(logDirectory+"logCareerHub"+".file");
        if(!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Opening FileWriter in append mode keeps earlier entries; try-with-resources closes the
        // writer even when appending fails.
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)))
        {
            buf.append(messageLog +"   Time   "+logDate);
            buf.newLine();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isListEmpty(List list){
        return list == null || list.isEmpty();
    }

    public static boolean isArrayEmpty(JSONArray array){
        return array == null || array.length() == 0;
    }

    public static boolean isJsonEmpty(JSONObject jsonObject){
        return jsonObject == null || jsonObject.length() == 0;
    }

    /**
     * Same contract as toJsonObject but for strings: both null and "" give null.
     */
    public static String toNonEmptyString(Object object){
        String result = null;
        if(object!=null){
            result = (String) object;
            if(result.isEmpty()){
                return null;
            }
        }
        return result;
    }

    private static final char EXTENSION_SEPARATOR = '.';

    /**
     * Example: "a/b/report.pdf" becomes "report".
     */
    public static String getBaseName(final String filename) {
        return removeExtension(getFileName(filename));
    }

    public static String getExtension(final String filename) {
        if (filename == null) {
            return null;
        }
        final int index = lastDotIndex(filename);
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }

    public static String getFileName(final String filename) {
        if (filename == null) {
            return null;
        }
        final int index = lastSeparatorIndex(filename);
        return filename.substring(index + 1);
    }

    /**
     * A dot before the last separator belongs to a directory name and is ignored: for
     * "dir.v2/readme" the dot is at 3 and the separator at 6, giving -1.
     */
    public static int lastDotIndex(final String filename) {
        if (filename == null)
            return -1;
        final int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
        final int lastSeparator = lastSeparatorIndex(filename);
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    public static int lastSeparatorIndex(final String filename) {
        if(filename == null)
            return -1;
        return Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
    }

    /**
     * True for null, "" and, ignoring case, "null" or "0", e.g. "NULL".
     */
    public static boolean isBlankOrZero(String value){
        return TextUtils.isEmpty(value) || value.equalsIgnoreCase("null") || value.equalsIgnoreCase(ZERO);
    }

    public static boolean isEmptyOrNull(String value){
        return TextUtils.isEmpty(value) || value.equalsIgnoreCase("null");
    }

    public static String removeExtension(final String filename) {
        if (filename == null) {
            return null;
        }
        final int index = lastDotIndex(filename);
        if (index == -1) {
            return filename;
        } else {
            return filename.substring(0, index);
        }
    }
}
