/*
 * Exercises uploads started from MainActivity's button and from startUpload. Outcomes are checked
 * through registered callbacks, the manager's task lists and the files the server saved into
 * served.
 */
package com.bralaza.transferframwork;

import static com.bralaza.transferframwork.utils.BeanUtils.md532;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bralaza.transferframwork.api.base.CommonResult;
import com.bralaza.transferframwork.net.base.ProtocolType;
import com.bralaza.transferframwork.transfer.ITransferCallback;
import com.bralaza.transferframwork.transfer.TransferTask;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadTest extends TransferTestCase {

	@Test
	public void theUploadButtonSendsXuanJpgToTheServer() throws Exception {
		// The activity uploads to a host that is not this machine, so the proxy routes it here.
		// The server ignores the host, saves the file part under its own name and answers with
		// JSON, which the test expects back as the result's status and message.
		proxyToStandIn();
		File photo = new File(Environment.getExternalStorageDirectory(), "xuan.jpg");
		Files.copy(serve("source.jpg", 300000).toPath(), photo.toPath());
		final List<CommonResult> success = new CopyOnWriteArrayList<CommonResult>();
		manager.registerCallback(recorder);
		manager.registerCallback(new ITransferCallback() {
			@Override
			public void onTransferReturn(ProtocolType.ResponseEvent event, CommonResult result) {
				if (event == ProtocolType.ResponseEvent.SUCCESS) {
					success.add(result);
				}
			}
		});
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.bt_upload).performClick();
		await("upload complete", () -> !manager.getAllTransferTask(3, 1).isEmpty());
		assertSameBytes(photo, new File(served, "xuan.jpg"));
		assertEquals(200, success.get(0).status);
		assertEquals("saved xuan.jpg", success.get(0).message);
		assertTrue(events.contains("PROGRESS " + md532("http://203.0.113.76:8080/")));
	}

	@Test
	public void uploadingAMissingFileReportsError() throws Exception {
		manager.registerCallback(recorder);
		// The upload goes straight to the local server, so no proxy is needed.
		manager.startUpload(base + "up", new File(temp.getRoot(), "missing.jpg").getPath());
		await("error", () -> events.contains("ERROR " + md532(base + "up")));
		assertFalse(new File(served, "missing.jpg").exists());
	}

	@Test
	public void pauseUploadAndCancelUploadStopARunningUpload() throws Exception {
		final List<String> arrived = new CopyOnWriteArrayList<String>();
		final List<Boolean> wholeBody = new CopyOnWriteArrayList<Boolean>();
		// The handler waits on the gate before reading the body, so both 16 MB uploads stay
		// mid-send while they are paused and cancelled.
		server.createContext("/hold", exchange -> {
			arrived.add(exchange.getRequestURI().getPath());
			long length = -1;
			try {
				gate.await();
				length = exchange.getRequestBody().transferTo(java.io.OutputStream.nullOutputStream());
			} catch (Exception e) {
				// the upload stopped sending
			}
			// A body counts as whole only when the bytes read equal its Content-Length; a read
			// that failed leaves -1.
			wholeBody.add(String.valueOf(length).equals(exchange.getRequestHeaders().getFirst("Content-Length")));
			exchange.close();
		});
		manager.registerCallback(recorder);
		File big = serve("big", 16 * 1024 * 1024);
		String a = base + "hold/a", b = base + "hold/b";
		manager.startUpload(a, big.getPath());
		manager.startUpload(b, big.getPath());
		await("both running", () -> arrived.size() == 2);
		List<TransferTask> uploads = manager.getAllTransferTask(0, 1);
		assertEquals(2, uploads.size());
		// The list's order is not relied on; tasks are told apart by URL.
		TransferTask first = uploads.get(0).getUrl().equals(a) ? uploads.get(0) : uploads.get(1);
		TransferTask second = first == uploads.get(0) ? uploads.get(1) : uploads.get(0);

		manager.pauseUpload(first.getId());
		manager.cancelUpload(second.getId());
		// The paused task is expected in the list for 2, and exactly one task in the list for -1.
		assertEquals(first.getId(), manager.getAllTransferTask(2, 1).get(0).getId());
		assertEquals(1, manager.getAllTransferTask(-1, 1).size());
		assertTrue(events.containsAll(java.util.Arrays.asList("PAUSE " + md532(a), "CANCEL " + md532(b))));
		gate.countDown();
		await("both bodies ended", () -> wholeBody.size() == 2);
		assertFalse(wholeBody.contains(true));
	}
}
