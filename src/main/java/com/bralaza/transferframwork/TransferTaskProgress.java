package com.bralaza.transferframwork;

/**
 * @ClassName: TransferTaskProgress
 * @Description: 任务查询结果（进度条）
 */
public class TransferTaskProgress {

	/** 任务ID */
	public int itemId;

	/** 任务状态 */
	public int status;

	/** 任务大小 */
	public String size;

	/** 任务名称 */
	public String name;

	/** 任务进度 */
	public String progress;

	/** 任务速度 */
	public String speed;

	/** 任务下载地址 */
	public String url;

	/** 任务保存地址 */
	public String savePath;

	/** 任务的md5码 */
	public String md5;

}
