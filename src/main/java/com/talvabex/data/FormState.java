/*
 * Mutable holder for one input's current value, hint, enabled flag and selected search result,
 * identified by a fixed id and name.
 */
package com.talvabex.data;

import com.talvabex.model.SearchResult;

public class FormState {
    private int id;
    private String name;
    private String value;
    private String hint;
    private boolean enabled;
    /**
     * Null until setSelection is called; the constructor leaves it unset.
     */
    private SearchResult selection;

    /**
     * id and name have no setters, so they keep these values; the other fields can change later.
     */
    public FormState(int id, String name, String value, String hint, boolean enabled) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.hint = hint;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public void setSelection(SearchResult selection) {
        this.selection = selection;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SearchResult getSelection() {
        return selection;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getHint() {
        return hint;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
