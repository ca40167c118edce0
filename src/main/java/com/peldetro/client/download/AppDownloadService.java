/*
 * Hosts the download binder. The constructor creates the DownloadServiceImpl that onBind hands to
 * clients, and onCreate fills the static downloader that every binder call goes through.
 */
package com.peldetro.client.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 下载Service
 * 
 * 
 */
public class AppDownloadService extends Service {
    private String tag;
    private DownloadServiceStub binder;
    /**
     * Static so that DownloadServiceImpl can reach the downloader without holding a reference to
     * this service. It is null until onCreate has run.
     */
    public static AppDownloader downloader;
    
    public AppDownloadService(){
        tag = "lmgc";
        binder = new DownloadServiceImpl(this);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
    public void onCreate() {
        Log.i(tag, "AppDownloadService onCreate()");
        downloader = AppDownloader.getInstance(getApplicationContext());
    }
}
