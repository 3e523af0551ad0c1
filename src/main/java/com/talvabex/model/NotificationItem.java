/*
 * Holds one notification record as plain values. The constructor takes every field at once and the
 * getters expose each of them; only the optimized link, test id and unread value can change
 * afterwards. No field is checked or derived, so nulls and any int values are kept exactly as
 * given.
 */
package com.talvabex.model;

public class NotificationItem {
	 private String message;
	  private String type;
	  private String walkinIdCsv;
	  private int id;
	  private String title;
	  private String imageUrl;
	  private String content_id;
	  private String quizid;
	  private String linkOptimized;
	  private String iconFont;
	  private String timeShow;
	  /**
	   * Stored as an int and replaceable through setUnRead. Nothing here limits its range, and
	   * changing it does not alter the total held by NotificationList.
	   */
	  private int unRead;
	  private String deliveryTime;
	  private String videoId;
	  private String shareableLink;
	  private String gifUrl;
	  private String skillCategoryId;
	  private int testId;
	  private String contentType;
      private String linkNormal;
      private String websiteHandlingData;
      private String categoryIds; 
      private String contentHtml;
      
      
	/**
	 * Parameters follow the field declaration order exactly. Twenty of the twenty-three are
	 * Strings, so swapping two adjacent ones still compiles and silently stores values in the
	 * wrong fields.
	 */
	public NotificationItem(String message, String type, String walkinIdCsv,
			int id, String title, String imageUrl, String content_id,
			String quizid, String linkOptimized, String iconFont,
			String timeShow, int unRead, String deliveryTime, String videoId,
			String shareableLink, String gifUrl, String skillCategoryId,
			int testId, String contentType,String linkNormal,
			String websiteHandlingData, String categoryIds,String contentHtml) {
		this.message = message;
		this.type = type;
		this.walkinIdCsv = walkinIdCsv;
		this.id = id;
		this.title = title;
		this.imageUrl = imageUrl;
		this.content_id = content_id;
		this.quizid = quizid;
		this.linkOptimized = linkOptimized;
		this.iconFont = iconFont;
		this.timeShow = timeShow;
		this.unRead = unRead;
		this.deliveryTime = deliveryTime;
		this.videoId = videoId;
		this.shareableLink = shareableLink;
		this.gifUrl = gifUrl;
		this.skillCategoryId = skillCategoryId;
		this.testId = testId;
		this.contentType = contentType;
		this.linkNormal=linkNormal;
		this.websiteHandlingData=websiteHandlingData;
		this.categoryIds=categoryIds;
		this.contentHtml=contentHtml;
	}

	public String getCategoryIds() {
		return categoryIds;
	}

	public String getContentHtml() {
		return contentHtml;
	}

	public String getContentType() {
		return contentType;
	}

	public String getContent_id() {
		return content_id;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public String getGifUrl() {
		return gifUrl;
	}

	public String getIconFont() {
		return iconFont;
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	public String getLinkNormal() {
		return linkNormal;
	}
	public String getLinkOptimized() {
		return linkOptimized;
	}

	public String getMessage() {
		return message;
	}

	public String getQuizid() {
		return quizid;
	}

	public String getShareableLink() {
		return shareableLink;
	}

	public String getSkillCategoryId() {
		return skillCategoryId;
	}

	public int getTestId() {
		return testId;
	}

	public String getTimeShow() {
		return timeShow;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	
	/**
	 * Returns the raw int as stored; nothing here defines which values mean read or unread.
	 */
	public int getUnRead() {
		return unRead;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getWalkinIdCsv() {
		return walkinIdCsv;
	}

	public String getWebsiteHandlingData() {
		return websiteHandlingData;
	}

	/**
	 * One of three setters; every other field is fixed once the constructor returns.
	 */
	public void setLinkOptimized(String linkOptimized) {
		this.linkOptimized = linkOptimized;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	/**
	 * Lets a caller update the unread value in place without rebuilding the object; any int is
	 * accepted.
	 */
	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

}
