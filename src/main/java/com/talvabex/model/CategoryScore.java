/*
 * Carries one row of a score breakdown: a category with its percentage and difference, optionally
 * a sub-category with its own pair, and flags that describe where the row sits and how it is
 * shown. Every value is set once by the constructor and is only read afterwards.
 */
package com.talvabex.model;

public class CategoryScore {
    private Integer categoryId;
    private Integer subCategoryId;
    private String subCategoryName;
    private Double subCategoryPercentage;
    private Double subCategoryDifference;
    private String categoryName;
    private Double categoryPercentage;
    private Double categoryDifference;
    private Boolean isCategoryDetail;
    private Boolean isCategoryHasChild;
    private Boolean isDifferenceShown;
    private Boolean isLastItemOfCategory;
    /**
     * Package-private, unlike the other fields, so classes in this package can read or change it
     * without going through the getter.
     */
    Boolean isCustomTest;


    /**
     * Wrapper types let any value be null, and a caller that unboxes a null result into a
     * primitive double or boolean gets a NullPointerException. The sub-category values come first,
     * then the category values, then the flags; isDifferenceShown comes last here although it is
     * declared before isLastItemOfCategory.
     */
    public CategoryScore(Integer catgId, Integer subCatId, String subCatName, Double subCatScore, Double subCatDiff,
                         String catgName, Double catgScore, Double catgDiff, Boolean isDetail, Boolean isHasChild, Boolean isLastItemOfCategory, Boolean isCustomTest, Boolean isDifferenceShown) {
        categoryId = catgId;
        subCategoryId = subCatId;
        subCategoryName = subCatName;
        subCategoryPercentage = subCatScore;
        subCategoryDifference = subCatDiff;
        categoryName = catgName;
        categoryPercentage = catgScore;
        categoryDifference = catgDiff;
        isCategoryDetail = isDetail;
        isCategoryHasChild = isHasChild;
        this.isLastItemOfCategory = isLastItemOfCategory;
        this.isCustomTest = isCustomTest;
        this.isDifferenceShown = isDifferenceShown;
    }

    public Double getCategoryDifference() {
        return categoryDifference;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Double getCategoryPercentage() {
        return categoryPercentage;
    }

    public Boolean getIsCategoryDetail() {
        return isCategoryDetail;
    }

    public Boolean getIsCategoryHasChild() {
        return isCategoryHasChild;
    }

    public Boolean getIsCustomTest() {
        return isCustomTest;
    }

    public Boolean getIsDifferenceShown() {
        return isDifferenceShown;
    }

    public Boolean getIsLastItemOfCategory() {
        return isLastItemOfCategory;
    }

    public Double getSubCategoryDifference() {
        return subCategoryDifference;
    }

    public Integer getSubCategoryId() {
        return subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public Double getSubCategoryPercentage() {
        return subCategoryPercentage;
    }


}
