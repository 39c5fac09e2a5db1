/*
 * Static access layer over the single transfer table: it inserts a task row, deletes rows or
 * changes their status by row id or by md5, and reads rows back into TransferTask objects. All
 * methods share one static FramworkDBHelper, created lazily from the Context of whichever call
 * comes first; later Contexts are ignored. Writes report success as a boolean derived from the
 * affected count. Reads swallow exceptions and return an empty list or null instead. Each read
 * copies the same nine columns into a TransferTask, so adding a column means updating every read
 * method.
 */
package com.bralaza.transferframwork.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralaza.transferframwork.api.base.TransferGlobalConstans;
import com.bralaza.transferframwork.transfer.TransferTask;
import com.bralaza.transferframwork.utils.BeanUtils;

import java.util.ArrayList;
import java.util.List;

public class FramworkDBUtil {

	/**
	 * Created on first use by any method and reused afterwards; no method resets it.
	 */
	private static FramworkDBHelper helper;

	/**
	 * Always records a DOWNLOAD, and turns the row id into true unless it is -1.
	 */
	public static boolean backupTransfer(Context context, String name, String url, long totalsize, String description, String savepath) {
		return backupTransfer(context, name, url, totalsize, description, savepath, TransferGlobalConstans.TransferType.DOWNLOAD) != -1;
	}

	/**
	 * Records a task of the given TransferGlobalConstans.TransferType and returns its row id, or -1
	 * when the insert fails.
	 */
	public static long backupTransfer(Context context, String name, String url, long totalsize, String description, String savepath, int type) {
		if (helper == null) {
			helper = new FramworkDBHelper(context);
		}
		ContentValues cv = new ContentValues();
		cv.put(FramworkDBContants.NAME, name);
		cv.put(FramworkDBContants.URL, url);
		cv.put(FramworkDBContants.SAVEPATH, savepath);
		// The md5 column is computed from the url with BeanUtils.md532, and the md5-keyed methods
		// below locate rows through that value.
		cv.put(FramworkDBContants.MD5, BeanUtils.md532(url));
		cv.put(FramworkDBContants.TOTAL_SIZE, totalsize);
		// Stored in whole seconds; for example 12345 ms becomes 12.
		cv.put(FramworkDBContants.TIME, System.currentTimeMillis() / 1000);
		// New rows always start as VALID.
		cv.put(FramworkDBContants.STATUS, TransferGlobalConstans.TaskManager.VALID);
		cv.put(FramworkDBContants.TYPE, type);
		cv.put(FramworkDBContants.DESCRIPTION, description);
		return helper.insert(context, FramworkDBContants.DOWNLOAD_TABLE, cv);
	}

	/**
	 * A result below 1 from helper.delete is reported as failure, so deleting an id that has no
	 * row returns false.
	 */
	public static boolean deleteTransfer(Context context, int itemId) {
		if (helper == null) {
			helper = new FramworkDBHelper(context);
		}
		long id = helper.delete(FramworkDBContants.DOWNLOAD_TABLE, FramworkDBContants.DB_AUTO_ID + "=?", new String[] { String.valueOf(itemId) });
		if (id < 1) {
			return false;
		}
		return true;
	}

	/**
	 * Removes every row whose md5 matches, and returns true only when the count check sees at
	 * least one row removed.
	 */
	public static boolean deleteTransfer(Context context, String md5) {
		if (helper == null) {
			helper = new FramworkDBHelper(context);
		}
		long id = helper.delete(FramworkDBContants.DOWNLOAD_TABLE, FramworkDBContants.MD5 + "=?", new String[] { md5 });
		if (id < 1) {
			return false;
		}
		return true;
	}

	public static boolean updateTransfer(Context context, int itemId, int statusType) {
		if (helper == null) {
			helper = new FramworkDBHelper(context);
		}
		ContentValues cv = new ContentValues();
		cv.put(FramworkDBContants.STATUS, statusType);
		SQLiteDatabase db = helper.getWritableDatabase();
		// db.update returns the number of rows changed, which is 0 when no row has this id. That
		// is reported as failure.
		long id = db.update(FramworkDBContants.DOWNLOAD_TABLE, cv, FramworkDBContants.DB_AUTO_ID + "=?", new String[] { String.valueOf(itemId) });
		if (id < 1) {
			return false;
		}
		return true;
	}

	/**
	 * Works like the id variant, but may change several rows when more than one shares the md5;
	 * returns true if any row changed.
	 */
	public static boolean updateTransfer(Context context, String md5, int statusType) {
		if (helper == null) {
			helper = new FramworkDBHelper(context);
		}
		ContentValues cv = new ContentValues();
		cv.put(FramworkDBContants.STATUS, statusType);
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = db.update(FramworkDBContants.DOWNLOAD_TABLE, cv, FramworkDBContants.MD5 + "=?", new String[] { md5 });
		if (id < 1) {
			return false;
		}
		return true;
	}

	/**
	 * A status of -1 selects every row that is not COMPLETE, and a type of -1 selects any type.
	 * Example: status -1 with type 1 gives the selection status!=?  and type=? with arguments 3
	 * and 1.
	 */
	public static List<TransferTask> getTransferList(Context context, int status, int type) {
		if (helper == null) {
			helper = new FramworkDBHelper(context);
		}
		StringBuffer selection = new StringBuffer();
		String[] selectionArgs = null;
		if (status != -1) {
			// 暂停 等待 有效
			selection.append(FramworkDBContants.STATUS + "=? ");
			selectionArgs = new String[] { String.valueOf(status) };
			if (type != -1) {
				selection.append(" and " + FramworkDBContants.TYPE + "=? ");
				// Replaces the one-element array rather than extending it, so both placeholders
				// get values in order.
				selectionArgs = new String[] { String.valueOf(status), String.valueOf(type) };
			}
		} else {
			selection.append(FramworkDBContants.STATUS + "!=? ");
			selectionArgs = new String[] { String.valueOf(TransferGlobalConstans.TaskManager.COMPLETE) };
			if (type != -1) {
				selection.append(" and " + FramworkDBContants.TYPE + "=? ");
				selectionArgs = new String[] { String.valueOf(TransferGlobalConstans.TaskManager.COMPLETE), String.valueOf(type) };
			}
		}
		List<TransferTask> reslist = new ArrayList<TransferTask>();
		Cursor cursor = null;
		try {
			// No order clause is given, so rows come back in whatever order the database returns
			// them.
			cursor = helper.query(FramworkDBContants.DOWNLOAD_TABLE, null, selection.toString(), selectionArgs, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				TransferTask mode = new TransferTask();
				mode.setId(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.DB_AUTO_ID)));
				mode.setName(cursor.getString(cursor.getColumnIndex(FramworkDBContants.NAME)));
				mode.setUrl(cursor.getString(cursor.getColumnIndex(FramworkDBContants.URL)));
				mode.setMd5(cursor.getString(cursor.getColumnIndex(FramworkDBContants.MD5)));
				mode.setSavepath(cursor.getString(cursor.getColumnIndex(FramworkDBContants.SAVEPATH)));
				mode.setStatus(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.STATUS)));
				mode.setType(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.TYPE)));
				mode.setTotalsize(cursor.getLong(cursor.getColumnIndex(FramworkDBContants.TOTAL_SIZE)));
				mode.setDescription(cursor.getString(cursor.getColumnIndex(FramworkDBContants.DESCRIPTION)));
				reslist.add(mode);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when a column read throws.
			if (cursor != null) {
				cursor.close();
			}
		}

		return reslist;
	}

	/**
	 * Returns null when no row has this id; the loop overwrites mode, so if several rows matched,
	 * the last one read would be returned.
	 */
	public static TransferTask getTransferTaskByItemId(Context context, int itemId) {
		if (helper == null) {
			helper = new FramworkDBHelper(context);
		}
		TransferTask mode = null;
		Cursor cursor = null;
		try {
			cursor = helper.query(FramworkDBContants.DOWNLOAD_TABLE, null, FramworkDBContants.DB_AUTO_ID + "=?",
					new String[] { String.valueOf(itemId) }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				mode = new TransferTask();
				mode.setId(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.DB_AUTO_ID)));
				mode.setName(cursor.getString(cursor.getColumnIndex(FramworkDBContants.NAME)));
				mode.setUrl(cursor.getString(cursor.getColumnIndex(FramworkDBContants.URL)));
				mode.setMd5(cursor.getString(cursor.getColumnIndex(FramworkDBContants.MD5)));
				mode.setSavepath(cursor.getString(cursor.getColumnIndex(FramworkDBContants.SAVEPATH)));
				mode.setStatus(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.STATUS)));
				mode.setType(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.TYPE)));
				mode.setTotalsize(cursor.getLong(cursor.getColumnIndex(FramworkDBContants.TOTAL_SIZE)));
				mode.setDescription(cursor.getString(cursor.getColumnIndex(FramworkDBContants.DESCRIPTION)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mode;
	}

	/**
	 * When several rows share the md5, the loop leaves the last one read; returns null when none
	 * match or on error.
	 */
	public static TransferTask getTransferTaskByMD5(Context context, String md5) {
		if (helper == null) {
			helper = new FramworkDBHelper(context);
		}
		TransferTask mode = null;
		Cursor cursor = null;
		try {
			cursor = helper.query(FramworkDBContants.DOWNLOAD_TABLE, null, FramworkDBContants.MD5 + "=?", new String[] { md5 }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				mode = new TransferTask();
				mode.setId(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.DB_AUTO_ID)));
				mode.setName(cursor.getString(cursor.getColumnIndex(FramworkDBContants.NAME)));
				mode.setUrl(cursor.getString(cursor.getColumnIndex(FramworkDBContants.URL)));
				mode.setMd5(cursor.getString(cursor.getColumnIndex(FramworkDBContants.MD5)));
				mode.setSavepath(cursor.getString(cursor.getColumnIndex(FramworkDBContants.SAVEPATH)));
				mode.setStatus(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.STATUS)));
				mode.setType(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.TYPE)));
				mode.setTotalsize(cursor.getLong(cursor.getColumnIndex(FramworkDBContants.TOTAL_SIZE)));
				mode.setDescription(cursor.getString(cursor.getColumnIndex(FramworkDBContants.DESCRIPTION)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mode;
	}

	/**
	 * Takes only the first WAIT row the query yields, with no order clause, so which waiting task
	 * comes back depends on the database's row order; returns null when no task is waiting.
	 */
	public static TransferTask getLastWaitTask(Context context) {

		if (helper == null) {
			helper = new FramworkDBHelper(context);
		}
		TransferTask mode = null;
		Cursor cursor = null;
		try {
			cursor = helper.query(FramworkDBContants.DOWNLOAD_TABLE, null, FramworkDBContants.STATUS + "=?",
					new String[] { String.valueOf(TransferGlobalConstans.TaskManager.WAIT) }, null, null, null);
			if (cursor.moveToNext()) {
				mode = new TransferTask();
				mode.setId(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.DB_AUTO_ID)));
				mode.setName(cursor.getString(cursor.getColumnIndex(FramworkDBContants.NAME)));
				mode.setUrl(cursor.getString(cursor.getColumnIndex(FramworkDBContants.URL)));
				mode.setMd5(cursor.getString(cursor.getColumnIndex(FramworkDBContants.MD5)));
				mode.setSavepath(cursor.getString(cursor.getColumnIndex(FramworkDBContants.SAVEPATH)));
				mode.setStatus(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.STATUS)));
				mode.setType(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.TYPE)));
				mode.setTotalsize(cursor.getLong(cursor.getColumnIndex(FramworkDBContants.TOTAL_SIZE)));
				mode.setDescription(cursor.getString(cursor.getColumnIndex(FramworkDBContants.DESCRIPTION)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mode;
	}

	/**
	 * Returns every WAIT row, or an empty list when there are none or on error; a fresh
	 * TransferTask is created per row, so the list entries are distinct objects.
	 */
	public static List<TransferTask> getLastWaitTaskList(Context context) {
		if (helper == null) {
			helper = new FramworkDBHelper(context);
		}
		List<TransferTask> taskList = new ArrayList<TransferTask>();
		TransferTask mode = null;
		Cursor cursor = null;
		try {
			cursor = helper.query(FramworkDBContants.DOWNLOAD_TABLE, null, FramworkDBContants.STATUS + "=?",
					new String[] { String.valueOf(TransferGlobalConstans.TaskManager.WAIT) }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				mode = new TransferTask();
				mode.setId(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.DB_AUTO_ID)));
				mode.setName(cursor.getString(cursor.getColumnIndex(FramworkDBContants.NAME)));
				mode.setUrl(cursor.getString(cursor.getColumnIndex(FramworkDBContants.URL)));
				mode.setMd5(cursor.getString(cursor.getColumnIndex(FramworkDBContants.MD5)));
				mode.setSavepath(cursor.getString(cursor.getColumnIndex(FramworkDBContants.SAVEPATH)));
				mode.setStatus(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.STATUS)));
				mode.setType(cursor.getInt(cursor.getColumnIndex(FramworkDBContants.TYPE)));
				mode.setTotalsize(cursor.getLong(cursor.getColumnIndex(FramworkDBContants.TOTAL_SIZE)));
				mode.setDescription(cursor.getString(cursor.getColumnIndex(FramworkDBContants.DESCRIPTION)));
				taskList.add(mode);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return taskList;
	}

}
