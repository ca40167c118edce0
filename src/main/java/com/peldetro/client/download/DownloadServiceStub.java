/*
 * Base binder for the download service. The constructor attaches the object under the interface
 * descriptor, and asInterface turns a received IBinder into the local object or a
 * DownloadServiceProxy. onTransact unpacks parcels by transaction code and calls the abstract
 * methods that DownloadServiceImpl implements, reading values in the order DownloadServiceProxy
 * writes them.
 */
package com.peldetro.client.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DownloadServiceStub extends Binder implements IDownloadService {
	public DownloadServiceStub(){
		// Makes queryLocalInterface on this binder return this object, which asInterface relies on
		// to skip the proxy inside one process.
		this.attachInterface(this, "com.peldetro.client.download.IServiceDownload");  
	}
	  
	/**
	 * A null binder gives null. A binder in this process gives the local object and direct method
	 * calls; any other binder goes through parcels.
	 */
	public static IDownloadService asInterface(IBinder obj){  
	    if(obj == null){  
	        return null;  
	    }  
	      
	    IInterface iin = obj.queryLocalInterface("com.peldetro.client.download.IServiceDownload");  
	    if(iin != null && iin instanceof IDownloadService){  
	        return (IDownloadService)iin;  
	    }  
	      
	    return new DownloadServiceProxy(obj);  
	}
	
	@Override
	public IBinder asBinder() {  
	    return this;  
	}
	  
	@Override  
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)  
	        throws RemoteException {  
	    switch (code){  
	    // Answers the framework's descriptor query with the same descriptor string.
	    case INTERFACE_TRANSACTION:{  
	        reply.writeString("com.peldetro.client.download.IServiceDownload");  
	        return true;  
	    }  
	    case 1:{  
	        // Throws SecurityException if the caller's token differs, before any argument is read.
	        data.enforceInterface("com.peldetro.client.download.IServiceDownload");  
	        String _apkUrl = data.readString();
	        String _appName = data.readString();
	        String _saveName = data.readString();
	        long downloadId = this.enqueue(_apkUrl, _appName, _saveName);  
	        // The exception header is written before the result because the proxy's readException
	        // reads it first.
	        reply.writeNoException();  
	        reply.writeLong(downloadId);  
	        return true;  
	    }  
	    case 2:{  
	        data.enforceInterface("com.peldetro.client.download.IServiceDownload");  
	        this.pause(data.readString());  
	        reply.writeNoException();  
	        return true;  
	    }  
	    case 3:{  
	        data.enforceInterface("com.peldetro.client.download.IServiceDownload");  
	        this.resume(data.readString());  
	        reply.writeNoException();  
	        return true;  
	    }  
	    case 4:{  
	        data.enforceInterface("com.peldetro.client.download.IServiceDownload");  
	        long status = this.queryStatus(data.readString());  
	        reply.writeNoException();  
	        reply.writeLong(status);  
	        return true;  
	    }  
	    case 5:{  
	        data.enforceInterface("com.peldetro.client.download.IServiceDownload");  
	        long progress = this.queryProgress(data.readString());  
	        reply.writeNoException();  
	        reply.writeLong(progress);  
	        return true;  
	    }  
	    }
	    // Codes outside 1 to 5 go to Binder's default handling.
	    return super.onTransact(code, data, reply, flags);   
	}
}
