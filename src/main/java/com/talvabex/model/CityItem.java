/*
 * Pairs a city name with a string id; url is never assigned here, so getUrl returns null unless
 * something sets the field directly.
 */
package com.talvabex.model;

public class CityItem {
    String name,city_id;
    String url;

    public CityItem(String name, String city_id) {
        this.name = name;
        this.city_id = city_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
