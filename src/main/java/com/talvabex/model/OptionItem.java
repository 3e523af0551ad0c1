package com.talvabex.model;

/**
 * One option of a feedback question: the key sent to the server and the text shown for it.
 */
public class OptionItem {

    private String key;
    private String value;

    public OptionItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
