/*
 * Holds shared path segments, node names and a fallback bot reply as public static strings. None
 * are final, so any code can reassign them at runtime, and values built from other fields are
 * fixed when the class loads.
 */
package com.talvabex.config;

public class ApiConfig {
    //Paths
    public static String environment = "prod";
    public static String environmentAlt = "prod";
    public static String userPath="user";
    public static String androidBotName="androidbot";
    public static String dataPath="data";
    public static String profilePath="profile";
    public static String personalPath="personal";
    public static String chatBotName ="chatBot";
    public static String callRecordPath = "/callRecord/";
    /**
     * Evaluated once when the class loads, giving "prod/users/"; reassigning environment later
     * does not change this value.
     */
    public static String usersBasePath = environment + "/users/";
    public static String chatPath = "chat";
    public static String replyPath = "reply";
    public static String msgPath = "msg";
    public static String dateSalt = "-07101997";
    public static String jobOnBoardingPath = "jobOnBoarding";
    public static String questionFlagsPath = "questionFlags";
    public static String appNode = "app";
    public static String usersNode = "users";
    public static String basicValuesNode = "values";
    public static String jobDefValuesNode = "values";
    public static String botErrorMessage = "I'm sorry. We are facing some difficulties. Please try a different response or come back later.";
}
