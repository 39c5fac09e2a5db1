package com.bralaza.transferframwork.transfer;

import com.bralaza.transferframwork.api.base.CommonResult;
import com.bralaza.transferframwork.net.base.ProtocolType;

/**
 *传输回调接口
 */
public interface ITransferCallback {
	/**
	 * 传输请求返回
	 * 
	 * @param event
	 * @param result
	 */
	void onTransferReturn(ProtocolType.ResponseEvent event, CommonResult result);
}
