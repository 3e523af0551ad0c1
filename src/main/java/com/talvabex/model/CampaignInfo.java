/*
 * Holds one campaign's id, a test status and the texts, icons and image address shown at its start
 * and end. Everything is fixed by the constructor and only read afterwards through getters, with
 * no setters and no checks on the values.
 */
package com.talvabex.model;

public class CampaignInfo {
    private int campaignId;
    private String campaignName;
    private String startButton ,endButton, startMessage, endMessage, startIcon, endIcon, imgUrl;
    private int testStatus;

    /**
     * The parameter order differs from the field order: testStatus comes second, and the two icons
     * come before the buttons and messages, so callers must follow this signature and not the
     * field list.
     */
    public CampaignInfo(int campaignId, int testStatus, String campName, String startIcon, String endIcon, String startButton, String endButton, String startMessage, String endMessage, String imgUrl) {
        this.campaignId = campaignId;
        this.testStatus = testStatus;
        this.campaignName = campName;
        this.startIcon = startIcon;
        this.endIcon = endIcon;
        this.startButton = startButton;
        this.endButton = endButton;
        this.startMessage = startMessage;
        this.endMessage = endMessage;
        this.imgUrl = imgUrl;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getEndButton() {
        return endButton;
    }

    public String getEndIcon() {
        return endIcon;
    }

    public String getEndMessage() {
        return endMessage;
    }



    public String getImgUrl() {
        return imgUrl;
    }



    public String getStartButton() {
        return startButton;
    }

    public String getStartIcon() {
        return startIcon;
    }

    public String getStartMessage() {
        return startMessage;
    }

    public int getTestStatus() {
        return testStatus;
    }
}
