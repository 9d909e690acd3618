/* Stand-in for the Play Store's APK expansion download service (not served here). The store's
 * licence server cannot be reached from here, so its check always refuses and nothing is fetched. */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
	public static final int STATUS_LICENSE_REFUSED = 1;
	int status;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	/**
	 * Asks the licence check before any download; on a refusal the service stops.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!licenseAllows(getPublicKey(), getSALT()))
			status = STATUS_LICENSE_REFUSED;
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	boolean licenseAllows(String publicKey, byte[] salt) {
		return false;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
