/*
 * Receives each response event of a request with its result, which is null for START.
 */
package com.bralaza.transferframwork.api.base;

import com.bralaza.transferframwork.net.base.ProtocolType;

public interface IReturnCallback<T extends CommonResult> {

	public void onReturn(ProtocolType.ResponseEvent event, T t);
}
