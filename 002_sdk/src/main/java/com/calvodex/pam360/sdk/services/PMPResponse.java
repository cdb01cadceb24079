/*
 * Holds the result of one server call: status code, success flag, message, the raw JSON, its data
 * part and a row count. The setters are package-private, so only classes in this package fill it
 * in; callers outside the package only read it.
 */
package com.calvodex.pam360.sdk.services;

import org.json.JSONObject;

public class PMPResponse {
	private int statusCode;

	/**
	 * Starts as an empty object, so getData is non-null unless setData is given null. isSuccess
	 * defaults to false and statusCode to 0 until they are set.
	 */
	private JSONObject data = new JSONObject();

	private String message;

	private JSONObject response;
	//flag to denote if the operation was successful or not (true indicates operation succeeded)
	private boolean isSuccess;

	private long rowCount;

	PMPResponse() {
		super();
	}

	public int getStatusCode() {
		return statusCode;
	}

	void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public JSONObject getData() {
		return data;
	}

	void setData(JSONObject data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	void setMessage(String message) {
		this.message=message;
	}

	void setResponse(JSONObject response) {
		this.response = response;
	}

	public JSONObject getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	void setSuccess(boolean success) {
		isSuccess = success;
	}

	long getRowCount() {
		return rowCount;
	}

	void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}


	@Override
	public String toString() {
		return "PMPResponse{" +
				"statusCode=" + statusCode +
				", data=" + data +
				", message='" + message + '\'' +
				", response=" + response +
				", isSuccess=" + isSuccess +
				", rowCount=" + rowCount +
				'}';
	}
}
