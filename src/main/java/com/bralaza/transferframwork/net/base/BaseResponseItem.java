/*
 * Holds the state shared by every response. It keeps an error, the raw result data, size counters,
 * a speed figure, header data, a URL digest and a string map, all set and read through plain
 * setters and getters. Being abstract, it leaves getResultItem and getResultArray from
 * IResponseItem to subclasses.
 */
package com.bralaza.transferframwork.net.base;

import java.util.Map;

public abstract class BaseResponseItem implements IResponseItem {
	protected ErrorItem error;
	/**
	 * Set by setResultData but never returned here, so subclasses read this field directly.
	 */
	protected Object resultData;
	/**
	 * The size counters stay 0 until a setter is called.
	 */
	protected long contentSize;
	protected long totalSize;
	protected long completeSize;
	protected double speedTime;
	protected ResultItem headerItem;
	protected String urlMd5;
	protected Map<String, String> downloadMap;
	
	public void setSpeedTime(double time) {
		speedTime = time;
	}
	
	public double getSpeedTime() {
		return speedTime;
	}
	
	public void setUrlMd5(String md5) {
		urlMd5 = md5;
	}
	
	public String getUrlMd5() {
		return urlMd5;
	}
	
	public ErrorItem getErrorItem() {
		return error;
	}
	
	public void setError(String code, String msg) {
		// Each call replaces any earlier error with a new ErrorItem. Until the first call,
		// getErrorItem returns null.
		error = new ErrorItem(code, msg);
	}
	
	public void setResultData(Object data) {
		resultData = data;
	}
	
	public void setContentSize(long size) {
		contentSize = size;
	}
	
	public long getContentSize() {
		return contentSize;
	}
	
	public void setTotalSize(long total) {
		totalSize = total;
	}
	
	public long getTotalSize() {
		return totalSize;
	}
	
	public void setCompleteSize(long size) {
		completeSize = size;
	}
	
	public long getCompleteSize() {
		return completeSize;
	}
	
	@Override
	public void setHeaderData(ResultItem header) {
		headerItem = header;
	}

	@Override
	public ResultItem getHeaderData() {
		return headerItem;
	}

	@Override
	public void setDownloadData(Map<String, String> data) {
		downloadMap = data;
	}

	@Override
	public Map<String, String> getDownloadData() {
		return downloadMap;
	}
}
