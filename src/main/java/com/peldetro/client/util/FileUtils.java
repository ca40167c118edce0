/*
 * Helpers for APK handling: reading an archive's label, finding an installed app by its label,
 * handing an APK to the system installer, and posting a notice once an app is installed. All of
 * them go through the PackageManager of the given context.
 */
package com.peldetro.client.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * APK文件与安装相关的工具
 * 
 */
public final class FileUtils {

	/**
	 * 读取APK文件中的应用名称，不是APK时返回null
	 */
	public static String getApkName(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		if (info == null) {
			return null;
		}
		// Archive info carries no source path, and the label is loaded from the APK's resources,
		// so both paths must point at the file before loadLabel.
		info.applicationInfo.sourceDir = apkPath;
		info.applicationInfo.publicSourceDir = apkPath;
		return info.applicationInfo.loadLabel(pm).toString();
	}

	/**
	 * 是否已安装名称为appName的应用
	 */
	public static boolean isInstalled(Context context, String appName) {
		PackageManager pm = context.getPackageManager();
		// Compares displayed labels, not package names, across all installed packages; the first
		// equal label returns true.
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			if (info.applicationInfo != null && info.applicationInfo.loadLabel(pm).toString().equals(appName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 启动安装程序安装APK
	 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Needed because the context may not be an Activity, and starting an activity from such a
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 通知应用已安装，点击打开该应用
	 */
	public static void handleInstalled(Context context, String appName, String packageName, String iconUrl) {
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(appName)
				.setContentText("已安装")
				.setAutoCancel(true);
		// Null when no package name is given or the package has no launcher activity; the notice
		// is then posted without a tap action.
		Intent launch = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id comes from the app name, so a second notice for the same name replaces the first.
		manager.notify(appName.hashCode(), builder.build());
	}
}
