package com.peldetro.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.peldetro.client.util.AppConfig;
import com.peldetro.client.util.FileUtils;
import com.peldetro.client.util.Logger;
import com.peldetro.client.status.TaskStatus;
import com.peldetro.client.migrate.TaskMigrator;
import com.peldetro.client.db.TaskDatabase;
import com.peldetro.client.task.DownloadTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

/**
 * App下载器封装类
 * 
 */
public final class AppDownloader {
	private static AppDownloader instance = null;
	private static DownloadManager downloadManager;
	private BroadcastReceiver completeReceiver = new DownloadCompleteReceiver(this);
	private BroadcastReceiver installReceiver = new PackageAddedReceiver(this);
	Context context;
	TaskDatabase database;
	long downloadId;
	
	private AppDownloader(Context context) {
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		this.context = context;
		this.database = new TaskDatabase(this.context);
		
		// 检测是否安装
		detectInstalled();
	}

	public static AppDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new AppDownloader(context);
		}
		return instance;
	}

	private static String encodeUrl(String url) {
		String[] str = url.split("/");
		for (int i = 1; i < str.length; i++) {
			try {
				str[i] = URLEncoder.encode(str[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			str[0] = str[0] + "/" + str[i];
		}
		str[0] = str[0].replaceAll("\\+", "%20");
		return str[0];
	}
	
	/**
	 * 暂停所有应用下载（空实现）
	 */
	public static void pauseAll(){
		return;
	}
	
	/**
	 * 重新开始所有应用下载（空实现）
	 */
	public static void resumeAll(){
		return;
	}
	
	/**
	 * 查找应用下载状态，固定返回1
	 * @return
	 */
	public static int queryStatus(){
		return 1;
	}
	
	/**
	 * 查找应用下载进度，固定返回1
	 * @return
	 */
	public static int queryProgress(){
		return 1;
	}
	
	/**
	 * 添加应用到下载队列
	 * @param apkUrl
	 * @param appName
	 * @param saveName
	 * @return
	 */
	public final long enqueue(String apkUrl, String appName, String saveName) {
		Uri uri = Uri.parse(encodeUrl(apkUrl));
		DownloadManager.Request request = new DownloadManager.Request(uri);

		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setAllowedOverRoaming(false);

		// 通过扩展名得到mimeType
		String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(apkUrl));
		request.setMimeType(mimeString);

		// 在通知栏中显示
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);

		// sdcard的目录下的download文件夹
		request.setDestinationInExternalPublicDir("/Download/", saveName);

		request.setTitle(appName);
		long id = downloadManager.enqueue(request);

		// 注册广播接收者，监听下载完成
		context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		// 注册应用安装监听
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		context.registerReceiver(installReceiver, filter);
		return id;
	}

	/**
	 * 检测任务是否已安装
	 * 
	 */
	public final void detectInstalled() {
		// 标记为待迁移时执行一次任务迁移
		if(AppConfig.migrationPending){
			TaskMigrator taskMigrator = new TaskMigrator();
			taskMigrator.migrate(context,database);
			AppConfig.migrationPending = false;
		}

		// 获取下载成功的任务，遍历所有任务，是否已安装，如果安装了，修改任务状态。
		List<DownloadTask> list = database.findByStatus(TaskStatus.SUCCESS);
		for (DownloadTask task : list) {
			String name =  FileUtils.getApkName(context, task.getSavePath());
			if (FileUtils.isInstalled(context, name)) {
				task.setStatus(TaskStatus.INSTALLED.toString());
				FileUtils.formatDate(new Date());
				database.update(task);
				Logger.print(task.getAppName()+"--------Detect Install-------");
				
				FileUtils.handleInstalled(context, name,task.getPackageName(),task.getIconUrl());
				
				continue;
			} else {
				Logger.print(task.getAppName()+"--------Detect Not Install-------");
				continue;
			}
		}
	}
}
