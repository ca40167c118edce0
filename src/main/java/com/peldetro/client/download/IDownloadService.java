/*
 * Contract shared by DownloadServiceImpl, the local object, and DownloadServiceProxy, the remote
 * one; each method may throw RemoteException when the call crosses processes.
 */
package com.peldetro.client.download;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDownloadService extends IInterface {
    public long enqueue(String apkUrl, String appName, String saveName) throws RemoteException;
    public void pause(String apkUrl) throws RemoteException;
    public void resume(String apkUrl) throws RemoteException;
    /**
     * Status and progress are int values from AppDownloader carried as long.
     */
    public long queryStatus(String apkUrl) throws RemoteException;
    public long queryProgress(String apkUrl) throws RemoteException;
}
