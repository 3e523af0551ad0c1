/*
 * Record of one walk-in entry: employee number, walk-in and user ids, start and end times as
 * strings, a feedback flag and a numeric id.
 */
package com.talvabex.model;

public class WalkInRecord {

    String empNumber, walkInId,userId,appName,startTime,endTime;
    int feedBackDone,id;

    /**
     * appName is not a constructor argument, so it stays null until setAppName is called.
     */
    public WalkInRecord(String empNumber, String walkInId, String userId, String startTime, String endTime, int feedBackDone, int id) {
        this.empNumber = empNumber;
        this.walkInId = walkInId;
        this.userId = userId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.feedBackDone = feedBackDone;
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * An int rather than a boolean; this class gives no meaning to its values.
     */
    public int getFeedBackDone() {
        return feedBackDone;
    }

    public int getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getWalkInId() {
        return walkInId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
