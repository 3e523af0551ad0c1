/*
 * Turns JSON response text into lists of city, state and country items. The string-based parsers
 * expect an envelope with a "type" field and a "payload", and read the payload only when type
 * equals "OK" ignoring case. Any JSON error is printed and ends parsing with whatever has been
 * collected so far. No parser returns null; a failure gives an empty or partial list.
 */
package com.talvabex.network;

import com.talvabex.model.CityItem;
import com.talvabex.model.CountryItem;
import com.talvabex.model.StateItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    public static ArrayList<CityItem> parseItemsResponse(String response) {
        ArrayList<CityItem> items = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String type = jsonObject.getString("type");
            // A type such as "ok" also passes, and any other value returns the empty list. A
            // missing "type" throws and is caught below.
            if (type.equalsIgnoreCase("OK")) {
                JSONArray payload = jsonObject.getJSONArray("payload");
                for (int i = 0; i < payload.length(); i++) {
                    JSONObject location = payload.getJSONObject(i);
                    // A missing name or id becomes an empty string through optString.
                    CityItem item = new CityItem(location.optString("name"), location.optString("id"));
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            // Items added before a bad element are kept, so the list may be partial.
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Takes a bare array, with no envelope and no type check.
     */
    public static ArrayList<CityItem> parseItems(JSONArray jsonArray) {
        ArrayList<CityItem> items = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject location = jsonArray.getJSONObject(i);
                CityItem item = new CityItem(location.optString("name"), location.optString("id"));
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;

    }


    public static ArrayList<CountryItem> parseMapResponse(String response) {
        ArrayList<CountryItem> items = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String type = jsonObject.getString("type");
            if (type.equalsIgnoreCase("OK")) {
                // Here the payload is an object, not an array; null or absent gives an empty list.
                JSONObject countryMap = jsonObject.optJSONObject("payload");
                if (countryMap != null) {
                    Iterator<String> keys = countryMap.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = countryMap.getString(key);
                        // Each pair becomes CountryItem(value, key), value first; for example,
                        // {"IN":"India"} gives CountryItem("India", "IN").
                        CountryItem countryItem = new CountryItem(value, key);
                        items.add(countryItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public static ArrayList<StateItem> parseListResponse(String response) {
        ArrayList<StateItem> items = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String type = jsonObject.getString("type");
            if (type.equalsIgnoreCase("OK")) {
                JSONArray payload = jsonObject.getJSONArray("payload");
                for (int i = 0; i < payload.length(); i++) {
                    JSONObject location = payload.getJSONObject(i);
                    // Same envelope and fields as parseItemsResponse, but builds StateItem
                    // objects.
                    StateItem stateItem = new StateItem(location.optString("name"), location.optString("id"));
                    items.add(stateItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
