/*
 * Immutable score for one sub-category: id, name, and percentage and difference values, both
 * doubles.
 */
package com.talvabex.model;

public class SubCategoryScore {

    int subCatId;
    double percentage,difference;
    String subCatName;

    /**
     * The two doubles are adjacent, so passing percentage and difference in swapped order compiles
     * without error.
     */
    public SubCategoryScore(int subCatId, String subCatName, double percentage, double difference) {
        this.subCatId = subCatId;
        this.subCatName = subCatName;
        this.percentage = percentage;
        this.difference = difference;
    }

    public double getDifference() {
        return difference;
    }

    public double getPercentage() {
        return percentage;
    }

    public int getSubCatId() {
        return subCatId;
    }

    public String getSubCatName() {
        return subCatName;
    }
}
