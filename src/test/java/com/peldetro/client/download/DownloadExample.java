/*
 * Runs the README walkthrough as a Robolectric test. It binds the service through AndroidHost,
 * queues two APKs, then finishes and installs only the first, and after each step prints what
 * TaskDatabase holds for both links. The second link is never finished, so its task stays in the
 * downloading state throughout.
 */
package com.peldetro.client.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.peldetro.client.db.TaskDatabase;
import com.peldetro.client.task.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start (README): a client binds the download service and queues two APKs; AndroidHost does what
 * Android would (the service, the finished download, the install). Prints each task's status as it changes.
 * Run: mvn -q test -Dtest=DownloadExample [-Durl1=... -Durl2=...]
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {
	private TaskDatabase db;
	private String[] urls;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		db = new TaskDatabase(app);
		// The system properties url1 and url2 override the default links.
		urls = new String[] { System.getProperty("url1", "http://127.0.0.1:8080/apps/Some App.apk"),
				System.getProperty("url2", "http://127.0.0.1:8080/apps/other.apk") };

		IDownloadService service = AndroidHost.bind(app);
		// Only the first download's id is kept, since only that one is finished below.
		long id = service.enqueue(urls[0], "some", "some.apk");
		service.enqueue(urls[1], "other", "other.apk");
		print("queued");
		File apk = AndroidHost.finishDownload(app, id, true);
		// Whether the completion started an activity, which would be the installer intent.
		print("first download finished, installer started: " + (shadowOf(app).getNextStartedActivity() != null));
		AndroidHost.install(app, apk);
		print("app installed");
		// Unbinds last, so the service stays connected for every step.
		DownloadServiceConnector.unbind(app);
	}

	private void print(String step) {
		System.out.println("== " + step);
		for (String url : urls) {
			// This helper opens the same tasks.db as the service, so it sees the rows the service
			// wrote.
			DownloadTask task = db.findByUrl(url);
			System.out.println("   " + url + " -> " + task.getStatus() + " (" + task.getAppName() + ", download " + task.getDownloadId() + ")");
		}
	}
}
