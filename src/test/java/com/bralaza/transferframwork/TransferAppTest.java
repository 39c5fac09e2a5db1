/*
 * Checks the app's wiring under Robolectric: the application registers its network receiver and
 * both screens open. A full download through the manager saves identical bytes and ends complete,
 * and paused screens ignore manager callbacks until they resume. Shared fixtures such as manager,
 * serve, await and temp come from TransferTestCase.
 */
package com.bralaza.transferframwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.bralaza.transferframwork.api.base.CommonResult;
import com.bralaza.transferframwork.db.FramworkDBUtil;
import com.bralaza.transferframwork.net.base.ProtocolType;
import com.bralaza.transferframwork.transfer.ITransferCallback;
import com.bralaza.transferframwork.utils.BeanUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferAppTest extends TransferTestCase {

	@Test
	public void applicationStartInitialisesTheManager() {
		assertTrue(context instanceof TransferApplication);
		boolean registered = false;
		// Any one registered receiver of that type is enough.
		for (ShadowApplication.Wrapper wrapper : shadowOf((android.app.Application) context).getRegisteredReceivers()) {
			registered |= wrapper.getBroadcastReceiver() instanceof TransferNetworkReceiver;
		}
		assertTrue(registered);
	}

	@Test
	public void mainActivityOpensWithItsButtonsAndMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] ids = { R.id.bt_down1, R.id.bt_down2, R.id.bt_down3, R.id.bt_down4, R.id.bt_down5, R.id.bt_down6, R.id.bt_down7, R.id.bt_upload };
		for (int id : ids) {
			Button button = activity.findViewById(id);
			assertFalse(button.getText().toString().isEmpty());
			assertTrue(button.hasOnClickListeners());
		}
		// Returning true is what lets the menu show.
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}

	@Test
	public void downloadActivityOpensWithEitherFlag() {
		// TransferRulesTest reads flag 0 as the unfinished list and 1 as the completed one.
		for (int flag = 0; flag <= 1; flag++) {
			Intent intent = new Intent(context, DownloadActivity.class).putExtra("flag", flag);
			DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
			assertNotNull(activity.findViewById(R.id.list_download));
		}
	}

	@Test
	public void startDownloadSavesTheWholeFileAndCompletesTheTask() throws Exception {
		File remote = serve("files/a.bin", 300000);
		final String url = base + "files/a.bin";
		File local = new File(temp.getRoot(), "a.bin");
		// Copy-on-write, since callbacks may append from another thread while the test reads.
		final List<CommonResult> progress = new CopyOnWriteArrayList<CommonResult>();
		manager.registerCallback(new ITransferCallback() {
			@Override
			public void onTransferReturn(ProtocolType.ResponseEvent event, CommonResult result) {
				if (event == ProtocolType.ResponseEvent.PROGRESS) {
					progress.add(result);
				}
			}
		});
		manager.startDownload("a", url, local.getPath());
		// Status 3 is complete.
		await("task complete", () -> task(url) != null && task(url).getStatus() == 3);
		assertSameBytes(remote, local);
		// The last PROGRESS shows all 300000 bytes, both as the total and as done.
		CommonResult last = progress.get(progress.size() - 1);
		assertEquals(300000, last.progress.totalSize);
		assertEquals(300000, last.progress.completeSize);
		// The result is keyed by the URL's md532.
		assertEquals(BeanUtils.md532(url), last.urlMd5);
		// Throws NotSerializableException unless the result and its fields are Serializable.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(last);
	}

	@Test
	public void pausedScreensStopFollowingTheManagerUntilTheyResume() {
		// md532 of the URL that bt_down1 follows, as its label changing below shows.
		String sample = BeanUtils.md532("http://window.boxwan.cn/api/appv/pdownload.action?os=android&packagename=com.cyou.cx.mtlbb.c360");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Button button = main.get().findViewById(R.id.bt_down1);
		String label = button.getText().toString();
		main.pause();
		manager.doCallbak(sample, ProtocolType.ResponseEvent.WAIT);
		// Runs the work posted to the main looper, so any label change would already show.
		shadowOf(Looper.getMainLooper()).idle();
		// While paused, the activity leaves its label as it was.
		assertEquals(label, button.getText().toString());
		main.resume();
		manager.doCallbak(sample, ProtocolType.ResponseEvent.WAIT);
		shadowOf(Looper.getMainLooper()).idle();
		// Once resumed, the same WAIT event sets the label to 等待.
		assertEquals("等待", button.getText().toString());

		// Records one task named row with size 5, which the list screen then shows.
		FramworkDBUtil.backupTransfer(context, "row", base + "row", 5, "", new File(temp.getRoot(), "row").getPath());
		ActivityController<DownloadActivity> list = Robolectric.buildActivity(DownloadActivity.class).setup();
		ListView listView = list.get().findViewById(R.id.list_download);
		list.pause();
		manager.doCallbak(BeanUtils.md532(base + "row"), ProtocolType.ResponseEvent.WAIT);
		shadowOf(Looper.getMainLooper()).idle();
		// While paused, the list keeps the 下载中 it first drew for the row.
		assertEquals("下载中", ((Button) listView.getAdapter().getView(0, null, listView).findViewById(R.id.button5)).getText().toString());
		list.resume();
		manager.doCallbak(BeanUtils.md532(base + "row"), ProtocolType.ResponseEvent.WAIT);
		shadowOf(Looper.getMainLooper()).idle();
		// Once resumed, the row follows the WAIT event.
		assertEquals("等待", ((Button) listView.getAdapter().getView(0, null, listView).findViewById(R.id.button5)).getText().toString());
	}
}
