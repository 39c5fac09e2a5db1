/*
 * Describes a request that can check its validity, give its protocol, id and callback, hold a
 * status, and be sent or cancelled.
 */
package com.bralaza.transferframwork.net.base;

public interface IRequestItem {
	abstract boolean isValid();

	abstract ProtocolType getProtocal();

	abstract String getRequestId();

	abstract void setRequestStatus(RequestStatus status);

	abstract RequestStatus getStatus();

	abstract IRequestCallBack getCallback();

	abstract void send();

	abstract void cancel();

	public enum RequestStatus {
		/**
		 * ERROR, CANCEL and SUCCESS share their names with the finishing ResponseEvent values.
		 */
		NONE, RUNNING, ERROR, CANCEL, SUCCESS
	}
}
