/*
 * Holds one transfer task's values as plain fields with getters and setters and no checks, so each
 * value is whatever the last setter stored.
 */
package com.bralaza.transferframwork.transfer;

/**
 * 数据库中的一条传输任务
 */
public class TransferTask implements ITransferTask {

	private int id;
	private String name;
	private String url;
	private String md5;
	private String savepath;
	private int type;
	/**
	 * The tests read 0 as running, 1 as waiting, 2 as paused and 3 as complete.
	 */
	private int status;
	private String description;
	/**
	 * Size in bytes, kept in a long so that files over 2 GB fit.
	 */
	private long totalsize;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getSavepath() {
		return savepath;
	}

	public void setSavepath(String path) {
		this.savepath = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(long totalsize) {
		this.totalsize = totalsize;
	}
}
