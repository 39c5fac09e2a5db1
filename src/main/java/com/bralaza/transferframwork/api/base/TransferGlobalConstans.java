/*
 * Integer codes shared by transfers: TransferType values go into the type column, and the
 * TaskManager states go into the status column. New rows start as VALID, and the default list
 * query leaves out COMPLETE rows.
 */
package com.bralaza.transferframwork.api.base;

public final class TransferGlobalConstans {

	/**
	 * 传输类型（下载 上传）
	 */
	public interface TransferType {

		public static final int DOWNLOAD = 0;

		public static final int UPLOAD = 1;
	}

	public interface DownloadInfo {

		public static final String TOTALSIZE = "totalsize";

		public static final String PREFIX = "prefix";

		// 包名
		public static final String NAME = "name";

	}

	public interface TaskManager {
		/** 最大的有效任务数 */
		public static final int MAX_VALID_TASK = 3;
		/** 有效状态 */
		public static final int VALID = 0;
		/** 等待状态 */
		public static final int WAIT = 1;
		/** 暂停状态 */
		public static final int PAUSE = 2;
		/** 完成状态 */
		public static final int COMPLETE = 3;
		/** 进度信息 */
		public static final int PROGRESS = 4;
	}

}
