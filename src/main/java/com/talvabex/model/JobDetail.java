/*
 * Holds the full record of a job posting, mostly as strings filled one at a time through setters
 * and returned unchanged by getters. Two setters differ from the rest: setAttachments and
 * setTagsInfoList take JSON array text and build lists of JobAttachment and SelectableItem
 * objects, and they throw an unchecked exception on malformed input. When an attachment has no url
 * of its own, its link falls back to a document address from ApiUrls plus the attachment id. The
 * class is Serializable and also holds action string keys that every instance shares.
 */
package com.talvabex.model;

import android.text.TextUtils;

import com.talvabex.network.ApiUrls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetail implements Serializable {

    private String id;
    private String url;
    private String title;
    private String cmp_name;
    private String emp_about;
    private String emp_email;
    private String relatedJobMsg;
    private String endDate;
    private String date;
    private List<JobAttachment> attachments;
    private String emp_person;
    private String questions;
    private String emp_website;
    private String interview_add;
    private String qualification;
    private String candidate_profile;
    private String job_desc;
    private String jobRelatedMessage;
    private String time;
    private String location;
    private String comp_profile;
    private String isWalkIn;
    private String functional_area;
    private String emp_phone;
    /**
     * Both ids stay 0 until their setters run.
     */
    private int campaignId;
    private int testId;
    private String vacancies;
    private String salary;
    private String experience;
    private String key_skills;
    private String startDate;
    private String role;
    private String role_category;
    private String industry;
    private String action_icon;
    private String action_type;
    /**
     * Defaults to false when setMapEnabled is never called.
     */
    private boolean mapEnabled;

    private String shrMsgAS;
    private String shrMsgFB;
    private String shrMsgWA;
    private String shrMsgCLTCB;

    /**
     * Stays null until setTagsInfoList receives non-empty text.
     */
    private List<SelectableItem> tagsInfoList;

    public String getAction_icon() {
        return action_icon;
    }

    public String getAction_type() {
        return action_type;
    }

    /**
     * Returns the internal list itself, or null if setAttachments never got non-blank text.
     */
    public List<JobAttachment> getAttachments() {
        return attachments;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public String getCandidate_profile() {
        return candidate_profile;
    }

    public String getCmp_name() {
        return cmp_name;
    }

    /**
     * The getter and setter use the name company_profile but read and write the comp_profile
     * field.
     */
    public String getCompany_profile() {
        return comp_profile;
    }

    public String getDate() {
        return date;
    }

    public String getEmp_about() {
        return emp_about;
    }

    public String getEmp_email() {
        return emp_email;
    }

    public String getEmp_person() {
        return emp_person;
    }

    public String getEmp_phone() {
        return emp_phone;
    }

    public String getEmp_website() {
        return emp_website;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getExperience() {
        return experience;
    }

    public String getFunctional_area() {
        return functional_area;
    }

    public String getId() {
        return id;
    }

    public String getIndustry() {
        return industry;
    }

    public String getInterview_add() {
        return interview_add;
    }

    public String getIsWalkIn() {
        return isWalkIn;
    }

    public String getJobRelatedMessage() {
        return jobRelatedMessage;
    }

    public String getJob_desc() {
        return job_desc;
    }

    public String getKey_skills() {
        return key_skills;
    }

    public String getLocation() {
        return location;
    }

    public boolean getMapEnabled() {
        return mapEnabled;
    }

    public String getQualification() {
        return qualification;
    }

    public String getQuestions() {
        return questions;
    }

    public String getRelatedJobMsg() {
        return relatedJobMsg;
    }

    public String getRole() {
        return role;
    }

    public String getRole_category() {
        return role_category;
    }

    public String getSalary() {
        return salary;
    }

    public String getShrMsgAS() {
        return shrMsgAS;
    }

    public String getShrMsgCLTCB() {
        return shrMsgCLTCB;
    }

    public String getShrMsgFB() {
        return shrMsgFB;
    }

    public String getShrMsgWA() {
        return shrMsgWA;
    }

    public String getStartDate() {
        return startDate;
    }

    public List<SelectableItem> getTagsInfoList() {
        return tagsInfoList;
    }

    public int getTestId() {
        return testId;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getVacancies() {
        return vacancies;
    }

    public void setAction_icon(String action_icon) {
        this.action_icon = action_icon;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    /**
     * Parses text such as [{"id":3,"name":"a.pdf","url":""}] into one JobAttachment with id 3 and
     * an empty url. Each element must have an integer id and string name and url. Null or
     * whitespace-only input returns early and keeps any earlier list.
     */
    public void setAttachments(String jsonStringOfAttachments) {
        if(jsonStringOfAttachments == null || jsonStringOfAttachments.trim().isEmpty()) {
            return;
        }
        try {
            // The new list is assigned before parsing starts, so if an element fails partway
            // through, the elements parsed so far stay assigned and the earlier list is gone.
            attachments = new ArrayList<>();
            JSONArray jsonTags = new JSONArray(jsonStringOfAttachments);
            for (int i = 0; i < jsonTags.length(); i++) {
                JSONObject jsonObject = jsonTags.getJSONObject(i);
                attachments.add(new JobAttachment(jsonObject.getInt("id"), jsonObject.getString("name"), jsonObject.getString("url")));
            }

        } catch (JSONException e) {
            // JSONException is checked, so it is wrapped here and reaches the caller as an
            // unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public void setCandidate_profile(String candidate_profile) {
        this.candidate_profile = candidate_profile;
    }

    public void setCmp_name(String cmp_name) {
        this.cmp_name = cmp_name;
    }

    public void setCompany_profile(String comp_profile) {
        this.comp_profile = comp_profile;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEmp_about(String emp_about) {
        this.emp_about = emp_about;
    }

    public void setEmp_email(String emp_email) {
        this.emp_email = emp_email;
    }

    public void setEmp_person(String emp_person) {
        this.emp_person = emp_person;
    }

    public void setEmp_phone(String emp_phone) {
        this.emp_phone = emp_phone;
    }

    public void setEmp_website(String emp_website) {
        this.emp_website = emp_website;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setFunctional_area(String functional_area) {
        this.functional_area = functional_area;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setInterview_add(String interview_add) {
        this.interview_add = interview_add;
    }

    /**
     * The walk-in flag is stored as a string, not as a boolean.
     */
    public void setIsWalkIn(String walkIn) {
        this.isWalkIn = walkIn;
    }

    public void setJobRelatedMessage(String jobRelatedMessage) {
        this.jobRelatedMessage = jobRelatedMessage;
    }

    public void setJob_desc(String job_desc) {
        this.job_desc = job_desc;
    }

    public void setKey_skills(String key_skills) {
        this.key_skills = key_skills;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMapEnabled(boolean mapEnabled) {
        this.mapEnabled = mapEnabled;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public void setRelatedJobMsg(String relatedJobMsg) {
        this.relatedJobMsg = relatedJobMsg;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRole_category(String role_category) {
        this.role_category = role_category;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setShrMsgAS(String shrMsgAS) {
        this.shrMsgAS = shrMsgAS;
    }

    public void setShrMsgCLTCB(String shrMsgCLTCB) {
        this.shrMsgCLTCB = shrMsgCLTCB;
    }

    public void setShrMsgFB(String shrMsgFB) {
        this.shrMsgFB = shrMsgFB;
    }

    public void setShrMsgWA(String shrMsgWA) {
        this.shrMsgWA = shrMsgWA;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * TextUtils.isEmpty only rejects null and zero-length text. Unlike setAttachments,
     * whitespace-only input goes on to the parser and ends in a RuntimeException. Each element
     * needs a string name and an integer id.
     */
    public void setTagsInfoList(String jsonStringOfTags) {
        if (TextUtils.isEmpty(jsonStringOfTags)) {
            return;
        }
        try {
            tagsInfoList = new ArrayList<>();
            JSONArray jsonTags = new JSONArray(jsonStringOfTags);
            for (int i = 0; i < jsonTags.length(); i++) {
                JSONObject jsonObject = jsonTags.getJSONObject(i);
                // The SelectableItem constructor takes the name first, then the id.
                tagsInfoList.add(new SelectableItem(jsonObject.getString("name"), jsonObject.getInt("id")));
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVacancies(String vacancies) {
        this.vacancies = vacancies;
    }

    /**
     * Not static, so every attachment keeps a reference to the JobDetail that created it, and
     * serializing an attachment also serializes that JobDetail. The private constructor can still
     * be reached from the enclosing class, which builds these objects in setAttachments.
     */
    public class JobAttachment implements Serializable {
        private final String name;
        private final String url;
        private final Integer id;

        private JobAttachment(Integer id, String name, String url) {
            this.name = name;
            this.url = url;
            this.id = id;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Uses the stored url when it is non-empty; otherwise it builds the document address from
         * apiUrls and appends "?id=" and the id, so id 42 gives that address followed by ?id=42.
         */
        public String getUrl(ApiUrls apiUrls) {
            if(url == null || url.isEmpty()) {
                return apiUrls.getDocumentUrl()+ "?id="+ id;
            } else {
                return url;
            }
        }

        /**
         * Returns the attachment name, so any display that relies on toString shows the name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Action keys shared by all instances; they are not declared final, so an assignment anywhere
     * changes them for every reader.
     */
    static public String VIEW_WEBSITE = "viewWebsite";
    /**
     * The value is the literal "undecided", which does not follow from the constant's name, so any
     * matching must use this exact string.
     */
    static public String REMOVE_ALERT = "undecided";
    static public String SET_ALERT = "reminderSet";
    static public String CALL_NOW = "callnow";
    static public String SEND_EMAIL = "sendemail";
    static public String BOOKMARKED = "bookmarked";
    static public String BOOKMARKED_REMOVED = "bookmark_removed";
    static public String APPLIED_JOB = "applied";
    static public String APPLY_JOB = "apply";
    static public String COMPLETED_JOB = "completed";


}
