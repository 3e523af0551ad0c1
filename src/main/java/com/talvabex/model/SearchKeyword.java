package com.talvabex.model;

public final class SearchKeyword {
	
	private Integer keyId; 
	
	private String keyword;

	public final Integer getKeyId() {
		return keyId;
	}

	/**
	 * @return the keyword
	 */
	public final String getKeyword() {
		return keyword;
	}

	public final void setKeyId(Integer keyId) {
		this.keyId = keyId;
	}

	/**
	 * @param keyword the keyword to set
	 */
	public final void setKeyword(String keyword) {
		this.keyword = keyword;
	}

}
