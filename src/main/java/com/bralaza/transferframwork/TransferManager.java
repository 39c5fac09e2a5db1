/*
 * Runs download and upload tasks and stores each one through FramworkDBUtil, keyed by the md532
 * hash of its URL. Running downloads are kept in an in-memory map, capped at MAX_TASK_COUNT. A
 * download that finds the map full is marked WAIT in the database. drawTask starts waiting tasks
 * again when a slot frees up (pause, cancel, completion) or when the network receiver asks for it.
 * Listeners sit in a static list and hear about every state change. init must be called first,
 * since it stores the Context used by every database call.
 */
package com.bralaza.transferframwork;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bralaza.transferframwork.api.base.CommonResult;
import com.bralaza.transferframwork.api.base.IReturnCallback;
import com.bralaza.transferframwork.api.base.ProgressInfo;
import com.bralaza.transferframwork.api.base.TransferGlobalConstans;
import com.bralaza.transferframwork.db.FramworkDBUtil;
import com.bralaza.transferframwork.net.base.ProtocolType;
import com.bralaza.transferframwork.transfer.ITransferCallback;
import com.bralaza.transferframwork.transfer.TransferTask;
import com.bralaza.transferframwork.transfer.protocol.ThreadRunner;
import com.bralaza.transferframwork.transfer.protocol.TransferBaseRequest;
import com.bralaza.transferframwork.transfer.protocol.TransferDownloadRequest;
import com.bralaza.transferframwork.transfer.protocol.TransferInitRequest;
import com.bralaza.transferframwork.transfer.protocol.TransferUploadRequest;
import com.bralaza.transferframwork.utils.BeanUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TransferManager implements ITransferManager {

	/**
	 * Upper limit on the size of mRequestDownloadMap, which startDownloadRequest and both
	 * priorStartDownload overloads enforce.
	 */
	private static final int MAX_TASK_COUNT=TransferGlobalConstans.TaskManager.MAX_VALID_TASK;

	/** 当前单例Context */
	private Context context;

	/** 下载回调集合 */
	private static List<ITransferCallback> mTransferCallbackList=new ArrayList<ITransferCallback>();

	/** 队列下载请求 */
	private static ConcurrentHashMap<String, TransferBaseRequest<CommonResult>> mRequestDownloadMap=new ConcurrentHashMap<String, TransferBaseRequest<CommonResult>>();

	/** 上传请求，按任务id */
	private static ConcurrentHashMap<Integer, TransferUploadRequest> mRequestUploadMap=new ConcurrentHashMap<Integer, TransferUploadRequest>();

	/** 网络状态监听 */
	private TransferNetworkReceiver mTransferNetworkReceiver;

	/**
	 * Keeps the Context for later database calls and registers a receiver for connectivity
	 * changes, built with wifi-only set to true. It then calls drawTask(true) to restart every
	 * waiting task stored in the database.
	 */
	@Override
	public void init(Context context, Map<String, Object> map) {
		this.context=context;

		mTransferNetworkReceiver=new TransferNetworkReceiver(this, true);
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(mTransferNetworkReceiver, mFilter);

		// 检测任务队列
		drawTask(true);
	}

	/**
	 * The contains check skips a listener that is already registered, so no listener is notified
	 * twice for one event.
	 */
	@Override
	public void registerCallback(ITransferCallback mTransferCallback) {
		if (!mTransferCallbackList.contains(mTransferCallback)) {
			mTransferCallbackList.add(mTransferCallback);
		}
	}

	@Override
	public void unregisterCallback(ITransferCallback mTransferCallback) {
		if (mTransferCallbackList.contains(mTransferCallback)) {
			mTransferCallbackList.remove(mTransferCallback);
		}
	}

	/**
	 * Reads from the database, not from the running-request map, so paused, waiting and completed
	 * tasks are included.
	 */
	@Override
	public List<TransferTask> getAllTransferTask(int state, int type) {
		return FramworkDBUtil.getTransferList(context, state, type);
	}

	/**
	 * There are three cases. With no stored record, any file already at savepath is deleted, a
	 * TransferInitRequest on a background thread fetches the remote size, and the task is then
	 * saved and queued. A completed record whose file is still present is answered at once with
	 * SUCCESS. A completed record whose file is gone is deleted and restarted as new. Any other
	 * status is queued again with its existing record.
	 */
	@Override
	public void startDownload(final String fileName, final String url, final String savepath) {
		String urlMd5=BeanUtils.md532(url);
		TransferTask task=FramworkDBUtil.getTransferTaskByMD5(context, urlMd5);
		if (task == null) {// 从服务器获取size
			File oldFile=new File(savepath);
			if (oldFile.exists()) {
				oldFile.delete();
			}
			TransferInitRequest transferInitRequest=new TransferInitRequest(url, new TransferInitRequest.TransferInitCallback() {

				@Override
				public void onInitTransfer(String remoteurl, String remoteMd5, long remoteSize) {
					// The record is saved with the size reported by the server, and only then is
					// the request queued, so startDownloadRequest has a row to mark VALID or WAIT.
					FramworkDBUtil.backupTransfer(context, fileName, url, remoteSize, "", savepath); // 备份任务
					TransferDownloadRequest transferDownloadRequest=createDownloadRequest(url, savepath);
					startDownloadRequest(transferDownloadRequest);
				}
			});
			ThreadRunner.runInThread(transferInitRequest);
		} else if (task.getStatus() == TransferGlobalConstans.TaskManager.COMPLETE) {// 已完成
			File file=new File(task.getSavepath());
			if (!file.exists()) {
				FramworkDBUtil.deleteTransfer(context, task.getMd5());
				// 从服务器获取size
				TransferInitRequest transferInitRequest=new TransferInitRequest(url, new TransferInitRequest.TransferInitCallback() {

					@Override
					public void onInitTransfer(String remoteurl, String remoteMd5, long remoteSize) {
						FramworkDBUtil.backupTransfer(context, fileName, url, remoteSize, "", savepath); // 备份任务
						TransferDownloadRequest transferDownloadRequest=createDownloadRequest(url, savepath);
						startDownloadRequest(transferDownloadRequest);
					}
				});
				ThreadRunner.runInThread(transferInitRequest);
			} else {
				// Builds a full progress result with completeSize equal to totalSize, so a
				// listener can show 100% without starting a transfer.
				CommonResult mBaseObject=new CommonResult();
				ProgressInfo progress=new ProgressInfo();
				progress.completeSize=task.getTotalsize();
				progress.totalSize=task.getTotalsize();
				mBaseObject.progress=progress;
				mBaseObject.urlMd5=task.getMd5();
				doCallback(task.getMd5(), ProtocolType.ResponseEvent.SUCCESS, mBaseObject);
			}
		} else {
			// Waiting, paused or running records reach this branch. They pass the queue limit
			// check again in startDownloadRequest.
			TransferDownloadRequest transferDownloadRequest=createDownloadRequest(url, savepath);
			startDownloadRequest(transferDownloadRequest);
		}
	}

	/**
	 * Starts the task at once instead of queueing it. If the map is full, one running download is
	 * cancelled, marked WAIT and reported to listeners, which frees a slot for this task. The
	 * victim is the first key in ConcurrentHashMap iteration order, which does not follow
	 * insertion order. For example, with a limit of 3 and 3 running, one is evicted and this task
	 * takes its place, so the count stays at 3.
	 */
	@Override
	public void priorStartDownload(int itemId) {
		TransferTask task=FramworkDBUtil.getTransferTaskByItemId(context, itemId);
		// Does nothing for an unknown itemId or for a task whose MD5 is already running.
		if (task != null && !mRequestDownloadMap.containsKey(task.getMd5())) {
			TransferDownloadRequest transferDownloadRequest=createDownloadRequest(task.getUrl(), task.getSavepath());
			FramworkDBUtil.updateTransfer(context, task.getMd5(), TransferGlobalConstans.TaskManager.VALID);
			if (mRequestDownloadMap.size() >= MAX_TASK_COUNT) {
				Set<String> keyset=mRequestDownloadMap.keySet();
				String md5=keyset.iterator().next();
				mRequestDownloadMap.get(md5).cancel();
				mRequestDownloadMap.remove(md5);
				FramworkDBUtil.updateTransfer(context, md5, TransferGlobalConstans.TaskManager.WAIT);
				doCallbak(md5, ProtocolType.ResponseEvent.WAIT);
			}
			mRequestDownloadMap.put(transferDownloadRequest.md5Code, transferDownloadRequest);
			transferDownloadRequest.exec();
		}
	}

	/**
	 * Works the same way as the itemId overload, but looks the record up by its URL hash.
	 */
	@Override
	public void priorStartDownload(String md5) {
		TransferTask task=FramworkDBUtil.getTransferTaskByMD5(context, md5);
		if (task != null && !mRequestDownloadMap.containsKey(md5)) {
			TransferDownloadRequest transferDownloadRequest=createDownloadRequest(task.getUrl(), task.getSavepath());
			FramworkDBUtil.updateTransfer(context, task.getMd5(), TransferGlobalConstans.TaskManager.VALID);
			if (mRequestDownloadMap.size() >= MAX_TASK_COUNT) {
				Set<String> keyset=mRequestDownloadMap.keySet();
				String firstMd5=keyset.iterator().next();
				mRequestDownloadMap.get(firstMd5).cancel();
				mRequestDownloadMap.remove(firstMd5);
				FramworkDBUtil.updateTransfer(context, firstMd5, TransferGlobalConstans.TaskManager.WAIT);
				doCallbak(firstMd5, ProtocolType.ResponseEvent.WAIT);
			}
			mRequestDownloadMap.put(transferDownloadRequest.md5Code, transferDownloadRequest);
			transferDownloadRequest.exec();
		}
	}

	@Override
	public void pauseDownload(int itemId) {
		TransferTask task=FramworkDBUtil.getTransferTaskByItemId(context, itemId);
		TransferBaseRequest<CommonResult> transferBaseRequest=mRequestDownloadMap.get(task.getMd5());
		// Status 2 is written first, so the draw below can't pick this task. The slot is freed and
		// the next waiting task is drawn only if a request was running.
		FramworkDBUtil.updateTransfer(context, itemId, TransferGlobalConstans.TaskManager.PAUSE);
		if (transferBaseRequest != null) {
			transferBaseRequest.cancel();
			mRequestDownloadMap.remove(task.getMd5());
			drawTask(false);
		}
		// Listeners get PAUSE even when no request for this task was running.
		doCallbak(task.getMd5(), ProtocolType.ResponseEvent.PAUSE);
	}

	/**
	 * The running request, if any, is cancelled and the next waiting task is drawn, and only then
	 * is the database record deleted. No listener callback is sent, and this code does not touch
	 * the partly written file.
	 */
	@Override
	public void cancelDownload(int itemId) {
		TransferTask task=FramworkDBUtil.getTransferTaskByItemId(context, itemId);
		TransferBaseRequest<CommonResult> transferBaseRequest=mRequestDownloadMap.get(task.getMd5());
		if (transferBaseRequest != null) {
			transferBaseRequest.cancel();
			mRequestDownloadMap.remove(task.getMd5());
			drawTask(false);
		}
		FramworkDBUtil.deleteTransfer(context, itemId);
	}

	/**
	 * Works the same way as pauseDownload(int), but is keyed directly by the URL hash instead of a
	 * database lookup.
	 */
	@Override
	public void pauseDownload(String md5) {
		TransferBaseRequest<CommonResult> transferBaseRequest=mRequestDownloadMap.get(md5);
		FramworkDBUtil.updateTransfer(context, md5, TransferGlobalConstans.TaskManager.PAUSE);
		if (transferBaseRequest != null) {
			transferBaseRequest.cancel();
			mRequestDownloadMap.remove(md5);
			drawTask(false);
		}
		doCallbak(md5, ProtocolType.ResponseEvent.PAUSE);
	}

	/**
	 * Works the same way as cancelDownload(int), keyed by URL hash: the record is deleted and no
	 * callback is sent.
	 */
	@Override
	public void cancelDownload(String md5) {
		TransferBaseRequest<CommonResult> transferBaseRequest=mRequestDownloadMap.get(md5);
		if (transferBaseRequest != null) {
			transferBaseRequest.cancel();
			mRequestDownloadMap.remove(md5);
			drawTask(false);
		}
		FramworkDBUtil.deleteTransfer(context, md5);
	}

	/**
	 * Uploads start at once. They are not counted against MAX_TASK_COUNT and are not queued. The
	 * database row id returned by backupTransfer, cast to int, is the key in mRequestUploadMap.
	 */
	@Override
	public void startUpload(final String url, String localpath) {
		File file=new File(localpath);
		final int itemId=(int) FramworkDBUtil.backupTransfer(context, file.getName(), url, file.length(), "", localpath, TransferGlobalConstans.TransferType.UPLOAD);
		TransferUploadRequest transferUploadRequest=new TransferUploadRequest(new IReturnCallback<CommonResult>() {
			@Override
			public void onReturn(ProtocolType.ResponseEvent uploadEvent, CommonResult uploadObject) {
				// Every upload event goes to listeners first. SUCCESS then marks the record
				// COMPLETE and drops the request. ERROR only drops the request and leaves the
				// stored status unchanged. Other events are just forwarded.
				doCallback(BeanUtils.md532(url), uploadEvent, uploadObject);
				switch (uploadEvent) {
					case SUCCESS:
						FramworkDBUtil.updateTransfer(context, itemId, TransferGlobalConstans.TaskManager.COMPLETE);
						mRequestUploadMap.remove(itemId);
						break;
					case ERROR:
						mRequestUploadMap.remove(itemId);
						break;
				}
			}
		});
		transferUploadRequest.uploadUrl=url;
		transferUploadRequest.localFile=file;
		transferUploadRequest.md5Code=BeanUtils.md532(url);
		mRequestUploadMap.put(itemId, transferUploadRequest);
		transferUploadRequest.exec();
	}

	/**
	 * The request is taken out of the map and cancelled if present. Listeners then receive PAUSE
	 * with the MD5 read from the stored record, and after that the status is saved as PAUSE.
	 */
	@Override
	public void pauseUpload(int itemId) {
		TransferBaseRequest<CommonResult> transferBaseRequest=mRequestUploadMap.remove(itemId);
		if (transferBaseRequest != null) {
			transferBaseRequest.cancel();
		}
		doCallbak(FramworkDBUtil.getTransferTaskByItemId(context, itemId).getMd5(), ProtocolType.ResponseEvent.PAUSE);
		FramworkDBUtil.updateTransfer(context, itemId, TransferGlobalConstans.TaskManager.PAUSE);
	}

	/**
	 * Cancels and forgets the upload and deletes its record, with no listener callback.
	 */
	@Override
	public void cancelUpload(int itemId) {
		TransferBaseRequest<CommonResult> transferBaseRequest=mRequestUploadMap.remove(itemId);
		if (transferBaseRequest != null) {
			transferBaseRequest.cancel();
		}
		FramworkDBUtil.deleteTransfer(context, itemId);
	}

	/**
	 * Only unregisters the network receiver. Running requests and the stored Context are left as
	 * they are.
	 */
	@Override
	public void destroy(Context context) {
		if (mTransferNetworkReceiver != null) {
			context.unregisterReceiver(mTransferNetworkReceiver);
		}
	}

	/**
	 * Builds a download request without starting it. Its callback forwards every event to
	 * listeners. ERROR frees the slot and marks the task WAIT without drawing a replacement, so a
	 * later drawTask can retry it. PROGRESS counts as finished only when completeSize is above
	 * zero and equals totalSize. For example, 1000 of 1000 marks COMPLETE, frees the slot and
	 * draws the next waiting task, while 999 of 1000 does nothing.
	 */
	private TransferDownloadRequest createDownloadRequest(final String url, final String savepath) {
		TransferDownloadRequest transferDownloadRequest=new TransferDownloadRequest(new IReturnCallback<CommonResult>() {
			@Override
			public void onReturn(ProtocolType.ResponseEvent downloadEvent, CommonResult downloadObject) {
				if (mTransferCallbackList != null && mTransferCallbackList.size() > 0) {
					for (ITransferCallback mITransferCallback : mTransferCallbackList) {
						mITransferCallback.onTransferReturn(downloadEvent, downloadObject);
					}
				}
				String md5=BeanUtils.md532(url);
				switch (downloadEvent) {
					case ERROR:
						mRequestDownloadMap.remove(md5);
						FramworkDBUtil.updateTransfer(context, md5, TransferGlobalConstans.TaskManager.WAIT);
						doCallbak(md5, ProtocolType.ResponseEvent.WAIT);
						break;
					case PROGRESS:
						if (downloadObject.progress.completeSize > 0) {
							if (downloadObject.progress.completeSize == downloadObject.progress.totalSize) {
								FramworkDBUtil.updateTransfer(context, downloadObject.urlMd5, TransferGlobalConstans.TaskManager.COMPLETE);
								mRequestDownloadMap.remove(md5);
								drawTask(false);
							}
						}
						break;
				}
			}
		});
		transferDownloadRequest.downloadUrl=url;
		transferDownloadRequest.savePath=savepath;
		// This hash is the key in mRequestDownloadMap and in the database, so it must match the
		// md532 value computed in startDownload.
		transferDownloadRequest.md5Code=BeanUtils.md532(transferDownloadRequest.downloadUrl);
		return transferDownloadRequest;
	}

	/**
	 * With a limit of 3 and 3 running, the task is only marked WAIT and reported, and drawTask
	 * starts it later. Otherwise it is marked VALID, added to the map and executed. It is
	 * synchronized on this instance, like drawTask, so the size check and the put are not split by
	 * another synchronized caller.
	 */
	private synchronized void startDownloadRequest(TransferDownloadRequest transferDownloadRequest) {
		if (mRequestDownloadMap.size() >= MAX_TASK_COUNT) {
			FramworkDBUtil.updateTransfer(context, transferDownloadRequest.md5Code, TransferGlobalConstans.TaskManager.WAIT);
			doCallbak(transferDownloadRequest.md5Code, ProtocolType.ResponseEvent.WAIT);
		} else {
			FramworkDBUtil.updateTransfer(context, transferDownloadRequest.md5Code, TransferGlobalConstans.TaskManager.VALID);
			mRequestDownloadMap.put(transferDownloadRequest.md5Code, transferDownloadRequest);
			transferDownloadRequest.exec();
		}
	}

	/**
	 * 监测任务，休眠所有任务
	 */
	public void waitTask() {
		// Cancels every running download, marks each one WAIT and notifies listeners, then empties
		// the map so the full limit is free again. The stored WAIT status is what lets
		// drawTask(true) pick these tasks up later.
		if (mRequestDownloadMap != null && mRequestDownloadMap.size() > 0) {
			Set<Map.Entry<String, TransferBaseRequest<CommonResult>>> requestSet=mRequestDownloadMap.entrySet();
			for (Map.Entry<String, TransferBaseRequest<CommonResult>> entry : requestSet) {
				String md5Code=entry.getKey();
				TransferBaseRequest<CommonResult> transferRequest=entry.getValue();
				transferRequest.cancel();
				FramworkDBUtil.updateTransfer(context, md5Code, TransferGlobalConstans.TaskManager.WAIT);
				doCallbak(md5Code, ProtocolType.ResponseEvent.WAIT);
			}
		}
		mRequestDownloadMap.clear();
	}

	/**
	 * 恢复任务
	 */
	public synchronized void drawTask(boolean isAll) {
		// With isAll true, every waiting task in the database goes through startDownload. With
		// isAll false, only the one returned by getLastWaitTask does. Tasks already running are
		// skipped. The limit still applies, because startDownload ends in startDownloadRequest,
		// which leaves overflow tasks as WAIT. Java monitors are reentrant, so that nested
		// synchronized call does not block.
		if (isAll) {// 唤起全部等待任务
			List<TransferTask> taskList=FramworkDBUtil.getLastWaitTaskList(context);
			if (taskList != null && taskList.size() > 0) {
				for (TransferTask mTransferTask : taskList) {
					if (!mRequestDownloadMap.containsKey(mTransferTask.getMd5())) {
						startDownload(mTransferTask.getName(), mTransferTask.getUrl(), mTransferTask.getSavepath());
					}
				}
			}
		} else {
			TransferTask nextTask=FramworkDBUtil.getLastWaitTask(context);
			if (nextTask != null && !mRequestDownloadMap.containsKey(nextTask.getMd5())) {
				this.startDownload(nextTask.getName(), nextTask.getUrl(), nextTask.getSavepath());
			}
		}
	}

	/**
	 * Gives each listener its own new CommonResult that carries only the URL hash and no progress
	 * data.
	 */
	public void doCallbak(String md5Code, ProtocolType.ResponseEvent event) {
		if (mTransferCallbackList != null && mTransferCallbackList.size() > 0) {
			for (ITransferCallback mITransferCallback : mTransferCallbackList) {
				CommonResult mBaseObject=new CommonResult();
				mBaseObject.urlMd5=md5Code;
				mITransferCallback.onTransferReturn(event, mBaseObject);
			}
		}
	}

	/**
	 * Passes the same result object to every registered listener in registration order.
	 */
	public void doCallback(String md5Code, ProtocolType.ResponseEvent event, CommonResult mCommonResult) {
		if (mTransferCallbackList != null && mTransferCallbackList.size() > 0) {
			for (ITransferCallback mITransferCallback : mTransferCallbackList) {
				mITransferCallback.onTransferReturn(event, mCommonResult);
			}
		}
	}

}
