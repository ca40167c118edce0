/*
 * Client-side IDownloadService for a binder in another process. Each method writes the interface
 * token and its arguments into a Parcel, sends it with a numeric transaction code, rethrows any
 * exception the remote side reported and reads the result. The codes 1 to 5 and the order of
 * written values must match the switch in DownloadServiceStub.onTransact exactly, or calls reach
 * the wrong method or read the wrong values.
 */
package com.peldetro.client.download;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class DownloadServiceProxy implements IDownloadService {
    /**
     * Binder of the remote DownloadServiceStub, as delivered to onServiceConnected.
     */
    private IBinder remote;

    DownloadServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final long enqueue(String apkUrl, String appName, String saveName) throws RemoteException {
        // Both parcels are taken from the pool and recycled in finally, even if transact throws.
        Parcel data = Parcel.obtain();  
        Parcel reply = Parcel.obtain();  
          
        try{  
            // Must equal the descriptor the stub enforces; a different token makes
            // enforceInterface on the remote side throw SecurityException.
            data.writeInterfaceToken("com.peldetro.client.download.IServiceDownload");
            data.writeString(apkUrl);
            data.writeString(appName);
            data.writeString(saveName);
            // Flags 0 makes the call synchronous: it blocks until the stub has written the reply.
            remote.transact(1, data, reply, 0);  
            // The reply starts with the exception header, so this must come before readLong.
            reply.readException();  
            return reply.readLong();  
        }finally{  
            reply.recycle();  
            data.recycle();  
        }
    }

    @Override
    public final void pause(String apkUrl) throws RemoteException {
        Parcel data = Parcel.obtain();  
        Parcel reply = Parcel.obtain();  
          
        try{  
            data.writeInterfaceToken("com.peldetro.client.download.IServiceDownload");  
            data.writeString(apkUrl);  
            // Code 2 is pause; no result follows the exception header.
            remote.transact(2, data, reply, 0);  
            reply.readException();  
        }finally{  
            reply.recycle();  
            data.recycle();  
        }  
    }

    @Override  
    public IBinder asBinder() {  
        return remote;  
    }

    @Override
    public final void resume(String apkUrl) throws RemoteException {
        Parcel data = Parcel.obtain();  
        Parcel reply = Parcel.obtain();  
          
        try{  
            data.writeInterfaceToken("com.peldetro.client.download.IServiceDownload");  
            data.writeString(apkUrl);  
            // Code 3 is resume.
            remote.transact(3, data, reply, 0);  
            reply.readException();  
        }finally{  
            reply.recycle();  
            data.recycle();  
        }  
    }

    @Override
    public final long queryStatus(String apkUrl) throws RemoteException {
        Parcel data = Parcel.obtain();  
        Parcel reply = Parcel.obtain();  
          
        try{  
            data.writeInterfaceToken("com.peldetro.client.download.IServiceDownload");  
            data.writeString(apkUrl);  
            // Code 4; the reply holds the status the stub wrote.
            remote.transact(4, data, reply, 0);  
            reply.readException();  
            return reply.readLong();  
        }finally{  
            reply.recycle();  
            data.recycle();  
        }
    }

    @Override
    public final long queryProgress(String apkUrl) throws RemoteException {
        Parcel data = Parcel.obtain();  
        Parcel reply = Parcel.obtain();  
          
        try{  
            data.writeInterfaceToken("com.peldetro.client.download.IServiceDownload");  
            data.writeString(apkUrl);  
            // Code 5; the reply holds the progress percentage.
            remote.transact(5, data, reply, 0);  
            reply.readException();  
            return reply.readLong();  
        }finally{  
            reply.recycle();  
            data.recycle();  
        }
    }
}
