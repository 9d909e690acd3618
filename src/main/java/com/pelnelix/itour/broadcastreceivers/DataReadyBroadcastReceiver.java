/*
 * Turns a broadcast whose action is the package name followed by "DataReady" into one call on the
 * callback given at construction. The call happens only when the intent's boolean extra of that
 * same name is true; any other action, or a false or missing extra, does nothing.
 */
package com.pelnelix.itour.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DataReadyBroadcastReceiver extends BroadcastReceiver {

	DataReadyCallback callback;

	public DataReadyBroadcastReceiver(DataReadyCallback cb) {
		callback = cb;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The same package-based string is both the action and the extra key, so it must match the
		// IntentFilter used at registration, for example in ITListFragment.setup.
		if (intent.getAction().compareTo(context.getPackageName()
				+ "DataReady") == 0) {
			boolean dataReady = intent.getBooleanExtra(
					context.getPackageName() + "DataReady", false);
			if (dataReady) {
				callback.DataReady();
			}
		}
	}
}
