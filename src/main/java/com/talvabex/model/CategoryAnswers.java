/*
 * Pairs an answers string with its category id; both are package-visible fields with no setters.
 */
package com.talvabex.model;

public class CategoryAnswers {

    String answers;
    int categoryId;

    public CategoryAnswers(String answers, int categoryId) {
        this.answers = answers;
        this.categoryId = categoryId;
    }

    public String getAnswers() {
        return answers;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
