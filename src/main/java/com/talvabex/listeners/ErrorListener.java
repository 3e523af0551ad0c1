/*
 * Callbacks for errors, results and a URL success; three of the four carry a tag string.
 */
package com.talvabex.listeners;

import java.util.Map;

import org.json.JSONObject;

public interface ErrorListener {
    void onError(Exception e, String tag);
    void onResult(Object object, String tag);
    void onErrorWithData(Exception e, String tag,Map<String,JSONObject> data);
    void onSuccess(String url);
}
