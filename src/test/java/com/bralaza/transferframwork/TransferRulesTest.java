/*
 * Drives TransferFramworkManager through held downloads that cannot finish until gate.countDown().
 * Each test checks the tasks' statuses, the events, the bytes on disk and the Range requests.
 * status reads a task's status, which these tests treat as 0 running, 1 waiting, 2 paused and 3
 * complete. The tests cover the limit of three running tasks, pausing and resuming from the file
 * on disk, failure, the list screen, priority starts, network changes, init and callback
 * registration.
 */
package com.bralaza.transferframwork;

import static com.bralaza.transferframwork.utils.BeanUtils.md532;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bralaza.transferframwork.db.FramworkDBUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.HashMap;

/** The download rules and the task list, through TransferFramworkManager and the screens. */
public class TransferRulesTest extends TransferTestCase {

	/**
	 * Every download saves into the test's temporary folder.
	 */
	private File local(String name) {
		return new File(temp.getRoot(), name);
	}

	/** Starts a held download of size bytes and waits until it runs. */
	private String running(String name, int size) throws Exception {
		// held wraps the served file's URL so that its download does not finish before the gate
		// opens.
		final String url = held(name, serve(name, size));
		manager.startDownload(name, url, local(name).getPath());
		await(name + " running", () -> status(url) == 0);
		return url;
	}

	private void awaitComplete(String... urls) throws Exception {
		for (final String url : urls) {
			await(url + " complete", () -> status(url) == 3);
			// The served file is found by the URL's last segment, so base + a is compared with
			// served/a.
			assertSameBytes(new File(served, url.substring(url.lastIndexOf('/') + 1)), new File(task(url).getSavepath()));
		}
	}

	@Test
	public void aFourthDownloadWaitsUntilOneOfThreeCompletes() throws Exception {
		manager.registerCallback(recorder);
		// Three running downloads fill the limit, so d must wait.
		String a = running("a", 40000), b = running("b", 40000), c = running("c", 40000);
		final String d = base + "d";
		serve("d", 30000);
		manager.startDownload("d", d, local("d").getPath());
		await("d waiting", () -> status(d) == 1);
		assertTrue(events.contains("WAIT " + md532(d)));
		// A waiting task has not opened its file yet.
		assertFalse(local("d").exists());
		gate.countDown();
		awaitComplete(a, b, c, d);
	}

	@Test
	public void aRunningTaskStartedAgainAtTheLimitIsNeitherDrawnAgainNorRestartedByItsPause() throws Exception {
		final String a = running("a", 40000), b = running("b", 40000), c = running("c", 40000);
		final int requests = ranges.size();
		manager.startDownload("a", a, local("a").getPath());
		// Starting a running task again at the limit sets status 1 at once, yet a keeps
		// transferring, as the next wait shows.
		assertEquals(1, status(a));
		await("half of a on disk", () -> local("a").length() == 20000);
		manager.cancelDownload(md532(b));
		manager.pauseDownload(md532(a));
		gate.countDown();
		awaitComplete(c);
		assertEquals(2, status(a));
		// Pausing leaves the partial file as it was.
		assertEquals(20000, local("a").length());
		// ranges gets one entry per request the server handles, its last entry being the Range
		// header. An unchanged size means neither b's freed slot nor the pause started a again.
		assertEquals(requests, ranges.size());
	}

	@Test
	public void aPausedDownloadResumesFromTheFileOnDiskAndACompletedOneIsNotFetchedAgain() throws Exception {
		manager.registerCallback(recorder);
		final String url = running("r", 60000);
		await("half on disk", () -> local("r").length() == 30000);
		manager.pauseDownload(md532(url));
		assertEquals(2, status(url));
		gate.countDown();
		manager.startDownload("r", url, local("r").getPath());
		awaitComplete(url);
		// The second request asks only for the 30000 bytes not yet on disk.
		assertEquals("bytes=30000-", ranges.get(ranges.size() - 1));

		final int requests = ranges.size();
		manager.startDownload("r", url, local("r").getPath());
		assertTrue(events.contains("SUCCESS " + md532(url)));
		// Starting the completed task again makes no new request.
		assertEquals(requests, ranges.size());

		local("r").delete();
		// With its file deleted, the completed task is fetched again in full.
		manager.startDownload("r", url, local("r").getPath());
		await("downloaded again", () -> local("r").length() == 60000 && status(url) == 3);
		assertSameBytes(new File(served, "r"), local("r"));
	}

	@Test
	public void aFailedDownloadGoesBackToWaiting() throws Exception {
		manager.registerCallback(recorder);
		final String url = base + "gone";
		// A task recorded for a URL that nothing serves, with status 2; the fourth argument is the
		// size and the last is the save path.
		FramworkDBUtil.backupTransfer(context, "gone", url, 100, "", local("gone").getPath());
		FramworkDBUtil.updateTransfer(context, md532(url), 2);
		manager.startDownload("gone", url, local("gone").getPath());
		await("error", () -> events.contains("ERROR " + md532(url)));
		// After the ERROR, the task goes back to waiting rather than staying failed.
		await("waiting", () -> status(url) == 1);
		assertTrue(events.contains("WAIT " + md532(url)));
	}

	private DownloadActivity open(int flag) {
		Intent intent = new Intent(context, DownloadActivity.class).putExtra("flag", flag);
		return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
	}

	private String[] row(DownloadActivity activity) {
		ListView list = activity.findViewById(R.id.list_download);
		// Every use expects exactly one row.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// In order: name, size, percent, speed and the control button, as the expected arrays
		// below show.
		int[] ids = { R.id.button1, R.id.button4, R.id.button2, R.id.button3, R.id.button5 };
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			texts[i] = ((Button) row.findViewById(ids[i])).getText().toString();
		}
		return texts;
	}

	private void clickControl(DownloadActivity activity) {
		ListView list = activity.findViewById(R.id.list_download);
		// Builds a fresh view for row 0 and clicks its control button.
		list.getAdapter().getView(0, null, list).findViewById(R.id.button5).performClick();
	}

	@Test
	public void theTaskListShowsUnfinishedOrCompletedTasksAndFollowsTheCallbacks() throws Exception {
		final String url = base + "l";
		serve("l", 2 * 1024 * 1024 + 10);
		FramworkDBUtil.backupTransfer(context, "列表", url, 2 * 1024 * 1024 + 10, "", local("l").getPath());
		FramworkDBUtil.updateTransfer(context, md532(url), 1);
		FramworkDBUtil.backupTransfer(context, "完成的", base + "done", 5, "", local("done").getPath());
		FramworkDBUtil.updateTransfer(context, md532(base + "done"), 3);
		DownloadActivity unfinished = open(0);
		// 2 MiB plus 10 bytes shows as 2M and 5 bytes as 0M, so sizes appear in whole megabytes; a
		// task that has not started shows 0% and 0kb/s.
		assertEquals("[列表, 2M, 0%, 0kb/s, 等待]", java.util.Arrays.toString(row(unfinished)));
		assertEquals("[完成的, 0M, 0%, 0kb/s, 完成]", java.util.Arrays.toString(row(open(1))));

		manager.startDownload("列表", url, local("l").getPath());
		awaitComplete(url);
		// The unfinished list keeps the row after the task completes and shows it as done.
		assertEquals("100%", row(unfinished)[2]);
		assertEquals("完成", row(unfinished)[4]);
	}

	@Test
	public void theRowButtonPausesARunningTaskAndStartsItAgain() throws Exception {
		manager.registerCallback(recorder);
		final String url = running("p", 40000);
		await("half on disk", () -> local("p").length() == 20000);
		DownloadActivity list = open(0);
		assertEquals("下载中", row(list)[4]);
		clickControl(list);
		shadowOf(Looper.getMainLooper()).idle();
		// The click pauses the task: status 2, the label 已暂停 and a PAUSE event.
		assertEquals(2, status(url));
		assertEquals("已暂停", row(list)[4]);
		assertTrue(events.contains("PAUSE " + md532(url)));
		gate.countDown();
		// A second click starts the task again, and it then completes without an ERROR.
		clickControl(list);
		awaitComplete(url);
		assertFalse(events.contains("ERROR " + md532(url)));
	}

	@Test
	public void pauseAndCancelByIdAndByMd5() throws Exception {
		manager.registerCallback(recorder);
		String a = running("a", 40000), b = running("b", 40000), c = running("c", 40000);
		final String d = held("d", serve("d", 40000));
		manager.startDownload("d", d, local("d").getPath());
		await("d waiting", () -> status(d) == 1);

		manager.cancelDownload(md532(b));
		assertNull(task(b));
		// Cancelling b frees a slot that the waiting d takes.
		await("d drawn into the freed slot", () -> status(d) == 0);
		// By id this time; task(c) is null afterwards, so cancel removes the record.
		manager.cancelDownload(task(c).getId());
		assertNull(task(c));
		manager.pauseDownload(task(a).getId());
		manager.pauseDownload(md532(d));
		assertEquals(2, status(a));
		assertEquals(2, status(d));
		assertTrue(events.containsAll(java.util.Arrays.asList("CANCEL " + md532(b), "CANCEL " + md532(c), "PAUSE " + md532(a), "PAUSE " + md532(d))));

		gate.countDown();
		manager.startDownload("a", a, local("a").getPath());
		awaitComplete(a);
		// Cancel keeps b's partial file, still at 20000 bytes.
		assertEquals(20000, local("b").length());
		// Cancels and pauses never surface as errors.
		for (String event : events) {
			assertFalse(event, event.startsWith("ERROR"));
		}
	}

	@Test
	public void priorStartByIdAndByMd5SendsARunningTaskBackToWaiting() throws Exception {
		manager.registerCallback(recorder);
		String a = running("a", 40000), b = running("b", 40000), c = running("c", 40000);
		manager.priorStartDownload(task(a).getId());
		manager.priorStartDownload(md532(b));
		// count gives how many of the statuses equal 1; a prior start on a task that already runs
		// sends nothing to waiting.
		assertEquals(0, count(java.util.Arrays.asList("" + status(a), "" + status(b), "" + status(c)), "1"));
		final String d = held("d", serve("d", 40000)), e = held("e", serve("e", 40000));
		manager.startDownload("d", d, local("d").getPath());
		manager.startDownload("e", e, local("e").getPath());
		await("d and e waiting", () -> status(d) == 1 && status(e) == 1);

		manager.priorStartDownload(task(d).getId());
		assertEquals(0, status(d));
		// d takes a slot, so exactly one of a, b and c goes back to waiting and three stay
		// running.
		assertEquals(1, count(java.util.Arrays.asList("" + status(a), "" + status(b), "" + status(c)), "1"));
		manager.priorStartDownload(md532(e));
		assertEquals(0, status(e));
		// e takes another slot, and two of the four earlier tasks now wait.
		assertEquals(2, count(java.util.Arrays.asList("" + status(a), "" + status(b), "" + status(c), "" + status(d)), "1"));

		gate.countDown();
		// Once the gate opens, all five complete.
		awaitComplete(a, b, c, d, e);
	}

	private void network(Integer type) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// null means there is no active network.
		shadowOf(connectivity).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		// The receiver reacts to this broadcast on the main looper, which idle() then runs.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mobileDataOrNoNetworkSendsTasksToWaitingAndWifiStartsThemAgain() throws Exception {
		manager.registerCallback(recorder);
		final String a = running("a", 40000);
		network(ConnectivityManager.TYPE_MOBILE);
		// Mobile data sends the running task to waiting.
		assertEquals(1, status(a));
		assertTrue(events.contains("WAIT " + md532(a)));
		network(ConnectivityManager.TYPE_WIFI);
		// Wifi draws it back into a slot.
		await("a running again", () -> status(a) == 0);
		network(null);
		// Losing the network sends it back to waiting.
		assertEquals(1, status(a));
		gate.countDown();
		network(ConnectivityManager.TYPE_WIFI);
		awaitComplete(a);
	}

	@Test
	public void initResumesTasksLeftWaiting() throws Exception {
		final String url = base + "w";
		serve("w", 30000);
		FramworkDBUtil.backupTransfer(context, "w", url, 30000, "", local("w").getPath());
		FramworkDBUtil.updateTransfer(context, md532(url), 1);
		// init resumes the status-1 task it finds in the database.
		manager.init(context, new HashMap<String, Object>());
		awaitComplete(url);
	}

	@Test
	public void callbacksTaskQueriesAndDestroy() throws Exception {
		manager.registerCallback(recorder);
		// Registered twice, the recorder still gets only one SUCCESS.
		manager.registerCallback(recorder);
		final String first = base + "one";
		serve("one", 30000);
		manager.startDownload("one", first, local("one").getPath());
		awaitComplete(first);
		assertEquals(1, count(events, "SUCCESS " + md532(first)));

		manager.unregisterCallback(recorder);
		events.clear();
		final String second = base + "two";
		serve("two", 30000);
		FramworkDBUtil.backupTransfer(context, "two", second, 30000, "", local("two").getPath());
		manager.startDownload("two", second, local("two").getPath());
		awaitComplete(second);
		// Once unregistered, the recorder hears nothing.
		assertTrue(events.isEmpty());

		FramworkDBUtil.backupTransfer(context, "three", base + "three", 1, "", local("three").getPath());
		// The -1 query counts only three, which was recorded but never started; the 3 query counts
		// one and two.
		assertEquals(1, manager.getAllTransferTask(-1, 0).size());
		assertEquals(2, manager.getAllTransferTask(3, 0).size());
		assertEquals(0, manager.getAllTransferTask(3, 1).size());

		manager.destroy(context);
		for (ShadowApplication.Wrapper wrapper : shadowOf((android.app.Application) context).getRegisteredReceivers()) {
			// destroy unregisters the network receiver.
			assertFalse(wrapper.getBroadcastReceiver() instanceof TransferNetworkReceiver);
		}
	}
}
