/*
 * Gets each response event for a request, together with the response that carries its data or
 * error.
 */
package com.bralaza.transferframwork.net.base;

public interface IRequestCallBack {
	public abstract void onResponseEvent(ProtocolType.ResponseEvent event, IResponseItem response);
}
