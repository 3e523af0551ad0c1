/*
 * Holds one row of a job list as six strings, all supplied to the constructor and read back
 * through getters, with no setters.
 */
package com.talvabex.model;

public class JobListing {
    private String jobId ;
    private String txtExp ;
    private String whenPosted ;
    private String jobTitle ;
    private String workLoc ;
    private String company ;

    /**
     * The order is id, experience text, posting time, title, location, company; each value is
     * stored as given, including null.
     */
    public JobListing(String jobId, String txtExp, String whenPosted, String jobTitle, String workLoc, String company) {
        this.jobId = jobId;
        this.txtExp = txtExp;
        this.whenPosted = whenPosted;
        this.jobTitle = jobTitle;
        this.workLoc = workLoc;
        this.company = company;
    }

    public String getCompany() {
        return company;
    }

    public String getJobId() {
        return jobId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getTxtExp() {
        return txtExp;
    }

    public String getWhenPosted() {
        return whenPosted;
    }

    public String getWorkLoc() {
        return workLoc;
    }
}
