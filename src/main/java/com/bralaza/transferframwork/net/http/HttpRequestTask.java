/*
 * exec drives one run: it opens the connection, takes the download or the post branch, and ends
 * with one finishing report, SUCCESS or ERROR. report is the only path to the callback. It shares
 * lock and the finished flag with cancel and with every file write, so the first finishing event
 * wins and any later one is dropped. A cancelled transfer therefore ends on the worker as an
 * IOException whose ERROR report is discarded. init must run before exec or cancel, since both
 * read the request.
 */
package com.bralaza.transferframwork.net.http;

import com.bralaza.transferframwork.net.base.IRequestItem;
import com.bralaza.transferframwork.net.base.IRequestTask;
import com.bralaza.transferframwork.net.base.ProtocolType.ResponseEvent;
import com.bralaza.transferframwork.net.base.ResultItem;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Does one HttpRequest over HttpURLConnection: a download GETs the URL (the rest of it, with
 * Range, when part of the file is on disk); any other request POSTs its params as
 * multipart/form-data and reads a JSON reply. Events go to the request's
 * callback; once cancel() has returned, nothing but its CANCEL is reported and nothing more is
 * written to disk.
 */
public class HttpRequestTask implements IRequestTask {

	/**
	 * Least gap in milliseconds between two PROGRESS reports.
	 */
	private static final long PROGRESS_INTERVAL = 200;

	private final Object lock = new Object();
	private HttpRequest request;
	private HttpURLConnection connection;
	/**
	 * Set under lock by the first finishing event; once it is true, report drops everything and
	 * file writes stop.
	 */
	private boolean finished;

	@Override
	public void init(IRequestItem request) {
		this.request = (HttpRequest) request;
	}

	@Override
	public void exec() {
		HttpResponseItem response = new HttpResponseItem();
		response.setUrlMd5(request.getMd5Code());
		request.setRequestStatus(IRequestItem.RequestStatus.RUNNING);
		try {
			connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			connection.setRequestMethod(request.getMethod().name());
			if (request.getRequestType() == ResponseDataType.RequestType.DOWNLOAD) {
				download(response);
			} else {
				post(response);
			}
			report(ResponseEvent.SUCCESS, response);
		} catch (Exception e) {
			// An HTTP error code already set by checkStatus is kept; only other failures get code
			// -1.
			if (response.getErrorItem() == null) {
				response.setError("-1", e.toString());
			}
			report(ResponseEvent.ERROR, response);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	public void cancel() {
		HttpResponseItem response = new HttpResponseItem();
		response.setUrlMd5(request.getMd5Code());
		// The transfer's thread stops at its next read: a disconnect from here would wait for that
		// read anyway.
		report(ResponseEvent.CANCEL, response);
	}

	private void download(HttpResponseItem response) throws IOException {
		long complete = request.getCurrentDownloadSize();
		if (complete > 0) {
			// With 30000 bytes on disk the header is bytes=30000-.
			connection.setRequestProperty("Range", "bytes=" + complete + "-");
		}
		checkStatus(response);
		// A server that ignores Range sends the whole file again.
		boolean append = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
		if (!append) {
			complete = 0;
		}
		long length = connection.getContentLengthLong();
		// For example, 30000 bytes on disk and a 206 reply of 30000 bytes give a total of 60000;
		// an unknown length gives -1 until copy learns the size.
		response.setTotalSize(length < 0 ? -1 : complete + length);
		InputStream in = connection.getInputStream();
		OutputStream out;
		// Checked under lock because opening without append truncates the file, which must not
		// happen after cancel.
		synchronized (lock) {
			if (finished) {
				throw new IOException("cancelled");
			}
			out = new FileOutputStream(request.getSavePath(), append);
		}
		try {
			copy(in, out, complete, response);
		} finally {
			out.close();
		}
	}

	private void post(HttpResponseItem response) throws Exception {
		connection.setDoOutput(true);
		sendMultipart(response);
		checkStatus(response);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		InputStream in = connection.getInputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			reply.write(buffer, 0, n);
		}
		// The reply is decoded with the request's encoding; a body that is not a JSON object
		// throws and ends as an ERROR with code -1.
		response.setResultData(new ResultItem(new JSONObject(reply.toString(request.getEncode()))));
	}

	/**
	 * Text params become plain parts and a File param a file part; PROGRESS counts the file's bytes
	 * sent of its size.
	 */
	private void sendMultipart(HttpResponseItem response) throws IOException {
		String boundary = "----transfer" + System.nanoTime();
		List<byte[]> heads = new ArrayList<byte[]>();
		File file = null;
		long length = 0;
		for (Map.Entry<String, Object> param : request.getParams().entrySet()) {
			StringBuilder head = new StringBuilder("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"");
			if (param.getValue() instanceof File) {
				file = (File) param.getValue();
				head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				length += file.length();
			} else {
				// A text value goes into its head, so its bytes are counted with the head.
				head.append("\r\n\r\n").append(param.getValue());
			}
			byte[] bytes = head.toString().getBytes(request.getEncode());
			heads.add(bytes);
			// The 2 counts the CRLF written after each part.
			length += bytes.length + 2;
		}
		byte[] tail = ("--" + boundary + "--\r\n").getBytes(request.getEncode());
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Fixed-length streaming sends the body without buffering it. The bytes written below must
		// add up to exactly this sum: the heads, the file bytes, one CRLF per part and the tail.
		connection.setFixedLengthStreamingMode(length + tail.length);
		response.setTotalSize(file == null ? 0 : file.length());
		InputStream in = file == null ? null : new FileInputStream(file);
		try {
			OutputStream out = connection.getOutputStream();
			int index = 0;
			// Walks the values in the same LinkedHashMap order as the entries above, so
			// heads.get(index) belongs to this value; the map must not change in between.
			for (Object value : request.getParams().values()) {
				out.write(heads.get(index++));
				if (value instanceof File) {
					copy(in, out, 0, response);
				}
				out.write("\r\n".getBytes(request.getEncode()));
			}
			out.write(tail);
			out.close();
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	private void copy(InputStream in, OutputStream out, long complete, HttpResponseItem response) throws IOException {
		long start = System.currentTimeMillis();
		// Bytes that were already on disk before this run; they are left out of the speed.
		long startSize = complete;
		// Starting at 0 makes the first chunk report at once.
		long lastReport = 0;
		boolean toDisk = request.getRequestType() == ResponseDataType.RequestType.DOWNLOAD;
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			// A write to the file stays under the lock, so that none follows cancel(); a write to
			// the network may block, so it waits outside.
			synchronized (lock) {
				if (finished) {
					throw new IOException("cancelled");
				}
				if (toDisk) {
					out.write(buffer, 0, n);
				}
			}
			if (!toDisk) {
				out.write(buffer, 0, n);
			}
			complete += n;
			long now = System.currentTimeMillis();
			// Skipped at the last byte, since the report after the loop covers it and 100% would
			// otherwise come twice.
			if (now - lastReport >= PROGRESS_INTERVAL && complete != response.getTotalSize()) {
				lastReport = now;
				progress(response, complete, startSize, now - start);
			}
		}
		// With no Content-Length, the total is whatever arrived.
		if (response.getTotalSize() < 0) {
			response.setTotalSize(complete);
		}
		// A stream that closes early, for example at 40000 of 60000 bytes, fails rather than
		// reporting success.
		if (complete != response.getTotalSize()) {
			throw new IOException("transfer ended at " + complete + " of " + response.getTotalSize() + " bytes");
		}
		progress(response, complete, startSize, System.currentTimeMillis() - start);
	}

	private void progress(HttpResponseItem response, long complete, long startSize, long millis) {
		response.setCompleteSize(complete);
		// Kilobytes per second over this run only: 512000 new bytes in 2000 ms give 500 / 2 = 250.
		// The 1 ms floor keeps an early report from dividing by zero.
		response.setSpeedTime((complete - startSize) / 1024.0 / (Math.max(millis, 1) / 1000.0));
		report(ResponseEvent.PROGRESS, response);
	}

	private void checkStatus(HttpResponseItem response) throws IOException {
		int code = connection.getResponseCode();
		// Any code from 300 up, redirects included, becomes an error that carries that code and
		// its message.
		if (code >= 300) {
			response.setError(String.valueOf(code), connection.getResponseMessage());
			throw new IOException("HTTP " + code);
		}
	}

	private void report(ResponseEvent event, HttpResponseItem response) {
		synchronized (lock) {
			if (finished) {
				return;
			}
			if (ResponseEvent.isFinish(event)) {
				finished = true;
				// RequestStatus must have a constant named like each finishing event, or valueOf
				// throws.
				request.setRequestStatus(IRequestItem.RequestStatus.valueOf(event.name()));
			}
			// The callback runs while lock is held, so a disk write or a cancel on another thread
			// waits until it returns.
			request.getCallback().onResponseEvent(event, response);
		}
	}
}
