/*
 * Relays a broadcast to the stored callback when the action equals the package name plus
 * "DataReady" and the extra under that same key is true. A false or absent extra defaults to false
 * and is ignored.
 */
package com.pelnelix.itour.broadcastreceivers.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DataReadyBroadcastReceiver extends BroadcastReceiver {
	
	DataReadyCallback callback;
	
	public DataReadyBroadcastReceiver(DataReadyCallback cb){
		callback = cb;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().compareTo(context.getPackageName() + "DataReady") == 0){
			boolean dataReady = intent.getBooleanExtra(context.getPackageName() + "DataReady", false); 
			if(dataReady){
				callback.DataReady();
			}			
		}		
	}
}
