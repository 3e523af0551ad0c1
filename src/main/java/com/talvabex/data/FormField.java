/*
 * Holds one form field definition built from a JSON entry. Values are set in the constructor and
 * read through getters; the class defines no setters.
 */
package com.talvabex.data;

import com.talvabex.model.FormChoice;

import java.util.ArrayList;

public class FormField {
    //the key to find the form
    String regexKey;
    String nextArr;
    String title;
    String controlType;
    String fontHint;
    String textHint;
    ArrayList<FormChoice> options;
    String keypadType;
    /**
     * 0 when the entry gives no minYear; maxYear behaves the same way.
     */
    int minYear;
    int maxYear;
    /**
     * The entry's key in the JSON object it was read from, which is also the key FormConfig stores
     * it under.
     */
    String key;
    String remoteConfigParam;

    /**
     * Any string argument may be null when the JSON omitted that attribute.
     */
    public FormField(String regexKey, String nextArr, String title, String controlType,
                     String fontHint, String textHint, String url, ArrayList<FormChoice> options,
                     String keypadType, int minYear, int maxYear, String key, String remoteConfigParam) {
        this.regexKey = regexKey;
        this.nextArr = nextArr;
        this.title = title;
        this.controlType = controlType;
        this.fontHint = fontHint;
        this.textHint = textHint;
        this.options = options;
        this.keypadType = keypadType;
        this.minYear = minYear;
        this.maxYear = maxYear;
        this.key = key;
        this.remoteConfigParam = remoteConfigParam;
    }

    public String getControlType() {
        return controlType;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the stored list itself, not a copy; null when the entry had no options object.
     */
    public ArrayList<FormChoice> getOptions() {
        return options;
    }

    public String getFontHint() {
        return fontHint;
    }

    public String getKeypadType() {
        return keypadType;
    }

    public int getMaxYear() {
        return maxYear;
    }

    public int getMinYear() {
        return minYear;
    }

    public String getNextArr() {
        return nextArr;
    }

    public String getRegexKey() {
        return regexKey;
    }

    public String getRemoteConfigParam() {
        return remoteConfigParam;
    }

    public String getTextHint() {
        return textHint;
    }

    public String getTitle() {
        return title;
    }
}
