/*
 * Names the transport a request uses and, in a nested enum, the events a response callback can
 * receive.
 */
package com.bralaza.transferframwork.net.base;

public enum ProtocolType {
	HTTP, WEBSERVICES, SOCKET;

	public enum ResponseEvent {
		START, PROGRESS, SUCCESS, ERROR, WAIT, PAUSE, CANCEL;

		/**
		 * Only SUCCESS, ERROR and CANCEL count as finished. START, PROGRESS, WAIT, PAUSE and null
		 * all return false.
		 */
		public static boolean isFinish(ResponseEvent event) {
			return (event == SUCCESS || event == ERROR || event == CANCEL);
		}
	}
}
