/*
 * Plays the system's part around the download service in Robolectric tests. bind wires the service
 * binder into the shadow application, calls the real connector and creates the service.
 * finishDownload acts as DownloadManager finishing one request, and install acts as the package
 * installer. Each step ends by idling the main looper, so queued connection callbacks and
 * broadcast receivers run before the caller asserts.
 */
package com.peldetro.client.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Does the part of Android that Robolectric leaves undone, for the tests and the example:
 * creates the service for a bind, finishes a download, installs an app.
 */
final class AndroidHost {
	/** An APK with the label "Some App", made by aapt from src/test/apk at build time. */
	static final String APK = "target/some-app.apk";

	/** The caller's bind, with the host handing the service's binder over and then creating the service. */
	static IDownloadService bind(Application app) {
		ServiceController<AppDownloadService> service = Robolectric.buildService(AppDownloadService.class);
		// Robolectric hands this binder to any bindService for the component instead of starting
		// the service itself.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppDownloadService.class),
				service.get().onBind(null));
		DownloadServiceConnector.bind(app);
		// onCreate runs here, before the idle below delivers the queued connection callback to the
		// connector.
		service.create();
		ShadowLooper.idleMainLooper();
		// Read after the idle, so the connection callback has already run.
		return DownloadServiceConnector.getService();
	}

	/** DownloadManager ends download id: writes the APK to its destination (unless not), then broadcasts. */
	static File finishDownload(Application app, long id, boolean writeApk) throws IOException {
		DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
		// The shadow request keeps the destination that enqueue set; Robolectric downloads
		// nothing, so the file exists only if it is written here.
		File file = new File(shadowOf(shadowOf(dm).getRequest(id)).getDestination().getPath());
		if (writeApk) {
			file.getParentFile().mkdirs();
			// REPLACE_EXISTING lets a test finish a second download to the same path.
			Files.copy(Paths.get(APK), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The id travels in the extra so receivers can map the completion back to a task.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
		return file;
	}

	/** The installer installs the app in apk, then the system broadcasts PACKAGE_ADDED. */
	static void install(Application app, File apk) {
		PackageManager pm = app.getPackageManager();
		// The package name and label come from the APK itself, the same file that getApkName
		// reads.
		PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
		// After this the shadow PackageManager lists the package, so lookups over installed
		// packages find it.
		shadowOf(pm).installPackage(info);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
		ShadowLooper.idleMainLooper();
	}
}
