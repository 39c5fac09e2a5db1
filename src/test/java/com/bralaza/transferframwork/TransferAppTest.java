package com.bralaza.transferframwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.Button;

import com.bralaza.transferframwork.api.base.CommonResult;
import com.bralaza.transferframwork.net.base.ProtocolType;
import com.bralaza.transferframwork.transfer.ITransferCallback;
import com.bralaza.transferframwork.utils.BeanUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferAppTest extends TransferTestCase {

	@Test
	public void applicationStartInitialisesTheManager() {
		assertTrue(context instanceof TransferApplication);
		boolean registered = false;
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
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}

	@Test
	public void downloadActivityOpensWithEitherFlag() {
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
		await("task complete", () -> task(url) != null && task(url).getStatus() == 3);
		assertSameBytes(remote, local);
		CommonResult last = progress.get(progress.size() - 1);
		assertEquals(300000, last.progress.totalSize);
		assertEquals(300000, last.progress.completeSize);
		assertEquals(BeanUtils.md532(url), last.urlMd5);
	}
}
