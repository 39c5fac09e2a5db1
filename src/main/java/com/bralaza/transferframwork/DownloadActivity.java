/*
 * Lists stored download tasks and keeps each row current from transfer callbacks. onCreate reads
 * the flag extra and attaches the adapter to the ListView. Each onResume loads tasks from the
 * database into listviewData, keyed by task md5, then registers a fresh callback, which onPause
 * unregisters. The callback turns events into Handler messages 1001–1004, and the handler edits
 * the matching row and refreshes the adapter. Each row's control button pauses or restarts its
 * task through TransferFramworkManager.
 */
package com.bralaza.transferframwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.bralaza.transferframwork.api.base.CommonResult;
import com.bralaza.transferframwork.api.base.TransferGlobalConstans;
import com.bralaza.transferframwork.db.FramworkDBUtil;
import com.bralaza.transferframwork.net.base.ProtocolType;
import com.bralaza.transferframwork.transfer.ITransferCallback;
import com.bralaza.transferframwork.transfer.TransferTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadActivity extends Activity {
	private LayoutInflater mLayoutInflater;
	private ListView listView;
	private DownloadListAdapter downloadListAdapter;
	/**
	 * Rows are keyed by getMd5(), but events look rows up by CommonResult.urlMd5, so an event
	 * updates a row only when the two values are equal.
	 */
	private Map<String, TransferTaskProgress> listviewData = new HashMap<String, TransferTaskProgress>();
	private ITransferCallback mTranserferCallback;
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_dowload_list);
		Intent intent = getIntent();
		// A missing extra gives 0, the not-yet-complete list.
		flag = intent.getIntExtra("flag", 0);
		
		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows are loaded before the callback is registered, so they exist when the first event
		// arrives; the handler drops events whose key is not in the map.
		initData();
		initCallback();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// initCallback replaces the field on every resume, so this removes the instance registered
		// by the latest onResume.
		TransferFramworkManager.getInstance().unregisterCallback(mTranserferCallback);
	}

	private void initCallback() {
		// This may run on whatever thread the manager calls it from, so it touches no views and
		// only posts Messages to mHandler.
		mTranserferCallback = new ITransferCallback() {

			@Override
			public void onTransferReturn(ProtocolType.ResponseEvent event, CommonResult result) {
				switch (event) {

				case PROGRESS:

					// 下载完成msg特殊处理
					if (result.progress.completeSize > 0
							&& result.progress.completeSize == result.progress.totalSize) {
						// A PROGRESS event whose completeSize equals a positive totalSize is sent
						// as 1004 instead, and the return skips the 1001 message; for example,
						// 2048 of 2048 marks the row complete.
						Message msgComplete = new Message();
						msgComplete.what = 1004;
						msgComplete.obj = result;
						mHandler.sendMessage(msgComplete);
						return;
					}

					Message msg = new Message();
					msg.what = 1001;
					msg.obj = result;
					mHandler.sendMessage(msg);
					break;
				case WAIT:
					Message msgWiat = new Message();
					msgWiat.what = 1002;
					msgWiat.obj = result;
					mHandler.sendMessage(msgWiat);
					break;
				case PAUSE:
					Message msgPause = new Message();
					msgPause.what = 1003;
					msgPause.obj = result;
					mHandler.sendMessage(msgPause);
					break;
				default:
					break;
				}

			}
		};
		TransferFramworkManager.getInstance().registerCallback(mTranserferCallback);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage runs there; apart from initData, it is the only code that changes rows.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: {

				CommonResult result = (CommonResult) msg.obj;
				TransferTaskProgress mTransferTaskProgress = listviewData
						.get(result.urlMd5);
				if (mTransferTaskProgress != null) {
					// Recovers the percent last shown by parsing the text before '%'; for example,
					// "24%" gives 24.
					int currentProgress = Integer
							.parseInt(mTransferTaskProgress.progress
									.substring(
											0,
											mTransferTaskProgress.progress
													.lastIndexOf("%")));

					// Rows redraw only when the percentage rises by at least one point. For
					// example, 512 of 2048 gives 25, so a row showing "24%" updates and one
					// showing "25%" does not. Speed and status change only on these updates, and
					// the status becomes downloading.
					if (result.progress.completeSize * 100
							/ result.progress.totalSize
							- currentProgress >= 1) {
						mTransferTaskProgress.progress = result.progress.completeSize
								* 100
								/ result.progress.totalSize + "%";
						mTransferTaskProgress.speed = result.progress.speedTime
								+ "kb/s";
						mTransferTaskProgress.status = TransferGlobalConstans.TaskManager.VALID;
						downloadListAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 1002: {
				CommonResult resultWait = (CommonResult) msg.obj;
				TransferTaskProgress mTransferTaskProgressWait = listviewData
						.get(resultWait.urlMd5);
				if (mTransferTaskProgressWait != null) {
					// WAIT and PAUSE keep the progress text and reset only speed and status.
					mTransferTaskProgressWait.speed = "0kb/s";
					mTransferTaskProgressWait.status = TransferGlobalConstans.TaskManager.WAIT;
					downloadListAdapter.notifyDataSetChanged();
				}
				break;
			}
			case 1003: {
				CommonResult resultPause = (CommonResult) msg.obj;
				TransferTaskProgress mTransferTaskProgressPause = listviewData
						.get(resultPause.urlMd5);
				if (mTransferTaskProgressPause != null) {
					mTransferTaskProgressPause.speed = "0kb/s";
					mTransferTaskProgressPause.status = TransferGlobalConstans.TaskManager.PAUSE;
					downloadListAdapter.notifyDataSetChanged();
				}
				break;
			}

			case 1004: {
				CommonResult resultComplete = (CommonResult) msg.obj;
				TransferTaskProgress mTransferTaskComplete = listviewData
						.get(resultComplete.urlMd5);
				if (mTransferTaskComplete != null) {
					// Forces "100%" so the row ends complete even if the last progress update was
					// skipped by the one-point check.
					mTransferTaskComplete.progress = "100%";
					mTransferTaskComplete.speed = "0kb/s";
					mTransferTaskComplete.status = TransferGlobalConstans.TaskManager.COMPLETE;
					downloadListAdapter.notifyDataSetChanged();
				}
				break;
			}
			}
		}

	};

	private void initData() {

		List<TransferTask> taskList = null;
		// flag 0 asks for every download not yet complete (status -1); any other flag asks for the
		// completed ones.
		if(flag == 0 ){
			 taskList = FramworkDBUtil.getTransferList(
					DownloadActivity.this, -1, TransferGlobalConstans.TransferType.DOWNLOAD);
		}else{
			 taskList = FramworkDBUtil.getTransferList(
					DownloadActivity.this,TransferGlobalConstans.TaskManager.COMPLETE, TransferGlobalConstans.TransferType.DOWNLOAD);
		}
		// Rows are added or replaced by md5 and never removed. Each resume resets matching rows to
		// 0% and 0kb/s, while rows whose tasks no longer match the query stay listed.
		if (taskList != null && taskList.size() > 0) {
			for (TransferTask mTransferTask : taskList) {
				TransferTaskProgress mTransferTaskProgress = new TransferTaskProgress();
				mTransferTaskProgress.itemId = mTransferTask.getId();
				mTransferTaskProgress.name = mTransferTask.getName();
				mTransferTaskProgress.progress = "0%";
				mTransferTaskProgress.speed = "0kb/s";
				mTransferTaskProgress.status = mTransferTask.getStatus();
				mTransferTaskProgress.url = mTransferTask.getUrl();
				mTransferTaskProgress.savePath = mTransferTask.getSavepath();
				System.out.println("mTransferTask.getTotalsize()-------------------"+mTransferTask.getTotalsize());
				// Dividing by 1024 twice gives megabytes; for example, 5,242,880 shows as 5M.
				mTransferTaskProgress.size = mTransferTask.getTotalsize() / 1024 / 1024 + "M";

				listviewData.put(mTransferTask.getMd5(), mTransferTaskProgress);
			}
		}
		downloadListAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the length of the file at savePath, or 0 when no file exists there.
	 */
	private long getFileSize(String savePath) {
		File file = new File(savePath);
		if (file.exists()) {
			return file.length();
		} else {
			return 0;
		}

	}

	private void initView() {
		listView = findViewById(R.id.list_download);
		downloadListAdapter = new DownloadListAdapter();
		listView.setAdapter(downloadListAdapter);
	}

	/**
	 * getView takes the row at a position from listviewData.values().toArray(), so row order
	 * follows the HashMap's iteration order.
	 */
	class DownloadListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listviewData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DownLoadHodle hodle;
			// A new row inflates the item layout once and stores its five buttons in a
			// DownLoadHodle tag; recycled rows read the tag back instead of searching the view
			// again.
			if (convertView == null) {
				hodle = new DownLoadHodle();
				convertView = mLayoutInflater.inflate(
						R.layout.activity_dowload_item, null);
				hodle.downloadName = convertView
						.findViewById(R.id.button1);
				hodle.downloadProgerss = convertView
						.findViewById(R.id.button2);

				hodle.downloadSpeed = convertView
						.findViewById(R.id.button3);

				hodle.downloadTotalSize = convertView
						.findViewById(R.id.button4);

				hodle.downloadControl = convertView
						.findViewById(R.id.button5);

				convertView.setTag(hodle);
			} else {
				hodle = (DownLoadHodle) convertView.getTag();
			}

			final TransferTaskProgress task = (TransferTaskProgress) listviewData
					.values().toArray()[position];
			hodle.downloadName.setText(task.name);
			hodle.downloadProgerss.setText(task.progress);
			hodle.downloadTotalSize.setText(task.size);
			hodle.downloadSpeed.setText(task.speed);

			// A status outside these four leaves the previous label on a recycled view.
			switch (task.status) {
			case TransferGlobalConstans.TaskManager.VALID:
				hodle.downloadControl.setText("下载中");
				break;
			case TransferGlobalConstans.TaskManager.WAIT:
				hodle.downloadControl.setText("等待");
				break;
			case TransferGlobalConstans.TaskManager.PAUSE:
				hodle.downloadControl.setText("已暂停");
				break;
			case TransferGlobalConstans.TaskManager.COMPLETE:
				hodle.downloadControl.setText("完成");
				break;
			}
			// A new listener is set on every bind, so a recycled button acts on the task it now
			// shows. It reads task.status at click time, so handler updates made after binding
			// still count. Downloading or waiting tasks are paused by itemId, paused tasks restart
			// with their name, url and savePath, and completed tasks do nothing.
			hodle.downloadControl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					switch (task.status) {
					case TransferGlobalConstans.TaskManager.VALID:
						TransferFramworkManager.getInstance().pauseDownload(
								task.itemId);
						break;
					case TransferGlobalConstans.TaskManager.WAIT:
						TransferFramworkManager.getInstance().pauseDownload(
								task.itemId);
						break;
					case TransferGlobalConstans.TaskManager.PAUSE:
						TransferFramworkManager.getInstance().startDownload(
								task.name, task.url, task.savePath);
						break;
					}
				}
			});

			return convertView;
		}
	}

	public final class DownLoadHodle {
		Button downloadName;
		Button downloadProgerss;
		Button downloadSpeed;
		Button downloadTotalSize;
		Button downloadControl;
	}

}
