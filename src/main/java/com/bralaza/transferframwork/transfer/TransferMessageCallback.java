/*
 * Holds an md5 string together with an ITransferCallback as one mutable pair.
 */
package com.bralaza.transferframwork.transfer;

public class TransferMessageCallback {
	private String md5;
	private ITransferCallback callback;

	/**
	 * Stores both values exactly as given, with no null check, and either can be replaced later
	 * through its setter.
	 */
	public TransferMessageCallback(String md5, ITransferCallback callback) {
		super();
		this.md5 = md5;
		this.callback = callback;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public ITransferCallback getCallback() {
		return callback;
	}

	public void setCallback(ITransferCallback callback) {
		this.callback = callback;
	}

}
