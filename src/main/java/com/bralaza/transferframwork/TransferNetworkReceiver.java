/*
 * Listens for connectivity broadcasts and moves the manager's downloads between running and
 * waiting. When no network is available, every running download is moved to WAIT. When the
 * receiver is built with isWifiOnly set, mobile data does the same and Wi-Fi restarts every
 * waiting task. With isWifiOnly false, an available network triggers nothing.
 */
package com.bralaza.transferframwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @ClassName: TransferNetworkReceiver
 * @Description: 网络状态监听
 */
public class TransferNetworkReceiver extends BroadcastReceiver {

	/** 网络状态管理 */
	private ConnectivityManager mConnectivityManager;
	/** 网络活动信息 */
	private NetworkInfo netInfo;

	/** 下载控制器 */
	private TransferManager mITransferManager;

	/** 是否仅仅wifi状态下允许传输 */
	private boolean isWifiOnly;

	/**
	 * 构造函数
	 */
	public TransferNetworkReceiver(TransferManager mITransferManager, boolean isWifiOnly) {
		super();
		this.isWifiOnly=isWifiOnly;
		this.mITransferManager=mITransferManager;
	}

	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			mConnectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo=mConnectivityManager.getActiveNetworkInfo();
			// A null active network or one that reports itself unavailable takes the else branch.
			// Other network types under wifi-only leave the tasks as they are.
			if ((netInfo != null && netInfo.isAvailable())) {
				if (isWifiOnly) {// 仅仅wifi下允许
					if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {// 3G
						mITransferManager.waitTask();
					} else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {// wifi
						mITransferManager.drawTask(true);
					}
				}
			} else {
				mITransferManager.waitTask();
			}
		}
	}
}
