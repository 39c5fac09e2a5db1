/*
 * Clicks MainActivity's sample buttons and checks which files land in external storage and which
 * tasks the manager records. One test downloads through two buttons and compares the saved bytes
 * with what was served. The other pairs a file the server lacks with one it has, and checks that
 * the missing one records nothing and leaves the screen open.
 */
package com.bralaza.transferframwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** MainActivity's sample buttons, with the stand-in server as the HTTP proxy for their hosts. */
public class SampleButtonsTest extends TransferTestCase {

	private MainActivity activity;
	/**
	 * Where the sample buttons save their files.
	 */
	private final File storage = Environment.getExternalStorageDirectory();

	@Before
	public void openMainActivity() {
		proxyToStandIn();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void theSampleButtonsDownloadTheirFiles() throws Exception {
		final File apk = serve("android/new/game1/66/90166/hauntedmanorfullversion_1419818618388.dpk", 500000);
		final Button button = activity.findViewById(R.id.bt_down4);
		button.performClick();
		// The button's own label reaching 100% marks the end of the download.
		await("NGZY.apk at 100%", () -> "100%".equals(button.getText().toString()));
		assertSameBytes(apk, new File(storage, "NGZY.apk"));

		File first = serve("push/images/14257196503159.png", 70000);
		File second = serve("push/images/14257196605632.png", 80000);
		activity.findViewById(R.id.bt_down1).performClick();
		// Three saved files come from two served ones. The query with -1 must come back empty, and
		// at least three tasks must report status 3, which the other tests read as complete.
		await("three images", () -> new File(storage, "14257196503159.jpg").length() == 70000
				&& new File(storage, "14257196534516.png").length() == 70000 && new File(storage, "14257196605632.jpg").length() == 80000
				&& manager.getAllTransferTask(-1, 0).isEmpty() && manager.getAllTransferTask(3, 0).size() >= 3);
		assertSameBytes(first, new File(storage, "14257196534516.png"));
		assertSameBytes(first, new File(storage, "14257196503159.jpg"));
		assertSameBytes(second, new File(storage, "14257196605632.jpg"));
	}

	@Test
	public void aSampleFileTheServerLacksSavesNothingAndDisturbsNoOtherDownload() throws Exception {
		final File apk = serve("android/new/game1/66/90166/hauntedmanorfullversion_1419818618388.dpk", 500000);
		activity.findViewById(R.id.bt_down5).performClick();
		activity.findViewById(R.id.bt_down4).performClick();
		await("NGZY.apk", () -> new File(storage, "NGZY.apk").length() == apk.length() && !manager.getAllTransferTask(3, 0).isEmpty());
		assertSameBytes(apk, new File(storage, "NGZY.apk"));
		assertFalse(new File(storage, "QYW.apk").exists());
		assertEquals(1, manager.getAllTransferTask(3, 0).size());
		// Nothing unfinished is recorded for the file the server lacks.
		assertTrue(manager.getAllTransferTask(-1, -1).isEmpty());
		assertFalse(activity.isFinishing());
	}
}
