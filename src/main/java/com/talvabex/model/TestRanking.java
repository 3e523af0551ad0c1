/*
 * Describes one test's ranking entry: name, rank, rank change and solved count as strings, total
 * questions and a list priority as ints, a test id and its TestType. The constructor sets every
 * field except certificationMinMsg, which stays null until setCertificationMinMsg is called.
 */
package com.talvabex.model;

public class TestRanking {
    private String name;
    private String rank;
    private String rankChange;
    private String solvedQuestions;
    private int totalQuestions;
    private int listShowPriority;
    private int anyTestId;
    private String certificationMinMsg;
    private TestType testType;

    public TestRanking(String name, String rank, String rankChange, String solvedQuestions, int totalQuestions, int priority, int anyTestId, TestType testType) {
        this.name = name;
        this.rank = rank;
        this.rankChange = rankChange;
        this.solvedQuestions = solvedQuestions;
        this.totalQuestions = totalQuestions;
        // The constructor parameter is named priority but is stored in listShowPriority.
        listShowPriority = priority;
        this.anyTestId = anyTestId;
        this.testType = testType;
    }

    public int getAnyTestId() {
        return anyTestId;
    }

    public String getCertificationMinMsg() {
        return certificationMinMsg;
    }

    public int getListShowPriority() {
        return listShowPriority;
    }

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    public String getRankChange() {
        return rankChange;
    }

    public String getSolvedQuestions() {
        return solvedQuestions;
    }

    public TestType getTestType() {
        return testType;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public void setCertificationMinMsg(String certificationMinMsg) {
        this.certificationMinMsg = certificationMinMsg;
    }

    /**
     * The constant names are lowercase, so name() returns and valueOf accepts only these exact
     * spellings.
     */
    public enum TestType {
        practice, custom, campaign, bundle
    }
}
