/*
 * Resolves server endpoints and a few app settings from Firebase Remote Config at run time. Each
 * private string field holds a remote config key, not an address. A getter reads the value stored
 * under that key, and endpoint getters pass it through replaceTemplateVars so that {name}
 * placeholders are filled from other remote config entries or from the stored country id. Share
 * strings, intent strings, the server ip and the fcm key are returned unexpanded, and a few
 * getters read booleans or longs instead. Static helpers build a throwaway instance from the
 * default FirebaseApp's context for callers that hold none.
 */
package com.talvabex.network;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvabex.util.AppPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiUrls {
    /**
     * These are remote config key names. Changing one of these strings points its getter at a
     * different config entry, and that entry must exist in the remote template or the getter
     * returns the library's default for a missing key.
     */
    private String serverIp = "prod_server_ip";
    private String associatedCitiesUrl = "get_associated_cities";
    private String allStatesUrl = "get_all_states";
    private String allCountriesUrl = "get_all_countries";
    private String listingDataUrl = "get_listing_data";
    private String userWalkinsUrl = "get_user_walk_ins";
    private String addUpdateUserUrl = "add_update_user";
    private String addUpdateUserV2Url = "add_update_user_java_v2";
    private String addUpdateUserV2AppUrl = "add_update_user_java_v2_app";
    private String fcmApiKey = "fcm_api_key";
    private String whatsappShareString = "whatsapp_share_string";
    private String linkCopyString = "link_copy_to_clipboard_string";
    private String hiringRequirementUrl = "add_or_update_hiring_requirement";
    private String sendSmsUrl = "send_sms_url";
    private String serverLoggerUrl = "server_logger";
    private String sendMailAttachmentUrl = "send_mail_attachment";
    private String walkinDetailUrl = "get_walkin_detail";
    private String hindiJobDetailUrl = "get_hindi_job_detail";
    private String hindiJobsByQueryUrl = "get_hindi_jobs_by_query";
    private String hindiKeywordsUrl = "get_hindi_keywords";
    private String addInterestedUrl = "add_interested";
    private String addUpdatePortalUserUrl = "add_update_portal_user";
    private String stateUrl = "get_state";
    private String sendResumeEmailUrl = "send_resume_email";
    private String addReportUrl = "add_report";
    private String keywordSuggestionUrl = "keyword_suggestion";
    private String feedbackConfigUrl = "get_feedback_config";
    private String completedFeedbackUrl = "completed_feedback";
    private String callFeedbackUrl = "call_feedback";
    private String documentUrl = "get_document";
    private String notificationUrl = "get_notification";
    private String skillCategoriesUrl = "get_skill_categories";
    private String paragraphDataUrl = "get_paragraph_data";
    private String addUserSkillUrl = "add_user_skill";
    private String contentUrl = "get_content";
    private String walkinDetailMultiUrl = "get_walkin_detail_multi";
    private String notificationClickedUrl = "notification_clicked";
    private String jobDetailClickedUrl = "job_detail_clicked";
    private String logAttachmentViewedUrl = "log_attachment_viewed";
    private String userJobsUrl = "get_user_jobs";
    private String citiesAndStatesUrl = "get_cities_and_states";
    private String uploadImageUrl = "upload_image";
    private String addRoleUrl = "add_role";
    private String bundleQuestionsUrl = "get_bundle_questions";
    private String setBundleAnswersUrl = "set_bundle_answers";
    private String userRatingUrl = "get_user_rating";
    private String configurationDataUrl = "get_configuration_data";
    private String testDescriptionUrl = "get_test_description";
    private String adaptiveQuestionsAnswersUrl = "get_adaptive_questions_answers_new";
    private String sendAdaptiveAnswersUrl = "send_adaptive_and_normal_answers_new";
    private String userConfigurationUrl = "get_user_configuration_data";
    private String multipleApiDataUrl = "get_multiple_api_data";
    private String testsListUrl = "get_tests_list";
    private String freeTestSkillScoreUrl = "get_free_test_skill_score_detail";
    private String contentListUrl = "get_content_list";
    private String campaignTestDetailUrl = "get_campaign_test_detail_java";
    private String addInterviewFeedbackUrl = "add_updt_intrvw_feedbck";
    private String setAllBundledAnswerUrl = "set_all_bundled_answer";
    private String botNumberUrl = "get_bot_number_dynamically";
    private String baseUrl = "base_url";

    /**
     * Keys for intent strings; their getters return the raw config value with no placeholder
     * expansion.
     */
    private String openFbIntentString = "open_fb_intent";
    private String openWhatsappIntentString = "open_whatsapp_intent";
    private String whatsappApplyIntentString = "whatsapp_apply_intent";

    /**
     * Shared instance from FirebaseRemoteConfig.getInstance(). Every getter reads the values
     * activated at call time, so results can change after a fetch-and-activate happens elsewhere.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Kept so that replaceTemplateVars can read the current country id from the preferences.
     */
    private Context appContext;

    public ApiUrls(Context context){
        appContext = context;
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    // Replaces each {key} in the url with its remote config value; countryId comes from the preferences
    private String replaceTemplateVars(String url){
        // The non-greedy group captures the text between one pair of braces: for "a/{x}/{y}" it
        // yields "x" and then "y", rather than "x}/{y".
        String templatePattern = "\\{(.*?)\\}";
        Pattern pattern = Pattern.compile(templatePattern);
        // The matcher scans the original string, so reassigning url inside the loop does not
        // disturb the search. A placeholder used twice is found twice, but the first replace
        // already removed every copy, so the second is a no-op.
        Matcher matcher = pattern.matcher(url);
        while(matcher.find()){
            String key = matcher.group(1);
            // Looked up for every key, including countryId, whose result is then overwritten. For
            // "{host}/jobs?c={countryId}" the host comes from the remote entry named host and the
            // country id comes from AppPreferences.
            String value = remoteConfig.getString(key);
            if(key.equalsIgnoreCase("countryId")){
                value = AppPreferences.getCurrentCountryId(appContext);
            }
            // String.replace swaps all literal occurrences, so braces are matched literally here,
            // not as a regex. A key with no remote entry is replaced by whatever getString returns
            // for missing keys rather than being left in place.
            url = url.replace("{"+key+"}", value);
        }
        return url;
    }

    /**
     * Single indirection through which every endpoint getter expands its value, so placeholder
     * handling is defined only in replaceTemplateVars.
     */
    private String expandUrl(String url){
        return replaceTemplateVars(url);
    }

    // Static getters for the background service (GetDataInBackgroundService), which keeps no instance
    private static ApiUrls appUrls() {
        // Builds a fresh instance on each call. FirebaseApp.getInstance() throws
        // IllegalStateException if the default Firebase app has not been initialised, so these
        // static helpers need Firebase set up first.
        return new ApiUrls(FirebaseApp.getInstance().getApplicationContext());
    }

    public static String getBaseUrl() {
        ApiUrls urls = appUrls();
        // The base address is itself expanded, so it may carry placeholders like any endpoint.
        return urls.expandUrl(urls.remoteConfig.getString(urls.baseUrl));
    }

    /**
     * Wraps the multi-walkin detail key; the static names differ from the instance getters they
     * delegate to.
     */
    public static String getJobDetailsUrl() {
        return appUrls().getWalkinDetailMultiUrl();
    }

    public static String getJobsInfoUrl() {
        return appUrls().getListingDataUrl();
    }

    public static String getStateCityDataUrl() {
        return appUrls().getCitiesAndStatesUrl();
    }

    public static String getStatesUrl() {
        return appUrls().getAllStatesUrl();
    }

    public static String getCountriesUrl() {
        return appUrls().getAllCountriesUrl();
    }

    public static String getSendDataUrl() {
        return appUrls().getMultipleApiDataUrl();
    }

    public String getServerIp() {
        // Returned as stored, without placeholder expansion.
        return remoteConfig.getString(serverIp);
    }

    public String getContentListUrl() {
        return expandUrl(remoteConfig.getString(contentListUrl));
    }

    public String getDocumentUrl() {
        return expandUrl(remoteConfig.getString(documentUrl));
    }

    /**
     * Read straight from remote config with no expansion; the result is whatever the remote
     * template holds under the fcm key.
     */
    public String getFcmApiKey() {
        return remoteConfig.getString(fcmApiKey);
    }

    public String getFeedbackConfigUrl() {
        return expandUrl(remoteConfig.getString(feedbackConfigUrl));
    }

    public String getFreeTestSkillScoreUrl() {
        return expandUrl(remoteConfig.getString(freeTestSkillScoreUrl));
    }

    public String getHindiJobsByQueryUrl() {
        return expandUrl(remoteConfig.getString(hindiJobsByQueryUrl));
    }

    public String getHindiKeywordsUrl() {
        return expandUrl(remoteConfig.getString(hindiKeywordsUrl));
    }

    public String getHindiJobDetailUrl() {
        return expandUrl(remoteConfig.getString(hindiJobDetailUrl));
    }

    public String getKeywordSuggestionUrl() {
        return expandUrl(remoteConfig.getString(keywordSuggestionUrl));
    }

    /**
     * Share and clipboard text is returned as stored, so any braces in it stay literal.
     */
    public String getLinkCopyString() {
        return remoteConfig.getString(linkCopyString);
    }

    /**
     * Also reached through the static getJobsInfoUrl, so a change to this key affects both paths;
     * the same holds for getMultipleApiDataUrl and getSendDataUrl.
     */
    public String getListingDataUrl() {
        return expandUrl(remoteConfig.getString(listingDataUrl));
    }

    public String getMultipleApiDataUrl() {
        return expandUrl(remoteConfig.getString(multipleApiDataUrl));
    }

    public String getNotificationUrl() {
        return expandUrl(remoteConfig.getString(notificationUrl));
    }

    public String getOpenFbIntentString() { return (remoteConfig.getString(openFbIntentString)); }

    public String getOpenWhatsappIntentString() {
        return remoteConfig.getString(openWhatsappIntentString);
    }

    public String getParagraphDataUrl() {
        return expandUrl(remoteConfig.getString(paragraphDataUrl));
    }

    public String getSendSmsUrl() {
        return expandUrl(remoteConfig.getString(sendSmsUrl));
    }

    public String getSkillCategoriesUrl() {
        return expandUrl(remoteConfig.getString(skillCategoriesUrl));
    }

    public String getStateUrl() {
        return expandUrl(remoteConfig.getString(stateUrl));
    }

    public String getTestDescriptionUrl() {
        return expandUrl(remoteConfig.getString(testDescriptionUrl));
    }

    public String getTestsListUrl() {
        return expandUrl(remoteConfig.getString(testsListUrl));
    }

    public String getUserConfigurationUrl() {
        return expandUrl(remoteConfig.getString(userConfigurationUrl));
    }

    public String getUserJobsUrl() {
        return expandUrl(remoteConfig.getString(userJobsUrl));
    }

    public String getUserWalkinsUrl() {
        return expandUrl(remoteConfig.getString(userWalkinsUrl));
    }

    public String getUserRatingUrl() {
        return expandUrl(remoteConfig.getString(userRatingUrl));
    }

    public String getWhatsappApplyIntentString() {
        return remoteConfig.getString(whatsappApplyIntentString);
    }

    public String getAddInterestedUrl() {
        return expandUrl(remoteConfig.getString(addInterestedUrl));
    }

    /**
     * Generic form of the endpoint getters for keys without a dedicated method; the caller
     * supplies the remote config key itself. For example, getUrl("message_status") gives the same
     * result as getMessageStatusUrl().
     */
    public String getUrl(String remoteConfigKey) {
        return expandUrl(remoteConfig.getString(remoteConfigKey));
    }

    public String getWalkinDetailUrl() {
        return expandUrl(remoteConfig.getString(walkinDetailUrl));
    }

    public String getAddReportUrl() {
        return expandUrl(remoteConfig.getString(addReportUrl));
    }

    /**
     * Both return fixed KaTeX stylesheet and script addresses on a public CDN; the context
     * argument is not used and remote config is not consulted.
     */
    public static String getCssUrl(Context context) { return ("https://cdnjs.cloudflare.com/ajax/libs/KaTeX/0.1.1/katex.min.css");}
    public static String getJsUrl(Context context) {
        return "https://cdnjs.cloudflare.com/ajax/libs/KaTeX/0.1.1/katex.min.js";
    }

    public String getWalkinDetailMultiUrl() {
        return expandUrl(remoteConfig.getString(walkinDetailMultiUrl));
    }

    public String getAddRoleUrl() {
        return expandUrl(remoteConfig.getString(addRoleUrl));
    }

    public String getWhatsappShareString() {
        return remoteConfig.getString(whatsappShareString);
    }

    public String getAddInterviewFeedbackUrl() {
        return expandUrl(remoteConfig.getString(addInterviewFeedbackUrl));
    }

    public String getJobDetailClickedUrl() {
        return expandUrl(remoteConfig.getString(jobDetailClickedUrl));
    }

    public String getAddUpdatePortalUserUrl() {
        return expandUrl(remoteConfig.getString(addUpdatePortalUserUrl));
    }

    public String getLogAttachmentViewedUrl() {
        return expandUrl(remoteConfig.getString(logAttachmentViewedUrl));
    }

    public String getAddUpdateUserUrl() {
        return expandUrl(remoteConfig.getString(addUpdateUserUrl));
    }

    public String getNotificationClickedUrl() {
        return expandUrl(remoteConfig.getString(notificationClickedUrl));
    }

    public String getAddUpdateUserV2Url() {
        return expandUrl(remoteConfig.getString(addUpdateUserV2Url));
    }

    public String getSendAdaptiveAnswersUrl() {
        return expandUrl(remoteConfig.getString(sendAdaptiveAnswersUrl));
    }

    public String getAddUpdateUserV2AppUrl() {
        return expandUrl(remoteConfig.getString(addUpdateUserV2AppUrl));
    }

    public String getSendMailAttachmentUrl() {
        return expandUrl(remoteConfig.getString(sendMailAttachmentUrl));
    }

    public String getHiringRequirementUrl() {
        return expandUrl(remoteConfig.getString(hiringRequirementUrl));
    }

    /**
     * Public static key names let other classes pass the same key to getUrl or to remote config
     * directly. The getter beside each one reads through that field, so reassigning the field
     * changes what the getter fetches.
     */
    public static String SEND_OTP_URL_KEY = "send_otp_url";
    public String getSendOtpUrl() {
        return expandUrl(remoteConfig.getString(SEND_OTP_URL_KEY));
    }

    public String getAddUserSkillUrl() {
        return expandUrl(remoteConfig.getString(addUserSkillUrl));
    }

    public String getSendResumeEmailUrl() {
        return expandUrl(remoteConfig.getString(sendResumeEmailUrl));
    }

    public static String AMAZON_AD_URL_KEY = "amazon_ad_url";
    public String getAmazonAdUrl() {
        return expandUrl(remoteConfig.getString(AMAZON_AD_URL_KEY));
    }

    public String getServerLoggerUrl() {
        return expandUrl(remoteConfig.getString(serverLoggerUrl));
    }

    public String getCallFeedbackUrl() {
        return expandUrl(remoteConfig.getString(callFeedbackUrl));
    }

    public String getSetAllBundledAnswerUrl() {
        return expandUrl(remoteConfig.getString(setAllBundledAnswerUrl));
    }

    public String getCompletedFeedbackUrl() {
        return expandUrl(remoteConfig.getString(completedFeedbackUrl));
    }

    public String getSetBundleAnswersUrl() {
        return expandUrl(remoteConfig.getString(setBundleAnswersUrl));
    }

    public String getAdaptiveQuestionsAnswersUrl() {
        return expandUrl(remoteConfig.getString(adaptiveQuestionsAnswersUrl));
    }

    public static String SKILL_PERFORMANCE_URL_KEY = "skill_performance_url";
    public String getSkillPerformanceUrl() {
        return expandUrl(remoteConfig.getString(SKILL_PERFORMANCE_URL_KEY));
    }

    public String getAllCountriesUrl() {
        return expandUrl(remoteConfig.getString(allCountriesUrl));
    }

    public String getUploadImageUrl() {
        return expandUrl(remoteConfig.getString(uploadImageUrl));
    }

    public String getAllStatesUrl() {
        return expandUrl(remoteConfig.getString(allStatesUrl));
    }

    public static String FORCE_UPDATE_APP_MAIN_KEY = "force_update_app_main";
    /**
     * Uses getBoolean, so the remote value must be a boolean-like string; otherwise the library
     * falls back to its boolean default.
     */
    public Boolean getForceUpdateAppMain() {
        return remoteConfig.getBoolean(FORCE_UPDATE_APP_MAIN_KEY);
    }

    public String getAssociatedCitiesUrl() {
        return expandUrl(remoteConfig.getString(associatedCitiesUrl));
    }

    public String getBotNumberUrl() {
        return expandUrl(remoteConfig.getString(botNumberUrl));
    }

    public String getBundleQuestionsUrl() {
        return expandUrl(remoteConfig.getString(bundleQuestionsUrl));
    }

    public static String CALL_DATA_DELETE_INTERVAL_KEY = "call_data_delete_time_interval";
    /**
     * Read with getLong, which yields a primitive, so the boxed result is never null.
     */
    public Long getCallDataDeleteTimeInterval() {
        return remoteConfig.getLong(CALL_DATA_DELETE_INTERVAL_KEY);
    }

    public String getCampaignTestDetailUrl() {
        return expandUrl(remoteConfig.getString(campaignTestDetailUrl));
    }

    public String getCitiesAndStatesUrl() {
        return expandUrl(remoteConfig.getString(citiesAndStatesUrl));
    }

    public String getConfigurationDataUrl() {
        return expandUrl(remoteConfig.getString(configurationDataUrl));
    }

    public String getContentUrl() {
        return expandUrl(remoteConfig.getString(contentUrl));
    }

    /**
     * Keys are passed inline here instead of as fields, so renaming the remote entry means editing
     * these literals.
     */
    public String getSkillContentUrl() {
        return expandUrl(remoteConfig.getString("get_skill_content"));
    }

    public String getMessageStatusUrl() {
        return expandUrl(remoteConfig.getString("message_status"));
    }

    /**
     * The message format is returned unexpanded, so any braces in it are left as they are.
     */
    public String getJobShareMessageFormat() {
        return remoteConfig.getString("job_share_message_format");
    }

    /**
     * Key names exported for other classes; this class defines no getter that reads them.
     */
    public static String CAMPAIGN_VIDEO_RESUME_DEEP_URL_KEY = "campaign_default_url_video_resume_deep";
    public static String CAMPAIGN_VIDEO_RESUME_DEFERRED_URL_KEY = "campaign_default_url_video_resume_deferred";
    public static String CERT_MSG_KEY = "get_cert_msg";
    public static String SKILLMAP_APP_NUMBER_KEY = "skillmap_app_number";
    public static String SKILLMAP_APP_CC_MAIL_ID_KEY = "skillmap_app_cc_mail_id";
    public static String SKILLMAP_APP_NUMBER_NAME_KEY = "name_of_skillmap_app_number";
}
