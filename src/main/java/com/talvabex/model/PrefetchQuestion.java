package com.talvabex.model;

public class PrefetchQuestion {

    Integer questionId;
    String questionData;

    public PrefetchQuestion(Integer questionId, String questionData) {
        this.questionId = questionId;
        this.questionData = questionData;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public String getQuestionData() {
        return questionData;
    }
}
