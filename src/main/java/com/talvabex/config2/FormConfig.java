/*
 * Turns the JSON object named by arrayName into FormField definitions keyed by their JSON keys,
 * and finds the one whose pattern matches a given input name. The constructor parses the string
 * once and keeps the root, which getStartKey reads later. Lookups see only what the constructor
 * stored.
 */
package com.talvabex.config2;

import com.talvabex.config.CommonUtils;
import com.talvabex.data.FormField;
import com.talvabex.model.FormChoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormConfig {
    private Map<String, FormField> forms = new HashMap<>();
    private JSONObject root;
    public FormConfig( String json, String arrayName) throws JSONException {
        root = new JSONObject(json);
        // Must be a JSON object that maps keys to definitions; optJSONObject gives null for a
        // missing key or for an array.
        JSONObject formsJson = root.optJSONObject(arrayName);
        if(!CommonUtils.isJsonEmpty(formsJson)) {
            Iterator<String> keys= formsJson.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                // An entry that is not an object throws here and aborts the whole constructor.
                JSONObject item = formsJson.getJSONObject(key);
                String regexKey =item.optString("RegexKey", null);
                String nextArr = item.optString("NextArr",null);
                String title = item.optString("title", null);
                String controlType = item.optString("controlType",null);
                String fonthint = item.optString("fontHint",null);
                String textHint = item.optString("textHint",null);
                String url = item.optString("url",null);
                String remoteConfigParma = item.optString("remoteConfigParam", null);
                String keypadType = item.optString("keypadType", null);
                int minYear = item.optInt("minYear",0);
                int maxYear = item.optInt("maxYear", 0);
                ArrayList<FormChoice> options = null;
                JSONObject optionsJson = item.optJSONObject("options");
                // options is null when the entry has no options object, but an empty list when the
                // object is present with no keys.
                if(optionsJson!=null) {
                    options = new ArrayList<>();
                    Iterator<String> optionkeys = optionsJson.keys();
                    while(optionkeys.hasNext()) {
                        String optionKey = optionkeys.next();
                        String optionValue = optionsJson.getString(optionKey);
                        options.add(new FormChoice(optionKey, optionValue));
                    }

                }
                FormField formField = new FormField(regexKey,nextArr,title,controlType,fonthint,
                        textHint,url,options, keypadType, minYear, maxYear,key, remoteConfigParma);
                this.forms.put(key,formField);
            }
        }
    }

    public  FormField findFormForInput(String field) {
        if(forms!=null && !forms.isEmpty()) {
            for (Map.Entry<String, FormField> entry : forms.entrySet()) {
                FormField config = entry.getValue();
                // Entries without a RegexKey are skipped. matches needs a whole-string match, so
                // "city.*" matches "city_id" but "city" does not. HashMap order is unspecified, so
                // when several patterns match, which one is returned is not defined.
                if (config.getRegexKey() != null && field.matches(config.getRegexKey())) {
                    return config;
                }
            }
        }
        return null;
    }

    public String getStartKey() {
        // Returns an empty string when "start" is absent.
        return root.optString("start");
    }
}
