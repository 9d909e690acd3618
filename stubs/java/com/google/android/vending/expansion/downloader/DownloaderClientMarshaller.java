/* Stand-in for the Play Store's APK expansion downloader library (not served here): only the members this app calls. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;

import java.io.File;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	/**
	 * Starts the download service only when the main expansion file of the app's version code is
	 * missing from its obb folder.
	 */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		File main = APKExpansionSupport.expansionFile(context, "main", versionCode);
		if (main.isFile())
			return NO_DOWNLOAD_REQUIRED;
		Intent service = new Intent(context, serviceClass);
		service.putExtra("EPI", notificationClient);
		context.startService(service);
		return LVL_CHECK_REQUIRED;
	}
}
