/*
 * Abstract base for file-transfer requests that adds no behavior of its own: it only passes the
 * callback up to BaseRequest and leaves the URL and type hooks to subclasses.
 */
package com.bralaza.transferframwork.transfer.protocol;

import com.bralaza.transferframwork.api.base.BaseRequest;
import com.bralaza.transferframwork.api.base.CommonResult;
import com.bralaza.transferframwork.api.base.IReturnCallback;

public abstract class TransferBaseRequest<T extends CommonResult> extends
		BaseRequest<T> {

	/**
	 * 请求协议传输
	 * 
	 * @param callBack
	 */
	public TransferBaseRequest(IReturnCallback<T> callBack) {
		super(callBack);
	}

}
