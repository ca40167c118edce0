/*
 * Runs detectInstalled on every package-added broadcast, whatever the package, so every SUCCESS
 * task is rechecked each time.
 */
package com.peldetro.client.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//监听是否安装
final class PackageAddedReceiver extends BroadcastReceiver {
	private AppDownloader downloader;
	
	PackageAddedReceiver(AppDownloader appDownloader){
		downloader = appDownloader;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// 已安装
		downloader.detectInstalled();
	}
}
