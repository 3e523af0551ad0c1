/*
 * Bundles a campaign test id, a second test id, an integer status and a type string. All four are
 * fixed at construction and exposed only through getters, with no setters or validation.
 */
package com.talvabex.model;

public class TestInfo {
    private int campaignTestId;
    private int anyTestId;
    private int testStatus;
    private String testType;

    public TestInfo(int campaignTestId, int anyTestId, int testStatus, String testType) {
        this.campaignTestId = campaignTestId;
        this.anyTestId = anyTestId;
        this.testStatus = testStatus;
        this.testType = testType;
    }

    public int getAnyTestId() {
        return anyTestId;
    }

    public int getCampaignTestId() {
        return campaignTestId;
    }

    public int getTestStatus() {
        return testStatus;
    }

    public String getTestType() {
        return testType;
    }
}
