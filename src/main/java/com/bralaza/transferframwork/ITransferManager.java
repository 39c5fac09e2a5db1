package com.bralaza.transferframwork;

import android.content.Context;

import com.bralaza.transferframwork.transfer.ITransferCallback;
import com.bralaza.transferframwork.transfer.TransferTask;

import java.util.List;
import java.util.Map;

/**
 * 
 * 对外暴露的功能只有初始化和销毁的接口、回调监听注册、下载上传，其他接口未暴露。
 * 
 *
 */
public interface ITransferManager {

	/**
	 * 初始化带参数的
	 * @param context
	 * @param configMap
	 */
	void init(Context context, Map<String, Object> configMap);

	/**
	 * 回调监听注册
	 * @param callback
	 */
	void registerCallback(ITransferCallback callback);

	/**
	 * 回调监听注销
	 * @param callback
	 */
	void unregisterCallback(ITransferCallback callback);

	/**下载
	 * 
	 * @param name  下载的名称
	 * @param url  下载的地址
	 * @param savepath  保存的路径
	 */
	void startDownload(String name, String url, String savepath);

	/**优先下载
	 * 
	 * @param taskId  下载任务id
	 */
	void priorStartDownload(int taskId);

	/**
	 * 优先下载
	 * @param md5  下载任务的下载路径的md5
	 */
	void priorStartDownload(String md5);

	/**暂停下载
	 * 
	 * @param taskId
	 */
	void pauseDownload(int taskId);

	/**取消下载
	 * 
	 * @param taskId
	 */
	void cancelDownload(int taskId);
	
	/**暂停下载
	 * 
	 * @param md5 当前下载任务的Md5
	 */
	void pauseDownload(String md5);

	/**取消下载
	 * 
	 * @param md5 当前下载任务的Md5
	 */
	void cancelDownload(String md5);
	
	/**
	 * Uploads the local file at filePath to the server address url.
	 */
	void startUpload(String url,String filePath);
	
	/**
	 * Upload counterpart of pauseDownload(int), addressed by task id.
	 */
	void pauseUpload(int taskId);
	
	/**
	 * Upload counterpart of cancelDownload(int), addressed by task id.
	 */
	void cancelUpload(int taskId);
	
	/**获得所有下载的数据
	 * 
	 * @param state  数据下载状态，-1表示全部
	 * @param type  0表示下载数据，1表示任务数据
	 * @return 数据集合
	 */
	List<TransferTask> getAllTransferTask(int state, int type);

	/**
	 * Counterpart of init. TransferApplication calls init once when the process starts.
	 */
	void destroy(Context context);
}
