/*
 * Creates and opens the SQLite database that holds transfer tasks, and offers thin insert, delete
 * and query calls on it. SQLiteOpenHelper runs onCreate to build the table when the database file
 * does not yet exist, on the first getWritableDatabase or getReadableDatabase call. Each helper
 * method opens the database through those calls and passes its arguments straight to
 * SQLiteDatabase.
 */
package com.bralaza.transferframwork.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 传输任务数据库，表tb_download
 */
public class FramworkDBHelper extends SQLiteOpenHelper {

	public FramworkDBHelper(Context context) {
		super(context, FramworkDBContants.DB_NAME, null, FramworkDBContants.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every row gets an AUTOINCREMENT id, so the id of a deleted row is not handed out again.
		db.execSQL("CREATE TABLE " + FramworkDBContants.DOWNLOAD_TABLE + " ("
				+ FramworkDBContants.DB_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ FramworkDBContants.NAME + " TEXT, "
				+ FramworkDBContants.URL + " TEXT, "
				+ FramworkDBContants.MD5 + " TEXT, "
				+ FramworkDBContants.TOTAL_SIZE + " INTEGER, "
				+ FramworkDBContants.DESCRIPTION + " TEXT, "
				+ FramworkDBContants.TIME + " INTEGER, "
				+ FramworkDBContants.STATUS + " INTEGER, "
				+ FramworkDBContants.SAVEPATH + " TEXT, "
				+ FramworkDBContants.TYPE + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(Context context, String table, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails.
		return getWritableDatabase().insert(table, null, values);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		// The caller owns the returned Cursor and must close it.
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
}
