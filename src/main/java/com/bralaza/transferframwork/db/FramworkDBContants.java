/*
 * Database name, version, table name and column names for the transfer table that FramworkDBUtil
 * reads and writes. Each column name here must match both the insert in backupTransfer and the
 * cursor reads in every query method.
 */
package com.bralaza.transferframwork.db;

public class FramworkDBContants {

	public static final String DB_NAME = "transferframwork.db";

	public static final int DB_VERSION = 1;

	/********** 表名 **********/
	public static final String DOWNLOAD_TABLE = "tb_download";

	public static final int VERSION_TABLE_TAG = 1;

	public static final String DB_AUTO_ID = "_id"; // 自增id

	// 文件名称
	public static final String NAME = "name";

	// URL
	public static final String URL = "url";

	// md5
	public static final String MD5 = "md5";

	// 文件总大小
	public static final String TOTAL_SIZE = "total_size";
	
	//描述信息
	public static final String DESCRIPTION = "description";
	
	//创建时间
	public static final String TIME = "time";
	
	//状态
	public static final String STATUS = "status";
	
	//保存路径
	public static final String SAVEPATH = "savepath";
	
	//类型(0下载，1上传)
	public static final String TYPE = "type";
	
	
	
}
