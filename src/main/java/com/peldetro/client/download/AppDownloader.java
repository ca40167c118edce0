/*
 * Wraps the system DownloadManager for APK downloads and keeps one TaskDatabase record per
 * download, found by URL or by the manager's id. enqueue starts a download and inserts a
 * DOWNLOADING task. DownloadCompleteReceiver then marks the task SUCCESS and launches the install,
 * and detectInstalled, run by the constructor and by PackageAddedReceiver, moves SUCCESS tasks
 * whose APK is installed to INSTALLED. Pausing removes the manager download and marks the task
 * PAUSED, and resuming enqueues the task again. queryStatus and queryProgress read the task record
 * first and then the manager's row for it.
 */
package com.peldetro.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.peldetro.client.util.AppConfig;
import com.peldetro.client.util.FileUtils;
import com.peldetro.client.util.Logger;
import com.peldetro.client.status.TaskStatus;
import com.peldetro.client.migrate.TaskMigrator;
import com.peldetro.client.db.TaskDatabase;
import com.peldetro.client.task.DownloadTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * App下载器封装类
 * 
 */
public final class AppDownloader {
	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static AppDownloader instance = null;
	/**
	 * Static, and reassigned each time the constructor runs.
	 */
	private static DownloadManager downloadManager;
	private BroadcastReceiver completeReceiver = new DownloadCompleteReceiver(this);
	private BroadcastReceiver installReceiver = new PackageAddedReceiver(this);
	Context context;
	TaskDatabase database;
	
	/**
	 * Registers both receivers on the given context, so they get broadcasts for as long as that
	 * context lives; AppDownloadService passes the application context. It ends with
	 * detectInstalled, so tasks left at SUCCESS by earlier runs are checked at startup.
	 */
	private AppDownloader(Context context) {
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		this.context = context;
		this.database = new TaskDatabase(this.context);

		// 注册广播接收者，监听下载完成
		context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		// 注册应用安装监听
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, so the filter must name this
		// scheme or it matches none of them.
		filter.addDataScheme("package");
		context.registerReceiver(installReceiver, filter);
		
		// 检测是否安装
		detectInstalled();
	}

	/**
	 * Later calls return the existing instance and ignore their context argument, so the receivers
	 * stay on the first context.
	 */
	public static AppDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new AppDownloader(context);
		}
		return instance;
	}

	private static String encodeUrl(String url) {
		String[] parts = url.split("/");
		for (int i = 1; i < parts.length; i++) {
			try {
				// 只编码路径部分，不编码协议和主机
				if (i > 2) parts[i] = URLEncoder.encode(parts[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// parts[0] accumulates the result, each later part appended after a slash.
			parts[0] = parts[0] + "/" + parts[i];
		}
		parts[0] = parts[0].replaceAll("\\+", "%20");
		return parts[0];
	}
	
	/**
	 * 暂停所有应用下载：DownloadManager不能暂停，移除下载并标记为PAUSED
	 */
	public final void pauseAll(){
		// Task ids are stored as decimal strings and parsed back to the long id the manager
		// expects. Every DOWNLOADING task is affected.
		for (DownloadTask task : database.findByStatus(TaskStatus.DOWNLOADING)) {
			downloadManager.remove(Long.parseLong(task.getDownloadId()));
			task.setStatus(TaskStatus.PAUSED.toString());
			database.update(task);
		}
	}
	
	/**
	 * 重新开始所有暂停的应用下载
	 */
	public final void resumeAll(){
		// Re-enqueues each PAUSED task under the same file name in Downloads. enqueue assigns a
		// new manager id and inserts a new DOWNLOADING record.
		for (DownloadTask task : database.findByStatus(TaskStatus.PAUSED)) {
			enqueue(task.getUrl(), task.getAppName(), new File(task.getSavePath()).getName());
		}
	}
	
	/**
	 * 查询任务在DownloadManager中的下载
	 */
	private Cursor query(DownloadTask task) {
		// Filters on the one id stored in the task, so the cursor has at most one row.
		return downloadManager.query(new DownloadManager.Query().setFilterById(Long.parseLong(task.getDownloadId())));
	}
	
	/**
	 * 查找应用下载状态，没有任务时返回0
	 * @return
	 */
	public final int queryStatus(String apkUrl){
		DownloadTask task = database.findByUrl(apkUrl);
		if (task == null) {
			return 0;
		}
		// pauseAll removed the manager download, so a paused task's status comes from its record.
		if (TaskStatus.PAUSED.toString().equals(task.getStatus())) {
			return DownloadManager.STATUS_PAUSED;
		}
		Cursor c = query(task);
		try {
			// 0 matches none of DownloadManager's status constants, so callers can tell "no row"
			// from a real status.
			return c.moveToFirst() ? c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
		} finally {
			c.close();
		}
	}
	
	/**
	 * 查找应用下载进度（百分比），大小未知、暂停或没有任务时返回0
	 * @return
	 */
	public final int queryProgress(String apkUrl){
		DownloadTask task = database.findByUrl(apkUrl);
		if (task == null || TaskStatus.PAUSED.toString().equals(task.getStatus())) {
			return 0;
		}
		Cursor c = query(task);
		try {
			if (!c.moveToFirst()) {
				return 0;
			}
			// Until the size is known the manager reports a total of -1, which the total > 0 check
			// turns into 0.
			long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			long done = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			// The multiply happens in long before the divide. Example: done 512 and total 2048
			// give 51200 / 2048 = 25.
			return total > 0 ? (int) (done * 100 / total) : 0;
		} finally {
			c.close();
		}
	}
	
	/**
	 * 添加应用到下载队列
	 * @param apkUrl
	 * @param appName
	 * @param saveName
	 * @return
	 */
	public final long enqueue(String apkUrl, String appName, String saveName) {
		// Only the request gets the encoded URL. The record and the MIME lookup keep the caller's
		// apkUrl, so findByUrl matches what callers pass.
		Uri uri = Uri.parse(encodeUrl(apkUrl));
		DownloadManager.Request request = new DownloadManager.Request(uri);

		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		// Downloads may use Wi-Fi or mobile data, but not while roaming.
		request.setAllowedOverRoaming(false);

		// 通过扩展名得到mimeType
		String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(apkUrl));
		request.setMimeType(mimeString);

		// 在通知栏中显示
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);

		// sdcard的目录下的download文件夹
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, saveName);

		request.setTitle(appName);
		// This id is what the completion broadcast carries and what the task is later looked up
		// by.
		long id = downloadManager.enqueue(request);

		// 记录下载任务
		DownloadTask task = new DownloadTask();
		task.setUrl(apkUrl);
		task.setAppName(appName);
		task.setMimeType(mimeString);
		// Builds the same path the request writes to, so install, pause and resume can find the
		// file through the record.
		task.setSavePath(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), saveName).getPath());
		task.setStatus(TaskStatus.DOWNLOADING.toString());
		task.setDownloadId(Long.toString(id));
		database.insert(task);

		return id;
	}

	/**
	 * 检测任务是否已安装
	 * 
	 */
	public final void detectInstalled() {
		// 标记为待迁移时执行一次任务迁移
		if(AppConfig.migrationPending){
			// Runs before the SUCCESS scan, so migrated tasks are checked in the same pass;
			// clearing the flag makes later calls skip it.
			new TaskMigrator().migrate(context,database);
			AppConfig.migrationPending = false;
		}

		// 获取下载成功的任务，遍历所有任务，是否已安装，如果安装了，修改任务状态。
		List<DownloadTask> list = database.findByStatus(TaskStatus.SUCCESS);
		for (DownloadTask task : list) {
			// Only tasks whose APK name isInstalled reports as installed leave SUCCESS; the rest
			// are checked again on the next call.
			String name =  FileUtils.getApkName(context, task.getSavePath());
			if (FileUtils.isInstalled(context, name)) {
				task.setStatus(TaskStatus.INSTALLED.toString());
				database.update(task);
				Logger.print(task.getAppName()+"--------Detect Install-------");
				
				FileUtils.handleInstalled(context, name,task.getPackageName(),task.getIconUrl());
			} else {
				Logger.print(task.getAppName()+"--------Detect Not Install-------");
			}
		}
	}
}
