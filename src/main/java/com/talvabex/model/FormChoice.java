package com.talvabex.model;

/**
 * One option of a form field: its id and the name shown.
 */
public class FormChoice {
    private String id;
    private String name;

    public FormChoice(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
