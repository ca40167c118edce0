/*
 * Exercises the download service end to end under Robolectric. Each test binds through AndroidHost
 * and calls IDownloadService, plays the system's side with shadow DownloadManager requests and
 * broadcasts, then checks the tasks in TaskDatabase and what the shadows recorded. Together the
 * tests pin down enqueue, completion, install, migration after an app update, pause and resume,
 * status and progress queries, and that calls through a binder proxy give the same results as
 * direct calls.
 */
package com.peldetro.client.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.peldetro.client.db.TaskDatabase;
import com.peldetro.client.status.TaskStatus;
import com.peldetro.client.task.DownloadTask;
import com.peldetro.client.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private static final String URL1 = "http://127.0.0.1:8080/apps/Some App.apk";
	private static final String URL2 = "http://127.0.0.1:8080/apps/other.apk";
	private Application app;
	/**
	 * Shadow of the application's DownloadManager, used to count and inspect queued requests.
	 */
	private ShadowDownloadManager downloads;
	private TaskDatabase db;

	@Before
	public void setUp() throws Exception {
		// AppDownloader's static instance is cleared by reflection and the migration flag is
		// reset, so state left by an earlier test in the same process does not leak into this one.
		Field instance = AppDownloader.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AppConfig.migrationPending = false;
		app = RuntimeEnvironment.getApplication();
		downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// Opens the same tasks.db the service writes to, so assertions read the service's rows.
		db = new TaskDatabase(app);
	}

	private String status(String url) {
		// Throws NullPointerException if no task exists for url, which fails the test.
		return db.findByUrl(url).getStatus();
	}

	private ShadowDownloadManager.ShadowRequest request(long id) {
		// Shadow of the request with that id, exposing its URI, title, destination, status and
		// sizes.
		return shadowOf(downloads.getRequest(id));
	}

	@Test
	public void bindGivesServiceAndUnbindReleasesIt() {
		assertTrue(AndroidHost.bind(app) instanceof DownloadServiceImpl);
		DownloadServiceConnector.unbind(app);
		// The shadow application records each connection passed to unbindService.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void enqueueQueuesEncodedRequestsAndRecordsTasks() throws Exception {
		IDownloadService service = AndroidHost.bind(app);
		long id1 = service.enqueue(URL1, "some", "some.apk");
		long id2 = service.enqueue(URL2, "other", "other.apk");

		assertEquals(2, downloads.getRequestCount());
		// The space in the link is expected to be percent-encoded in the request, while the task
		// stays keyed by the original url.
		assertEquals("http://127.0.0.1:8080/apps/Some%20App.apk", request(id1).getUri().toString());
		assertEquals("some", request(id1).getTitle());
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "some.apk");
		// The file goes to the public Downloads directory under the given name, and the task
		// records the same path.
		assertEquals(saved.getPath(), request(id1).getDestination().getPath());
		DownloadTask task = db.findByUrl(URL1);
		assertEquals(saved.getPath(), task.getSavePath());
		assertEquals(Long.toString(id1), task.getDownloadId());
		assertEquals(Long.toString(id2), db.findByUrl(URL2).getDownloadId());
		// Both new tasks start as DOWNLOADING.
		assertEquals(2, db.findByStatus(TaskStatus.DOWNLOADING).size());
	}

	@Test
	public void completionMarksSuccessAndStartsInstallerOnlyForAFile() throws Exception {
		IDownloadService service = AndroidHost.bind(app);
		long id1 = service.enqueue(URL1, "some", "some.apk");
		long id2 = service.enqueue(URL2, "other", "other.apk");

		File apk = AndroidHost.finishDownload(app, id1, true);
		// Completing the first download marks it SUCCESS and replaces the app name given at
		// enqueue with the label read from the written APK, while the second task stays
		// DOWNLOADING.
		assertEquals("SUCCESS", status(URL1));
		assertEquals("Some App", db.findByUrl(URL1).getAppName());
		assertEquals("DOWNLOADING", status(URL2));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// Exactly one activity, the installer, was started.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Queuing the same link again is expected to give the existing task a new id, so the old
		// id no longer belongs to any task.
		long again = service.enqueue(URL2, "other", "other.apk");
		AndroidHost.finishDownload(app, id2, false);
		// Completing the superseded id changes nothing, because no task holds it.
		assertEquals("DOWNLOADING", status(URL2));
		AndroidHost.finishDownload(app, again, false);
		// Completing the current id marks the task SUCCESS even though no file was written, but
		// without an APK no installer is started.
		assertEquals("SUCCESS", status(URL2));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void packageAddedMarksOnlyInstalledAppsAndNotifies() throws Exception {
		IDownloadService service = AndroidHost.bind(app);
		File apk = AndroidHost.finishDownload(app, service.enqueue(URL1, "some", "some.apk"), true);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// A PACKAGE_ADDED for a package that no task matches leaves the task at SUCCESS.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		ShadowLooper.idleMainLooper();
		assertEquals("SUCCESS", status(URL1));

		AndroidHost.install(app, apk);
		// Installing the downloaded APK marks its task INSTALLED and posts a notice titled with
		// the app's label.
		assertEquals("INSTALLED", status(URL1));
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Some App", posted.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void appUpdateMigratesUnknownDownloadsOnce() {
		// Stores an old version code that the test expects to differ from the running app's, so
		// AppConfig.shouldUpdate is true when the service starts.
		app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putInt("version_code", 7).commit();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Two downloads queued straight through DownloadManager, with no tasks behind them, stand
		// for downloads left by an earlier version.
		long done = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/old.apk")).setTitle("Old")
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "old.apk"));
		long running = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/new.apk")).setTitle("New")
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "new.apk"));
		request(done).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		request(running).setStatus(DownloadManager.STATUS_RUNNING);

		// Binding creates the service, which is expected to run the migration because the version
		// changed.
		AndroidHost.bind(app);
		DownloadTask old = db.findByDownloadId(Long.toString(done));
		assertEquals("http://127.0.0.1/old.apk", old.getUrl());
		assertEquals("Old", old.getAppName());
		// The migrated save path is the file path of the request's destination.
		assertEquals(request(done).getDestination().getPath(), old.getSavePath());
		assertEquals("SUCCESS", old.getStatus());
		// A running download migrates as DOWNLOADING.
		assertEquals("DOWNLOADING", db.findByDownloadId(Long.toString(running)).getStatus());

		DownloadServiceConnector.bind(app);
		// The first migration has already cleared the flag before this second bind, so downloads
		// are migrated once per version change.
		assertFalse(AppConfig.migrationPending);
	}

	@Test
	public void proxyCallsGiveWhatDirectCallsGive() throws Exception {
		final IBinder stub = AndroidHost.bind(app).asBinder();
		// A plain Binder subclass has no attached local interface, so asInterface is expected to
		// return the proxy. Every call is then marshalled into a Parcel and forwarded to the real
		// stub through transact.
		IDownloadService proxy = DownloadServiceStub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		});
		assertTrue(proxy instanceof DownloadServiceProxy);
		IDownloadService local = DownloadServiceConnector.getService();

		long id = proxy.enqueue(URL1, "some", "some.apk");
		assertEquals(Long.toString(id), db.findByUrl(URL1).getDownloadId());
		// 40 of 200 bytes gives 20 percent.
		request(id).setTotalSize(200);
		request(id).setBytesSoFar(40);
		request(id).setStatus(DownloadManager.STATUS_RUNNING);
		assertEquals(local.queryStatus(URL1), proxy.queryStatus(URL1));
		assertEquals(20, proxy.queryProgress(URL1));
		proxy.pause(URL1);
		// After pause, queryStatus is expected to report DownloadManager's paused code for the
		// link.
		assertEquals(DownloadManager.STATUS_PAUSED, proxy.queryStatus(URL1));
		proxy.resume(URL1);
		// Resume through the proxy sets the task back to DOWNLOADING, as a direct call does.
		assertEquals("DOWNLOADING", status(URL1));
	}

	@Test
	public void pauseRemovesDownloadsAndResumeQueuesThemAgain() throws Exception {
		IDownloadService service = AndroidHost.bind(app);
		long id1 = service.enqueue(URL1, "some", "some.apk");
		long id2 = service.enqueue(URL2, "other", "other.apk");

		service.pause(URL1);
		// Pausing one link removes every queued download, not just that link's, and marks both
		// tasks PAUSED.
		assertEquals(0, downloads.getRequestCount());
		assertEquals(2, db.findByStatus(TaskStatus.PAUSED).size());

		service.resume(URL1);
		// Resuming one link queues all paused tasks again, under new ids higher than the old ones.
		assertEquals(2, downloads.getRequestCount());
		assertEquals(2, db.findByStatus(TaskStatus.DOWNLOADING).size());
		DownloadTask task = db.findByUrl(URL2);
		assertTrue(Long.parseLong(task.getDownloadId()) > id2);
		assertEquals("other", task.getAppName());
		// The re-queued request keeps the task's app name as its title and the original file name
		// as its destination.
		assertEquals("other", request(Long.parseLong(task.getDownloadId())).getTitle());
		assertTrue(request(Long.parseLong(db.findByUrl(URL1).getDownloadId())).getDestination().getPath().endsWith("/some.apk"));
	}

	@Test
	public void queriesGiveStatusAndProgressOfTheUrlsDownload() throws Exception {
		IDownloadService service = AndroidHost.bind(app);
		long running = service.enqueue(URL1, "some", "some.apk");
		long finished = service.enqueue(URL2, "other", "other.apk");
		request(running).setStatus(DownloadManager.STATUS_RUNNING);
		request(running).setTotalSize(200);
		request(running).setBytesSoFar(40);
		request(finished).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		request(finished).setTotalSize(200);
		request(finished).setBytesSoFar(200);

		assertEquals(DownloadManager.STATUS_RUNNING, service.queryStatus(URL1));
		// Progress is bytes so far as a percentage of total size: 40 of 200 gives 20, and 200 of
		// 200 gives 100.
		assertEquals(20, service.queryProgress(URL1));
		assertEquals(DownloadManager.STATUS_SUCCESSFUL, service.queryStatus(URL2));
		assertEquals(100, service.queryProgress(URL2));
		// A link with no task gives 0 for both status and progress.
		assertEquals(0, service.queryStatus("http://127.0.0.1:8080/none.apk"));
		assertEquals(0, service.queryProgress("http://127.0.0.1:8080/none.apk"));
		request(running).setTotalSize(-1);
		// An unknown total size of -1 gives 0 rather than a negative value.
		assertEquals(0, service.queryProgress(URL1));
	}
}
