/*
 * Broadcast receiver that asks the expansion downloader library to start the GoogleDownloader
 * service when a download is still required.
 */
package com.pelnelix.itdaltoncivilwar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class GoogleDownloadReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, GoogleDownloader.class);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is only logged, so the broadcast is dropped with no retry.
			e.printStackTrace();
		}
	}
	
}
