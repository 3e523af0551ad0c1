/*
 * Pairs a country name with its string id; both are set once by the constructor and exposed
 * through two getters.
 */
package com.talvabex.model;

public class CountryItem {
    String countryName;
    String countryId;


    public CountryItem(String countryName, String countryId) {
        this.countryName = countryName;
        this.countryId = countryId;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }
}
