/*
 * Pairs a job id with an action-type string; both are set only in the constructor and read through
 * getters.
 */
package com.talvabex.model;

public class JobAction {

    String actionTypeSendServer;
    int jobId;

    public JobAction(String actionTypeSendServer, int jobId) {
        this.actionTypeSendServer = actionTypeSendServer;
        this.jobId = jobId;
    }

    public String getActionTypeSendServer() {
        return actionTypeSendServer;
    }

    public int getJobId() {
        return jobId;
    }
}
