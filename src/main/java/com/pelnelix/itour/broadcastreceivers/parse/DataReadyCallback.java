/*
 * Declares the one method this package's receiver invokes once its broadcast passes both checks.
 */
package com.pelnelix.itour.broadcastreceivers.parse;

public interface DataReadyCallback {
	
	public void DataReady();

}
