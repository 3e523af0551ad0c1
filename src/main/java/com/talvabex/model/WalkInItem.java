/*
 * Holds one walk-in interview entry that is filled entirely through setters and read back through
 * getters; it is Serializable, so it can be passed as a whole. Strings without a default start as
 * null, while message, resultsFrom and walkInLocation start as empty strings and both flags start
 * as false.
 */
package com.talvabex.model;

import java.io.Serializable;

public class WalkInItem implements Serializable {
    private String id;
    private String month;
    private String date;
    private String walkincompany;
    private String walkinexp;
    private String walkindetail;
    private String whenPosted;
    private String whenPostedWord;
    private boolean isHeaderShow =false;
    private String message  = "";
    private String resultsFrom = "";
    /**
     * Package-private, like the two fields below it, so code in this package can read or set them
     * directly.
     */
    boolean isJobInterested = false;
    String walkInLocation = "";
    /**
     * Unlike walkInLocation, this starts as null until its setter runs.
     */
    String walkinCityOrStateOrAllIndia;

    public String getDate() {
        return date;
    }

    /**
     * Parses the stored string on every call: "12" gives 12, while a null id or non-numeric text
     * such as "abc" throws NumberFormatException.
     */
    public Integer getId() {
        return Integer.valueOf(id);
    }

    public String getMessage() {
        return message;
    }

    public String getMonth() {
        return month;
    }

    public String getResultsFrom() {
        return resultsFrom;
    }

    public String getWalkInLocation() {
        return walkInLocation;
    }

    public String getWalkinCityOrStateOrAllIndia() {
        return walkinCityOrStateOrAllIndia;
    }

    public String getWalkincompany() {
        return walkincompany;
    }

    public String getWalkindetail() {
        return walkindetail;
    }

    public String getWalkinexp() {
        return walkinexp;
    }

    public String getWhenPosted() {
        return whenPosted;
    }

    public String getWhenPostedWord() {
        return whenPostedWord;
    }

    public boolean isHeaderShow() {
        return isHeaderShow;
    }
    public boolean isJobInterested() {
        return isJobInterested;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsHeaderShow(boolean isHeaderShow) {
        this.isHeaderShow = isHeaderShow;
    }
    public void setIsJobInterested(boolean isJobInterested) {
        this.isJobInterested = isJobInterested;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setResultsFrom(String resultsFrom) {
        this.resultsFrom = resultsFrom;
    }

    public void setWalkInLocation(String walkInLocation) {
        this.walkInLocation = walkInLocation;
    }

    public void setWalkinCityOrStateOrAllIndia(String walkinCityOrStateOrAllIndia) {
        this.walkinCityOrStateOrAllIndia = walkinCityOrStateOrAllIndia;
    }

    public void setWalkincompany(String walkincompany) {
        this.walkincompany = walkincompany;
    }

    public void setWalkindetail(String walkindetail) {
        this.walkindetail = walkindetail;
    }

    public void setWalkinexp(String walkinexp) {
        this.walkinexp = walkinexp;
    }

    public void setWhenPosted(String whenPosted) {
        this.whenPosted = whenPosted;
    }

    public void setWhenPostedWord(String whenPostedWord) {
        this.whenPostedWord = whenPostedWord;
    }
}
