/*
 * Plugs the HTTP transport into the base request processer by supplying a new HttpRequestTask each
 * time a task is built.
 */
package com.bralaza.transferframwork.net.http;

import com.bralaza.transferframwork.net.base.BaseRequestProcesser;
import com.bralaza.transferframwork.net.base.IRequestTask;

public class HttpRequestProcesser extends BaseRequestProcesser {

	@Override
	public IRequestTask buildTask() {
		return new HttpRequestTask();
	}

}
