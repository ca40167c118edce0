/*
 * Static entry point for clients. bind both connects to and starts AppDownloadService, getService
 * returns what DownloadServiceConnection stored, and unbind releases the shared connection.
 */
package com.peldetro.client.download;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.peldetro.client.util.AppConfig;

/**
 * 下载服务的封装类
 * 用于绑定和解绑下载服务
 * 
 */

public final class DownloadServiceConnector {
	private static ServiceConnection connection = new DownloadServiceConnection();
    /**
     * Null until onServiceConnected runs, which happens asynchronously after bind returns.
     */
    static IDownloadService service;

    /**
     * 启动DownloadService服务
     * 
     * @param context
     */
    public static void bind(Context context) {
        context.bindService(new Intent(context, AppDownloadService.class), connection, Context.BIND_AUTO_CREATE);
        // Starting as well as binding keeps the service running after unbind.
        context.startService(new Intent(context, AppDownloadService.class));
        
        if(AppConfig.shouldUpdate(context)){
        	AppConfig.update(context);
        }
    }

    public static IDownloadService getService() {
        return service;
    }
    
    /**
     * 解绑DownloadService服务
     * 
     * @param context
     */
    public static void unbind(Context context) {
    	context.unbindService(connection);
    }
}
