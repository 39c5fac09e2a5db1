/*
 * Carries one HTTP request's settings and state from the caller to the task that runs it. The
 * caller fills in url, method, request type and params and, for downloads, the save path and the
 * bytes already saved. send then queues the request on a processor that every HttpRequest shares,
 * and cancel finds it there by its random id. The task reads these settings on its worker thread
 * and writes the status back.
 */
package com.bralaza.transferframwork.net.http;

import com.bralaza.transferframwork.net.base.IRequestCallBack;
import com.bralaza.transferframwork.net.base.IRequestItem;
import com.bralaza.transferframwork.net.base.IRequestProcesser;
import com.bralaza.transferframwork.net.base.ProtocolType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One HTTP request as BaseRequest sets it up; send hands it to the shared HttpRequestProcesser.
 */
public class HttpRequest implements IRequestItem {

	/**
	 * Static, so all requests share one thread pool and one map of running tasks.
	 */
	private static final IRequestProcesser PROCESSER = new HttpRequestProcesser();

	/**
	 * A fresh UUID for each object, so cancel reaches only this request even when two requests
	 * share a URL.
	 */
	private final String requestId = UUID.randomUUID().toString();
	private final IRequestCallBack callback;
	/**
	 * Volatile because the worker thread sets it while other threads read it.
	 */
	private volatile RequestStatus status = RequestStatus.NONE;
	/**
	 * Insertion order is kept, and the multipart body writes its parts in this order.
	 */
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private String encode;
	private String url;
	private ResponseDataType.HttpMethod method;
	private ResponseDataType dataType;
	private ResponseDataType.RequestType requestType;
	private String savePath;
	/**
	 * Bytes already on disk; a value above 0 makes the download ask only for the rest, with a
	 * Range header.
	 */
	private long currentDownloadSize;
	/**
	 * Copied into every response as its urlMd5.
	 */
	private String md5Code;

	public HttpRequest(IRequestCallBack callback) {
		this.callback = callback;
	}

	@Override
	public boolean isValid() {
		return url != null && url.length() > 0;
	}

	@Override
	public ProtocolType getProtocal() {
		return ProtocolType.HTTP;
	}

	@Override
	public String getRequestId() {
		return requestId;
	}

	@Override
	public void setRequestStatus(RequestStatus status) {
		this.status = status;
	}

	@Override
	public RequestStatus getStatus() {
		return status;
	}

	@Override
	public IRequestCallBack getCallback() {
		return callback;
	}

	@Override
	public void send() {
		PROCESSER.addRequest(this);
	}

	@Override
	public void cancel() {
		PROCESSER.cancelRequest(requestId);
	}

	public void addParam(String name, Object value) {
		params.put(name, value);
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ResponseDataType.HttpMethod getMethod() {
		return method;
	}

	public void setMethod(ResponseDataType.HttpMethod method) {
		this.method = method;
	}

	public void setDataType(ResponseDataType dataType) {
		this.dataType = dataType;
	}

	public ResponseDataType.RequestType getRequestType() {
		return requestType;
	}

	public void setRequestType(ResponseDataType.RequestType requestType) {
		this.requestType = requestType;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public long getCurrentDownloadSize() {
		return currentDownloadSize;
	}

	public void setCurrentDownloadSize(long currentDownloadSize) {
		this.currentDownloadSize = currentDownloadSize;
	}

	public String getMd5Code() {
		return md5Code;
	}

	public void setMd5Code(String md5Code) {
		this.md5Code = md5Code;
	}
}
