/*
 * Defines the response handed to IRequestCallBack. Raw data goes in through setResultData and
 * comes back out as a typed object or list through the generic getters. Beside it sit size
 * counters, a speed figure, an error, header data, a URL digest and a string map.
 */
package com.bralaza.transferframwork.net.base;

import java.util.List;
import java.util.Map;

public interface IResponseItem {
	<T> T getResultItem(Class<T> cls);
	
	<T> List<T> getResultArray(Class<T> cls);
	
	void setResultData(Object data);
	
	void setContentSize(long size);
	
	long getContentSize();
	
	void setTotalSize(long size);
	
	long getTotalSize();
	
	void setCompleteSize(long size);
	
	long getCompleteSize();
	
	void setSpeedTime(double time);
	
	double getSpeedTime();
	
	ErrorItem getErrorItem();
	
	void setError(String code, String msg);
	
	void setHeaderData(ResultItem header);
	
	ResultItem getHeaderData();
	
	void setUrlMd5(String md5);
	
	String getUrlMd5();
	
	void setDownloadData(Map<String, String> downloadMap);
	
	Map<String, String> getDownloadData();
}
