package com.zalvitro.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionHelper {

	private VersionHelper() {}

	/**
	 * The app's versionCode from the package manager.
	 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always installed
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
