/*
 * Keeps download tasks in one SQLite table keyed by url, so each link has at most one row. Writes
 * go through values(), which pairs COLUMNS with the task's getters. Reads go through find(), which
 * maps each cursor row back by the same positions, so COLUMNS, the CREATE statement, values() and
 * find() must list the fields in one order. Status is kept as the TaskStatus name, and lookups
 * return null or an empty list rather than throwing when nothing matches.
 */
package com.peldetro.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldetro.client.status.TaskStatus;
import com.peldetro.client.task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务数据库，每个链接地址一条任务
 * 
 */
public final class TaskDatabase extends SQLiteOpenHelper {
	private static final String TABLE = "task";
	/**
	 * This order fixes the cursor indices read in find and the getter order in values, so adding
	 * or moving a column means changing both.
	 */
	private static final String[] COLUMNS = { "url", "download_id", "package_name", "version", "mime_type",
			"save_path", "status", "app_name", "checksum", "icon_url" };

	public TaskDatabase(Context context) {
		// SQLiteOpenHelper calls onCreate the first time tasks.db is opened at schema version 1.
		super(context, "tasks.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE task (url TEXT PRIMARY KEY, download_id TEXT, package_name TEXT, version TEXT,"
				+ " mime_type TEXT, save_path TEXT, status TEXT, app_name TEXT, checksum TEXT, icon_url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 保存任务，替换同一链接地址的旧任务
	 */
	public void insert(DownloadTask task) {
		// CONFLICT_REPLACE deletes any row with the same url before inserting, so queuing a link
		// again overwrites its download id and status.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values(task), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void update(DownloadTask task) {
		// Matches on url only; unlike insert, nothing is written if no row has that url.
		getWritableDatabase().update(TABLE, values(task), "url = ?", new String[] { task.getUrl() });
	}

	public List<DownloadTask> findByStatus(TaskStatus status) {
		// Compares against the enum name, the same form the status column holds.
		return find("status = ?", status.toString());
	}

	public DownloadTask findByDownloadId(String downloadId) {
		// download_id has no unique constraint and the query has no ORDER BY, so if several rows
		// share an id, which one comes back is not fixed.
		return findFirst("download_id = ?", downloadId);
	}

	public DownloadTask findByUrl(String url) {
		return findFirst("url = ?", url);
	}

	private DownloadTask findFirst(String selection, String arg) {
		List<DownloadTask> tasks = find(selection, arg);
		// Returns null when no row matches.
		return tasks.isEmpty() ? null : tasks.get(0);
	}

	private List<DownloadTask> find(String selection, String arg) {
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		// The one argument binds the single ? in selection.
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, new String[] { arg }, null, null, null);
		try {
			while (c.moveToNext()) {
				DownloadTask task = new DownloadTask();
				task.setUrl(c.getString(0));
				task.setDownloadId(c.getString(1));
				task.setPackageName(c.getString(2));
				task.setVersion(c.getString(3));
				task.setMimeType(c.getString(4));
				task.setSavePath(c.getString(5));
				task.setStatus(c.getString(6));
				task.setAppName(c.getString(7));
				task.setChecksum(c.getString(8));
				task.setIconUrl(c.getString(9));
				tasks.add(task);
			}
		} finally {
			// The cursor is closed in finally, so it is released even if a setter throws.
			c.close();
		}
		return tasks;
	}

	private static ContentValues values(DownloadTask task) {
		String[] fields = { task.getUrl(), task.getDownloadId(), task.getPackageName(), task.getVersion(),
				task.getMimeType(), task.getSavePath(), task.getStatus(), task.getAppName(), task.getChecksum(),
				task.getIconUrl() };
		ContentValues values = new ContentValues();
		// Relies on fields having the same length and order as COLUMNS.
		for (int i = 0; i < COLUMNS.length; i++) {
			values.put(COLUMNS[i], fields[i]);
		}
		return values;
	}
}
