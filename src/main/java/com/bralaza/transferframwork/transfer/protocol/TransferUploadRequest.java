/*
 * Describes a file upload. The caller sets uploadUrl and md5Code, and the overrides report FILE
 * data and UPLOAD type to BaseRequest.
 */
package com.bralaza.transferframwork.transfer.protocol;

import com.bralaza.transferframwork.api.base.CommonResult;
import com.bralaza.transferframwork.api.base.IReturnCallback;
import com.bralaza.transferframwork.net.http.ResponseDataType;

import java.io.File;

public class TransferUploadRequest extends TransferBaseRequest<CommonResult> {
	public String uploadUrl;
	public File localFile;
	public String md5Code;

	public TransferUploadRequest(IReturnCallback<CommonResult> callBack) {
		super(callBack);
	}

	@Override
	protected String getTypeURL() {
		return uploadUrl;
	}

	@Override
	protected String getHostUrl() {
		return "";
	}

	@Override
	protected String getMd5Code() {
		return md5Code;
	}

	@Override
	protected void setDataType() {
		request.setDataType(ResponseDataType.FILE);
	}

	@Override
	protected void setRequestType() {
		request.setRequestType(ResponseDataType.RequestType.UPLOAD);
	}
}
