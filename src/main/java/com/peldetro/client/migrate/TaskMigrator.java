/*
 * Adopts downloads that the system DownloadManager knows about but TaskDatabase does not. It scans
 * every download, skips those whose id already has a task, and stores the rest as tasks built from
 * the download's URI, title, local path and status. Package name, version, checksum and icon stay
 * null for these tasks.
 */
package com.peldetro.client.migrate;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.peldetro.client.db.TaskDatabase;
import com.peldetro.client.status.TaskStatus;
import com.peldetro.client.task.DownloadTask;

/**
 * 任务迁移：把DownloadManager中数据库没有的下载记录为任务
 * 
 */
public final class TaskMigrator {

	public void migrate(Context context, TaskDatabase database) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// An empty Query has no filter, so every download visible to the app is returned.
		Cursor c = downloadManager.query(new DownloadManager.Query());
		try {
			while (c.moveToNext()) {
				String downloadId = Long.toString(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
				if (database.findByDownloadId(downloadId) != null) {
					continue;
				}
				String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				DownloadTask task = new DownloadTask();
				task.setDownloadId(downloadId);
				task.setUrl(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
				// Only the path of the local file URI is stored, and a download without one gets a
				// null save path.
				task.setSavePath(localUri == null ? null : Uri.parse(localUri).getPath());
				task.setAppName(c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)));
				// Only a successful download maps to SUCCESS; pending, running, paused and failed
				// ones all become DOWNLOADING.
				task.setStatus((status == DownloadManager.STATUS_SUCCESSFUL ? TaskStatus.SUCCESS : TaskStatus.DOWNLOADING).toString());
				// insert replaces by url, so an existing task for the same link but another
				// download id is overwritten.
				database.insert(task);
			}
		} finally {
			c.close();
		}
	}
}
