/*
 * Pairs an error code with its message and keeps the code as a string, so numeric and text codes
 * end up in one form.
 */
package com.bralaza.transferframwork.net.base;

/**
 * 错误Bean
 */
public class ErrorItem {

	private String errorMessage;

	private String errorCode;

	public ErrorItem(String code, String msg) {
		errorCode = code;
		errorMessage = msg;
	}
	
	public ErrorItem(int code, String msg) {
		// A numeric code is stored as its decimal text, so 404 becomes "404" and equals the string
		// form.
		errorCode = String.valueOf(code);
		errorMessage = msg;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMessage;
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		// Prints, for example, errorCode=404 errorMessage:Not found, with null fields shown as
		// null.
		out.append("errorCode=").append(errorCode).append(" ").append("errorMessage:")
				.append(errorMessage);
		return out.toString();
	}
}
