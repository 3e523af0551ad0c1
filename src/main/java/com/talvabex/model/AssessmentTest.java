/*
 * Immutable record of one assessment test: its name, type and category, the icon, button and
 * message shown at the start and the end, question counts and numeric flags. All fields are set
 * once in the constructor and only read through getters.
 */
package com.talvabex.model;

public class AssessmentTest {

    private String startIcon, startButton, startMessage, endIcon, endButton, endMessage;
    private String testName, testType,testCategory;
    private int noOfQuestions, noOfQuestionsDone;
    private int assessmentTestId, skillId, isQuestionFixed, isTestCompleted;

    /**
     * The argument order differs from the field declaration order, and several String and int
     * parameters sit side by side, so swapped arguments compile without error. isTestCompleted and
     * isQuestionFixed are ints, not booleans.
     */
    public AssessmentTest(int assessmentTestId, int isTestCompleted, String testName, String testType, String startIcon, String startButton, String startMessage, String endIcon, String endButton, String endMessage, int isQuestionFixed, int noOfQuestions, int noOfQuestionsDone, String testCategory, int skillId) {
        this.assessmentTestId = assessmentTestId;
        this.isTestCompleted = isTestCompleted;
        this.testName = testName;
        this.testType = testType;
        this.startIcon = startIcon;
        this.startButton = startButton;
        this.startMessage = startMessage;
        this.endIcon = endIcon;
        this.endButton = endButton;
        this.endMessage = endMessage;
        this.isQuestionFixed = isQuestionFixed;
        this.noOfQuestions = noOfQuestions;
        this.noOfQuestionsDone = noOfQuestionsDone;
        this.testCategory = testCategory;
        this.skillId = skillId;
    }

    public int getAssessmentTestId() {
        return assessmentTestId;
    }

    public String getEndButton() {
        return endButton;
    }

    public String getEndIcon() {
        return endIcon;
    }

    public String getEndMessage() {
        return endMessage;
    }

    public int getIsQuestionFixed() {
        return isQuestionFixed;
    }

    public int getIsTestCompleted() {
        return isTestCompleted;
    }

    /**
     * Stored independently of noOfQuestionsDone; nothing here keeps the done count at or below
     * this total.
     */
    public int getNoOfQuestions() {
        return noOfQuestions;
    }

    public int getNoOfQuestionsDone() {
        return noOfQuestionsDone;
    }

    public int getSkillId() {
        return skillId;
    }

    public String getStartButton() {
        return startButton;
    }

    public String getStartIcon() {
        return startIcon;
    }

    public String getStartMessage() {
        return startMessage;
    }

    public String getTestCategory() {
        return testCategory;
    }

    public String getTestName() {
        return testName;
    }

    public String getTestType() {
        return testType;
    }
}
