/*
 * Starts each runnable on its own new thread, without a pool.
 */
package com.bralaza.transferframwork.transfer.protocol;

public class ThreadRunner {

	public static void runInThread(Runnable runnable) {
		new Thread(runnable).start();
	}
}
