/*
 * Base for the transfer tests. Before each test it starts StandInServer on a free port of this
 * machine, serving a fresh temporary folder. After each test it waits for the manager, releases
 * held responses, stops the server and clears the static state that would outlive the test.
 * Subclasses put files under served with serve or held and watch results through the recorder's
 * events, the task rows found by URL and await.
 */
package com.bralaza.transferframwork;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.bralaza.transferframwork.api.base.CommonResult;
import com.bralaza.transferframwork.db.FramworkDBUtil;
import com.bralaza.transferframwork.net.base.ProtocolType;
import com.bralaza.transferframwork.transfer.ITransferCallback;
import com.bralaza.transferframwork.transfer.TransferTask;
import com.bralaza.transferframwork.utils.BeanUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import stubs.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server on 127.0.0.1, and puts the
 * manager's static state back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TransferTestCase {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected final TransferFramworkManager manager = TransferFramworkManager.getInstance();
	protected final Context context = RuntimeEnvironment.getApplication();
	protected File served;
	protected HttpServer server;
	protected String base;
	/** Holds every held download halfway until it is opened. */
	protected final CountDownLatch gate = new CountDownLatch(1);
	/** The Range headers that held downloads were asked with, null for none. */
	protected final List<String> ranges = new CopyOnWriteArrayList<String>();
	/** What the registered recorder heard, as "EVENT urlMd5". */
	protected final List<String> events = new CopyOnWriteArrayList<String>();
	protected final ITransferCallback recorder = new ITransferCallback() {
		@Override
		public void onTransferReturn(ProtocolType.ResponseEvent event, CommonResult result) {
			// Each entry is the event followed by the result's urlMd5, or by null when no result
			// comes, so tests can match one event for one URL.
			events.add(event + " " + (result == null ? null : result.urlMd5));
		}
	};

	@Before
	public void startServer() throws IOException {
		served = temp.newFolder("served");
		// Port 0 lets the system choose a free port, which is why base is built from the port
		// actually bound.
		server = StandInServer.start(served, 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void resetManager() throws Exception {
		// The gate opens only after waitTask, so handler threads still blocked in held can finish
		// before stop(0) shuts the server.
		manager.waitTask();
		gate.countDown();
		server.stop(0);
		// Static state outlives the test instance: the proxy properties would send later tests to
		// this stopped port, and callbacks left in TransferManager's list would keep recording
		// into this test's lists.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		((List<?>) staticField(TransferManager.class, "mTransferCallbackList").get(null)).clear();
		Field helper = staticField(FramworkDBUtil.class, "helper");
		if (helper.get(null) != null) {
			((SQLiteOpenHelper) helper.get(null)).close();
		}
		// Nulling the field, not only closing the helper, keeps the next test from reusing the
		// helper this test opened.
		helper.set(null, null);
	}

	private static Field staticField(Class<?> cls, String name) throws NoSuchFieldException {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Every request to any host but this machine goes to the stand-in. */
	protected void proxyToStandIn() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** A file of random bytes that the server serves at base + path. */
	protected File serve(String path, int size) throws IOException {
		byte[] bytes = new byte[size];
		// Seeding with the size makes equal sizes give equal bytes, so the content is the same on
		// every run.
		new Random(size).nextBytes(bytes);
		File file = new File(served, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	/**
	 * Serves the file at base + "held/" + path as the stand-in does, with Range, but sends no more
	 * than its first half until the gate opens.
	 */
	protected String held(String path, final File file) {
		server.createContext("/held/" + path, exchange -> {
			byte[] bytes = Files.readAllBytes(file.toPath());
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			// Keeps only the digits, so "bytes=150000-" resumes from 150000, while a missing
			// header (recorded above as the text "null") starts at 0 with a 200.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(range == null ? 200 : 206, bytes.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				// The first write stops at the middle, or at from when resuming past it. For 1000
				// bytes with no Range, bytes 0 to 499 go out before the gate and 500 to 999 after;
				// resuming from 600 sends nothing until the gate opens.
				int half = Math.max(from, bytes.length / 2);
				out.write(bytes, from, half - from);
				out.flush();
				gate.await();
				out.write(bytes, half, bytes.length - half);
			} catch (InterruptedException e) {
				// The handler may throw only IOException, so an interrupted wait is wrapped.
				throw new IOException(e);
			}
		});
		return base + "held/" + path;
	}

	protected static int count(List<String> list, String item) {
		int count = 0;
		for (String each : list) {
			count += each.equals(item) ? 1 : 0;
		}
		return count;
	}

	protected TransferTask task(String url) {
		// Rows are looked up by md532 of the URL, the same key the recorder's entries carry; this
		// returns null when the URL has no row.
		return FramworkDBUtil.getTransferTaskByMD5(context, BeanUtils.md532(url));
	}

	protected int status(String url) {
		TransferTask task = task(url);
		return task == null ? -1 : task.getStatus();
	}

	protected static void assertSameBytes(File expected, File actual) throws IOException {
		// The && stops before reading a missing file, so a file never written fails with this
		// message rather than an IOException.
		assertTrue(actual + " differs from " + expected, actual.exists()
				&& java.util.Arrays.equals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath())));
	}

	/** Waits up to ten seconds, running the main looper, until the condition holds. */
	protected static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Robolectric runs work queued on the main looper only when the test idles it, so
			// callbacks delivered on the main thread would never arrive otherwise.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle after the condition holds runs anything posted meanwhile, before the
		// caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
