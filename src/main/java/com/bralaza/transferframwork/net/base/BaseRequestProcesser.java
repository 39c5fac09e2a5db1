/*
 * Pairs each request with a task from the subclass's buildTask and runs it on a cached thread
 * pool. Tasks are indexed by request id while they run, so cancelRequest and clear can reach them.
 */
package com.bralaza.transferframwork.net.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each added request on its own task in a background thread, and keeps the task until it
 * ends so that it can be cancelled by the request's id.
 */
public abstract class BaseRequestProcesser implements IRequestProcesser {

	private final ExecutorService executor = Executors.newCachedThreadPool();

	private final Map<String, IRequestTask> tasks = new ConcurrentHashMap<String, IRequestTask>();

	public abstract IRequestTask buildTask();

	@Override
	public void addRequest(final IRequestItem request) {
		final IRequestTask task = buildTask();
		task.init(request);
		// The task is indexed before it is queued, so a cancel that comes before the worker starts
		// still finds it.
		tasks.put(request.getRequestId(), task);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.exec();
				} finally {
					tasks.remove(request.getRequestId());
				}
			}
		});
	}

	@Override
	public void cancelRequest(String requestId) {
		// Removing before cancelling means a second cancel for the same id finds nothing and does
		// nothing.
		IRequestTask task = tasks.remove(requestId);
		if (task != null) {
			task.cancel();
		}
	}

	@Override
	public Collection<IRequestTask> list() {
		// A copy, so callers may iterate it while tasks finish.
		return new ArrayList<IRequestTask>(tasks.values());
	}

	@Override
	public void clear() {
		// A ConcurrentHashMap key view allows the removals that cancelRequest makes during this
		// loop without a ConcurrentModificationException.
		for (String requestId : tasks.keySet()) {
			cancelRequest(requestId);
		}
	}
}
