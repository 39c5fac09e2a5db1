/*
 * Exposes one shared instance of the concrete transfer manager, created on the first getInstance
 * call and reused afterwards. Each override forwards its arguments unchanged to TransferManager,
 * which does all the queueing, database persistence and listener callbacks. init has to run before
 * the other calls, because the base class stores the Context there and every database call uses
 * it.
 */
package com.bralaza.transferframwork;

import android.content.Context;

import com.bralaza.transferframwork.transfer.ITransferCallback;
import com.bralaza.transferframwork.transfer.TransferTask;

import java.util.List;
import java.util.Map;

public class TransferFramworkManager extends TransferManager  {
	
	/**
	 * Holds the shared instance; it stays null until getInstance is first called.
	 */
	private static TransferFramworkManager mTransferFramworkManager;
	
	
	/**
	 * Builds the instance on the first call and returns the same object on every later call.
	 */
	public static TransferFramworkManager getInstance(){
		if (mTransferFramworkManager == null) {
			mTransferFramworkManager = new TransferFramworkManager();
		}
		return mTransferFramworkManager;
	}
	

	@Override
	public void init(Context context, Map<String, Object> mConfig) {
		super.init(context, mConfig);
	}

	@Override
	public void startDownload(String fileName, String url, String savepath) {
		super.startDownload(fileName, url, savepath);
	}

	@Override
	public void registerCallback(ITransferCallback mTransferCallback) {
		super.registerCallback(mTransferCallback);
	}

	@Override
	public void unregisterCallback(ITransferCallback mTransferCallback) {
		super.unregisterCallback(mTransferCallback);
	}

	@Override
	public void priorStartDownload(int itemId) {
		super.priorStartDownload(itemId);
	}

	@Override
	public void pauseDownload(int itemId) {
		super.pauseDownload(itemId);
	}

	@Override
	public void cancelDownload(int itemId) {
		super.cancelDownload(itemId);
	}

	@Override
	public void priorStartDownload(String md5) {
		super.priorStartDownload(md5);
	}

	@Override
	public void startUpload(String url, String localpath) {
		super.startUpload(url, localpath);
	}

	@Override
	public void pauseUpload(int itemId) {
		super.pauseUpload(itemId);
	}

	@Override
	public void cancelUpload(int itemId) {
		super.cancelUpload(itemId);
	}

	@Override
	public List<TransferTask> getAllTransferTask(int state, int type) {
		return super.getAllTransferTask(state, type);
	}

	/**
	 * Passes the caller's Context to the base class, which uses it only to unregister the network
	 * receiver that init registered.
	 */
	@Override
	public void destroy(Context context) {
		super.destroy(context);
	}

	@Override
	public void pauseDownload(String md5) {
		super.pauseDownload(md5);
	}

	@Override
	public void cancelDownload(String md5) {
		super.cancelDownload(md5);
	}
	

}
