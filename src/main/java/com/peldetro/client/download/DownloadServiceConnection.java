/*
 * Receives the binder when AppDownloadService connects and stores it, through
 * DownloadServiceStub.asInterface, in DownloadServiceConnector's static field: the local
 * DownloadServiceImpl within one process, a DownloadServiceProxy across processes.
 */
package com.peldetro.client.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class DownloadServiceConnection implements ServiceConnection {
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		Log.i("LMGC", "ServiceConnection -> onServiceConnected");
		DownloadServiceConnector.service = DownloadServiceStub.asInterface(service);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
	}
}
