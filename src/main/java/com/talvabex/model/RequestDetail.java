/*
 * Holds the details of one API request, set once by the constructor and read back through getters.
 * There are no setters, so a changed request needs a new instance.
 */
package com.talvabex.model;

public class RequestDetail {

	private int requestDetailId;
	private String requestedApi;
	private String requestedApiSendData;
	private String requestedApiSendHeader;
	private String requestedApiType;
	private int isRequestApiIsInProgress;
	private String requestApiDataType;

	/**
	 * The parameter order differs from the field order: the data-type String comes before the
	 * in-progress int. The last two arguments therefore do not follow declaration order.
	 */
	public RequestDetail(int requestDetailId, String requestedApi,
			String requestedApiSendData, String requestedApiSendHeader,
			String requestedApiType, String requestApiDataType,
			int isRequestApiIsInProgress) {
		this.requestDetailId = requestDetailId;
		this.requestedApi = requestedApi;
		this.requestedApiSendData = requestedApiSendData;
		this.requestedApiSendHeader = requestedApiSendHeader;
		this.requestedApiType = requestedApiType;
		this.isRequestApiIsInProgress = isRequestApiIsInProgress;
		this.requestApiDataType = requestApiDataType;

	}

	public int getIsRequestApiIsInProgress() {
		return isRequestApiIsInProgress;
	}

	public String getRequestApiDataType() {
		return requestApiDataType;
	}

	public int getRequestDetailId() {
		return requestDetailId;
	}

	public String getRequestedApi() {
		return requestedApi;
	}

	public String getRequestedApiSendData() {
		return requestedApiSendData;
	}

	public String getRequestedApiSendHeader() {
		return requestedApiSendHeader;
	}

	public String getRequestedApiType() {
		return requestedApiType;
	}

}
