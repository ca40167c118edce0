/*
 * Detects that the app's version code has changed since the last recorded run. shouldUpdate
 * compares the stored code with the installed one, and update stores the current code and raises
 * migrationPending.
 */
package com.peldetro.client.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * 应用配置：记录上次运行的版本号，版本变化时标记任务迁移
 * 
 */
public final class AppConfig {
	private static final String PREFS = "app_config";
	private static final String KEY_VERSION_CODE = "version_code";
	/**
	 * Static and kept only in memory: the stored version code survives a restart, but this flag
	 * does not.
	 */
	public static boolean migrationPending = false;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static int versionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 当前版本号与记录的不同时需要更新
	 */
	public static boolean shouldUpdate(Context context) {
		// A missing key reads as 0, so a first run with any nonzero version code counts as an
		// update.
		return prefs(context).getInt(KEY_VERSION_CODE, 0) != versionCode(context);
	}

	/**
	 * 记录当前版本号，并标记为待迁移
	 */
	public static void update(Context context) {
		// commit writes synchronously before the flag is raised.
		prefs(context).edit().putInt(KEY_VERSION_CODE, versionCode(context)).commit();
		migrationPending = true;
	}
}
