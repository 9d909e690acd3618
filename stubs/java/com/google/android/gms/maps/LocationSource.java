/* Stand-in for the Google Maps Android API (a map renderer on Play services, not served here): only the members this app calls. */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
