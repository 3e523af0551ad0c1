package com.talvabex.config;

public class AppConstants {
    // test category of a campaign test that is scored as a skill test
    public static final String SKILL_TEST = "SKILL_TEST";
}
