/*
 * Result object filled by BaseRequest: parseData reads status and message from a ResultItem, while
 * the request's parsers set error, urlMd5 and progress. isSuccess is true only when status is 200,
 * so the default 0 counts as failure.
 */
package com.bralaza.transferframwork.api.base;

import com.bralaza.transferframwork.net.base.ErrorItem;
import com.bralaza.transferframwork.net.base.ResultItem;

import java.io.Serializable;

public class CommonResult implements Serializable {

	private static final long serialVersionUID = 145780874434167769L;

	public int status = 0;

	public String message;

	public ErrorItem error;

	public String urlMd5;

	public ProgressInfo progress;

	public boolean isSuccess() {
		if (status == 200) {
			return true;
		}
		return false;
	}
	
	public void parseData(ResultItem item) {
		status = item.getInt("status");
		message = item.getString("message");
	}
	
	@Override
	public String toString() {
		return "CommonResult [status=" + status + ", message=" + message + ", error=" + error + ", progress=" + progress + "]";
	}

}
