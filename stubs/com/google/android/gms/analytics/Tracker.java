// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics-impl, not served):
// a Tracker keeps the parameters set on it and, instead of sending hits to Google, keeps every hit
// it is sent (tracker parameters merged with the hit's own) in a list.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        set("&tid", trackingId);
    }

    public void set(String key, String value) {
        synchronized (params) {
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
        }
    }

    public String get(String key) {
        synchronized (params) {
            return params.get(key);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setClientId(String clientId) {
        set("&cid", clientId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : null);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent;
        synchronized (params) {
            sent = new HashMap<>(params);
        }
        if (hit != null) {
            sent.putAll(hit);
        }
        synchronized (sentHits) {
            sentHits.add(sent);
        }
    }

    /** The hits this tracker was sent, oldest first (stand-in only: nothing leaves the device). */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return Collections.unmodifiableList(new ArrayList<>(sentHits));
        }
    }
}
