/*
 * Describes a file download. The caller fills downloadUrl, savePath and md5Code, and the overrides
 * hand them to BaseRequest together with FILE data, DOWNLOAD type and GET method.
 */
package com.bralaza.transferframwork.transfer.protocol;

import com.bralaza.transferframwork.api.base.CommonResult;
import com.bralaza.transferframwork.api.base.IReturnCallback;
import com.bralaza.transferframwork.net.http.ResponseDataType;

import java.io.File;

public class TransferDownloadRequest extends TransferBaseRequest<CommonResult> {

	public String downloadUrl;
	public String savePath;
	public String md5Code;

	public TransferDownloadRequest(IReturnCallback<CommonResult> callBack) {
		super(callBack);
	}

	@Override
	protected String getTypeURL() {
		return downloadUrl;
	}

	@Override
	protected String getHostUrl() {
		return "";
	}

	@Override
	protected String getSavePath() {
		return savePath;
	}

	@Override
	protected long getCurrentDownloadSize() {
		File f = new File(savePath);
		if (f.exists()) {
			return f.length();
		}
		return 0;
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
		request.setRequestType(ResponseDataType.RequestType.DOWNLOAD);
	}

	@Override
	protected void setMethod() {
		request.setMethod(ResponseDataType.HttpMethod.GET);
	}

}
