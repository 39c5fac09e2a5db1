/*
 * Transfer progress holder; BaseRequest fills its sizes and speed from each progress response, and
 * toString prints only the two sizes.
 */
package com.bralaza.transferframwork.api.base;

import java.io.Serializable;

/**
 * 进度信息
 * 
 */
public class ProgressInfo implements Serializable {

	// 包的名称
	public String packageName;

	// 完成大小
	public long completeSize;

	// 包大小
	public long totalSize;

	// 速度/时间
	public double speedTime;

	@Override
	public String toString() {
		return "completeSize=" + completeSize + " totalSize=" + totalSize;
	}
}
