/*
 * Declares the single method the receiver calls when its broadcast arrives with the flag set.
 */
package com.pelnelix.itour.broadcastreceivers;

public interface DataReadyCallback {

	public void DataReady();
}
