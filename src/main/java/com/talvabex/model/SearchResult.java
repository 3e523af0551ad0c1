/*
 * Search result text with a mutable selected flag, compared case-insensitively.
 */
package com.talvabex.model;

import android.text.TextUtils;

public class SearchResult {
    String searchResult;
    boolean isSelected;

    public SearchResult(String searchResult,boolean isSelected) {
        this.searchResult = searchResult;
        this.isSelected = isSelected;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof SearchResult)){
            return false;
        }
        SearchResult that = (SearchResult)o;
        // Ignores case, so "Java" equals "JAVA"; isSelected plays no part, so toggling selection
        // keeps equality.
        return getSearchResult().equalsIgnoreCase(that.getSearchResult());
    }

    public String getSearchResult() {
        return searchResult;
    }

    @Override
    public int hashCode() {
        if(TextUtils.isEmpty(this.searchResult)){
            return 0;
        }else{
            // Lower-casing first keeps hashCode consistent with equals; null or empty text hashes
            // to 0.
            return this.searchResult.toLowerCase().hashCode();
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Changing the text changes the hash, so change it only while the object is outside hash-based
     * collections.
     */
    public void setSearchResult(String searchResult) {
        this.searchResult = searchResult;
    }
}
