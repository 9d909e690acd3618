/* Stand-in for the Google Maps Android API (a map renderer on Play services, not served here): only the members this app calls. */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
