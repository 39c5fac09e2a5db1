/*
 * A unit of work for one request: init takes an IRequestItem, exec runs the work and cancel stops
 * it.
 */
package com.bralaza.transferframwork.net.base;

public interface IRequestTask {
	abstract void init(IRequestItem request);
	
	abstract void exec();
	
	abstract void cancel();
}
