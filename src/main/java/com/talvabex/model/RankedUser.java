/*
 * Immutable holder for one user's standing in a skill: name, rating, user and skill ids, skill
 * name and rank.
 */
package com.talvabex.model;

public class RankedUser {

    private String userName,skillName;
    private int userId,skillId,userRank;
    private double userRating;

    /**
     * The rating comes second and is a double while the other numbers are ints; the rank is the
     * last argument.
     */
    public RankedUser(String userName, double userRating, int userId, int skillId, String skillName, int userRank) {
        this.userName = userName;
        this.userRating = userRating;
        this.userId = userId;
        this.skillId = skillId;
        this.skillName = skillName;
        this.userRank = userRank;
    }

    public int getSkillId() {
        return skillId;
    }

    public String getSkillName() {
        return skillName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserRank() {
        return userRank;
    }

    public double getUserRating() {
        return userRating;
    }
}
