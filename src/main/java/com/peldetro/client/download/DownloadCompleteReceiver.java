/*
 * Reacts to DownloadManager's completion broadcast. It finds the task by the broadcast's download
 * id, marks it SUCCESS, replaces its app name with the name read from the APK and saves it. It
 * then starts installation if the file is on disk, and the SUCCESS status is what detectInstalled
 * later checks.
 */
package com.peldetro.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldetro.client.util.FileUtils;
import com.peldetro.client.util.Logger;
import com.peldetro.client.status.TaskStatus;
import com.peldetro.client.task.DownloadTask;

import java.io.File;

/**
 * 广播接收者,用于监听下载完成
 * 
 */
final class DownloadCompleteReceiver extends BroadcastReceiver {
	private AppDownloader downloader;
	
	DownloadCompleteReceiver(AppDownloader appDownloader) {
		downloader = appDownloader;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// 下载完成
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		Logger.log("intent", downloadId + "");
		
		// Ids are compared as decimal strings, the form enqueue stored them in.
		DownloadTask task = downloader.database.findByDownloadId(Long.toString(downloadId));
		Logger.log("down", "下载完成");
		// 同一链接已重新下载时，旧下载没有任务
		if (task == null) {
			return;
		}
		
		task.setStatus(TaskStatus.SUCCESS.toString());
		task.setAppName(FileUtils.getApkName(downloader.context, task.getSavePath()));
		
		downloader.database.update(task);
		
		File file = new File(task.getSavePath());
		// Installs only when the file exists at the recorded path; otherwise the task stays
		// SUCCESS and nothing is launched.
		if(file.exists()){
			FileUtils.installApk(downloader.context, task.getSavePath());
		}
	}
}
