package com.bralaza.transferframwork.transfer;

/**
 * One stored transfer entry. The id is the database row id; name, url, md5 and savepath describe
 * the file. The type and status codes are plain ints with no checked range.
 */
public interface ITransferTask {

	public int getId();

	/**
	 * 
	 * @param id
	 *            数据库行id
	 */
	public void setId(int id);

	public String getName();

	/**
	 * 
	 * @param name
	 *            文件名称
	 */
	public void setName(String name);

	public String getUrl();

	/**
	 * 
	 * @param url
	 *            文件url
	 */
	public void setUrl(String url);

	public String getMd5();

	/**
	 * 
	 * @param md5
	 *            md5信息
	 */
	public void setMd5(String md5);

	/**
	 * 本地保存位置
	 * 
	 * @return
	 */
	public String getSavepath();

	public void setSavepath(String path);

	/**
	 * 类型
	 * 
	 * @return
	 */
	public int getType();

	public void setType(int type);

	/**
	 * 状态
	 * 
	 * @return
	 */
	public int getStatus();

	public void setStatus(int status);

	/**
	 * 行标记描述
	 * 
	 * @return
	 */
	public String getDescription();

	public void setDescription(String description);

	/**
	 * 文件大小
	 * 
	 * @return
	 */
	public long getTotalsize();

	public void setTotalsize(long totalsize);
}
