package com.talvabex.common;

public class LanguageHelper {

    public enum Language {
        ENGLISH("en");

        private String code;

        Language(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
