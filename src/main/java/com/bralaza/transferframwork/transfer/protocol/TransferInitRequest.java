/*
 * Runs on a background thread, opens the URL and reads only the status and the length. Only an
 * HTTP 200 reply passes the URL, its md532 key and the Content-Length on to the callback.
 */
package com.bralaza.transferframwork.transfer.protocol;

import com.bralaza.transferframwork.utils.BeanUtils;
import com.bralaza.transferframwork.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for the file's size before a new download is recorded. Only a file that the
 * server has reaches the callback; any other answer is logged and nothing is recorded.
 */
public class TransferInitRequest implements Runnable {

	private static final String TAG = "TransferInitRequest";

	private final String url;
	private final TransferInitCallback callback;

	public TransferInitRequest(String url, TransferInitCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		long size;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				int code = connection.getResponseCode();
				// Only 200 passes; even a 206 is logged and dropped.
				if (code != HttpURLConnection.HTTP_OK) {
					Logger.e(TAG, url + " answered " + code);
					return;
				}
				// getContentLengthLong gives -1 when the server sends no length.
				size = connection.getContentLengthLong();
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Logger.e(TAG, url + " failed: " + e);
			return;
		}
		// Outside the try, so an exception thrown by the callback is not logged as a request
		// failure.
		callback.onInitTransfer(url, BeanUtils.md532(url), size);
	}

	public interface TransferInitCallback {
		void onInitTransfer(String remoteurl, String remoteMd5, long remoteSize);
	}
}
