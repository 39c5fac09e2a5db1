/*
 * Listener for the stages of an HTTP request; every event receives the IRequestItem it concerns,
 * so one listener can serve several requests.
 */
package com.bralaza.transferframwork.net.http;

import com.bralaza.transferframwork.net.base.IRequestItem;

public interface IHttpRequestCallBack {
	void onStart(IRequestItem item);

	void onProgress(IRequestItem item);

	void onError(IRequestItem item);

	void onFinish(IRequestItem item);

	void onCancel(IRequestItem item);
}
