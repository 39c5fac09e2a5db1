package com.bralaza.transferframwork;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.bralaza.transferframwork.db.FramworkDBUtil;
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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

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

	@Before
	public void startServer() throws IOException {
		served = temp.newFolder("served");
		server = StandInServer.start(served, 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void resetManager() throws Exception {
		manager.waitTask();
		server.stop(0);
		((List<?>) staticField(TransferManager.class, "mTransferCallbackList").get(null)).clear();
		Field helper = staticField(FramworkDBUtil.class, "helper");
		if (helper.get(null) != null) {
			((SQLiteOpenHelper) helper.get(null)).close();
		}
		helper.set(null, null);
	}

	private static Field staticField(Class<?> cls, String name) throws NoSuchFieldException {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** A file of random bytes that the server serves at base + path. */
	protected File serve(String path, int size) throws IOException {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		File file = new File(served, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	protected TransferTask task(String url) {
		return FramworkDBUtil.getTransferTaskByMD5(context, BeanUtils.md532(url));
	}

	protected static void assertSameBytes(File expected, File actual) throws IOException {
		assertTrue(actual + " differs from " + expected, actual.exists()
				&& java.util.Arrays.equals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath())));
	}

	/** Waits up to ten seconds, running the main looper, until the condition holds. */
	protected static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
