/*
 * Holds requests: they are added as IRequestItem objects, cancelled by id, listed as IRequestTask
 * objects and cleared all at once.
 */
package com.bralaza.transferframwork.net.base;

import java.util.Collection;

public interface IRequestProcesser {
	abstract void addRequest(IRequestItem request);

	/**
	 * Takes the id returned by IRequestItem.getRequestId, not the request object.
	 */
	abstract void cancelRequest(String requestId);

	abstract Collection<IRequestTask> list();

	abstract void clear();
}
