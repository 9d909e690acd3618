/*
 * Keeps track of the markers and polylines it places on a GoogleMap, so they can be found, removed
 * and fitted into the camera view. Ordinary markers and fixed markers are held in separate lists,
 * and path end flags are placed on the map without being tracked. When user location is shown, the
 * map's location source is CurrentLocationProvider. That provider registers GPS and network
 * updates with the LocationManager and forwards each fix to the map. It also offers, once per
 * manager, to open the location settings when GPS is turned off. toggleFocus alternates between
 * zooming to the user and fitting everything tracked.
 */
package com.pelnelix.itour.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.view.GestureDetector;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pelnelix.common.PIResourceUtils;
import com.pelnelix.itour.R;

import java.util.ArrayList;

public class ITMarkersManager {
    double minLatitude;
    double maxLatitude;
    double minLongitude = Double.MIN_VALUE;
    double maxLongitude = Double.MAX_VALUE;
    /**
     * True after toggleFocus has targeted the user, so the next call fits all tracked items
     * instead.
     */
    boolean showingUserLocation = false;
    Context context;
    Marker selectedmarker;
    LatLng currentFocusPoint = null;
    LatLng previousFocusPoint;
    GoogleMap mapView;
    /**
     * Markers added through addMarker, newest first at index 0.
     */
    public ArrayList<Marker> markers;
    public ArrayList<Marker> fixedmarkers;
    GestureDetector gestureDetector;
    /**
     * Outer-class flag shared by every CurrentLocationProvider of this manager, so the GPS prompt
     * is shown at most once per manager instance.
     */
    boolean dialogShown = false;

    public ArrayList<Polyline> polylines;
    Boolean showsUserLocation;

    /**
     * The map must be ready before construction, because setShowsUserLocation configures its
     * location layer right away.
     */
    public ITMarkersManager(Context ctx, GoogleMap mapview, boolean showUserLocation) {
        mapView = mapview;
        context = ctx;
        polylines = new ArrayList<Polyline>();
        markers = new ArrayList<Marker>();
        fixedmarkers = new ArrayList<Marker>();
        showsUserLocation = showUserLocation;
        this.setShowsUserLocation(showsUserLocation);
    }

    /**
     * Zooms to level 10 on the map's last known location, or fits all tracked items when already
     * focused on the user.
     */
    public void toggleFocus()
    {
            if (!showingUserLocation)
            {
                Location currentLocation = mapView.getMyLocation();

                if (currentLocation != null)
                {

                    LatLng currentCoordinates = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

                    CameraUpdate cz = CameraUpdateFactory.newLatLngZoom(currentCoordinates, 10);
                    mapView.animateCamera(cz);
                }
            }
            else
            {
                this.focusAllMarkers();
            }

            // The flag flips even when no location was available, so the next call fits the
            // markers.
            showingUserLocation = !showingUserLocation;
    }
    
    /**
     * Feeds fixes from the system LocationManager into the map's my-location layer through the
     * listener the map passes to activate.
     */
    public class CurrentLocationProvider implements LocationSource, LocationListener {

        private OnLocationChangedListener listener;
        private LocationManager locationManager;

        public CurrentLocationProvider(Context context) {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
         
        }

        /**
         * Registers this object for updates from whichever of the GPS and network providers exist.
         */
        public void activate(OnLocationChangedListener listener) {
            // keep a handle to the listener
            this.listener = listener;

  
            LocationProvider gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
        
            // GPS updates have no minimum interval but need at least 10 m of movement between
            // fixes.
            if (gpsProvider != null)
                locationManager.requestLocationUpdates(gpsProvider.getName(), 0, 10, this);
           
            LocationProvider networkProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
                
            // Network updates come at most once per 300000 ms (5 minutes), with no distance
            // threshold.
            if (networkProvider != null)           
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000, 0, this);
        }

        public void deactivate() {
             // One call removes both registrations, since both used this same listener.
             this.locationManager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            // Fixes arriving before activate or after the map drops the listener are ignored.
            if (listener != null) {
                listener.onLocationChanged(location);
            }

        }

        @Override
        public void onProviderDisabled(String provider) {


            // Preferences file named after the package; "AskLocation" defaults to true and is set
            // to false only by the "Don't ask again" button.
            final SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            boolean askGPS = settings.getBoolean("AskLocation",true);

            if (askGPS && !dialogShown && provider.compareToIgnoreCase(LocationManager.GPS_PROVIDER) == 0) {
                // context must be an Activity, because the builder and the Yes handler both cast
                // it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(((Activity) context));
                builder.setMessage("Your GPS module is disabled. Would you like to enable it ?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // Opens the system location settings screen so the user
                                        // can switch GPS on.
                                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                                        ((Activity) context).startActivity(intent);
                                          dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("Don't ask again",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putBoolean("AskLocation", false);
                                        // commit writes the preference synchronously before the
                                        // handler returns.
                                        editor.commit();

                                    }
                                });
                final AlertDialog alert = builder.create();
                alert.show();
                // Set once the dialog appears, whatever the user answers.
                dialogShown = true;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }
    
    /**
     * Each true call installs a new provider; false only turns off the my-location layer.
     */
    public void setShowsUserLocation(boolean show) {
        if (show)
        {
            mapView.setLocationSource(new CurrentLocationProvider(context)); 
        }

        mapView.setMyLocationEnabled(show);
    }

    public Marker addFixedMarker(MarkerOptions marker) {
        // A position of exactly (0, 0) is treated as missing, so nothing is added and null is
        // returned.
        if ((marker.getPosition().latitude == 0) && (marker.getPosition().longitude == 0)) {
            return null;
        }
        
        Marker _marker = mapView.addMarker(marker);
        // Inserted at index 0, so the list stays newest-first.
        this.fixedmarkers.add(0, _marker);

        return _marker;
    }
    
    /**
     * A null title or snippet matches anything, and comparisons ignore case. Only ordinary markers
     * are searched, newest first, so findMarker(null, null) returns the last one added.
     */
    public Marker findMarker(String title, String snippet)
    {
        for (Marker marker : markers)
        {
            if ((title == null || title.equalsIgnoreCase(marker.getTitle())) &&
                (snippet == null || snippet.equalsIgnoreCase(marker.getSnippet())))
            {
                return marker;
            }
        }
        
        return null;
    }

    /**
     * Same (0, 0) rule and newest-first insertion as addFixedMarker, but into markers.
     */
    public Marker addMarker(MarkerOptions marker) {
        if ((marker.getPosition().latitude == 0) && (marker.getPosition().longitude == 0)) {
            return null;
        }
        
        Marker _marker = mapView.addMarker(marker);
        this.markers.add(0, _marker);

        return _marker;
    }

    /**
     * Draws the path in the theme colour and tracks it in polylines. With two or more points it
     * also places flag markers at both ends, which are not added to markers, so removePath and
     * removeAllMarkers leave them on the map.
     */
    public Polyline addPath(ArrayList<LatLng> latLngs, String title, String snippet) {

        PolylineOptions rectOptions = new PolylineOptions().addAll(latLngs).color(context.getResources().getColor(R.color.theme_color));
        Polyline polyline = mapView.addPolyline(rectOptions);

        polylines.add(polyline);

        if (latLngs.size() > 1) {
            int resId = PIResourceUtils.getDrawableResId("flag", context);
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
           // A mutable ARGB_8888 copy of the decoded flag drawable, used as the icon of both end
           // markers.
           Bitmap mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
            mapView.addMarker(new MarkerOptions().position(latLngs.get(0)).title(title).snippet(
                    snippet).icon(BitmapDescriptorFactory.fromBitmap(mutableBitmap)));
            mapView.addMarker(new MarkerOptions().position(latLngs.get(latLngs.size() - 1)).title(
                    title).snippet(snippet).icon(BitmapDescriptorFactory.fromBitmap(mutableBitmap)));
        }

        return polyline;
    }

    public void removePath(final Polyline polyline) {
        polyline.remove();
        polylines.remove(polyline);
    }

    public void removeAllPaths() {
        // Removes from the end of the list, and each pass shrinks the list by one through
        // removePath.
        while (polylines.size() > 0) {
            this.removePath(polylines.get(polylines.size() - 1));
        }
    }

    public void addMarkers(final ArrayList<MarkerOptions> _markers) {

        for (MarkerOptions marker : _markers) {
            this.addMarker(marker);
        }
    }

    /**
     * The marker is dropped from the list and from the map.
     */
    public void removeMarker(final Marker marker) {
        markers.remove(marker);
        marker.remove();
    }

    public void removeAllMarkers() {
        // Only ordinary markers are cleared; fixedmarkers stay on the map and in their list.
        while (markers.size() > 0) {
            this.removeMarker(markers.get(markers.size() - 1));
        }
    }

    /**
     * Does nothing for null. Otherwise it animates to the marker's one-point bounds, then starts a
     * level-16 zoom animation centred on it and opens its info window.
     */
    public void focusMarker(final Marker marker) {
        if (marker != null) {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();

            builder.include(marker.getPosition());

            final LatLngBounds bounds = builder.build();
            previousFocusPoint = currentFocusPoint;

            final int padding = 50;
            // Uses a fixed 680 by 900 pixel viewport with 50 px padding rather than the map view's
            // actual size.
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 680, 900, padding);
            final CameraUpdate cz = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16);

            mapView.animateCamera(cu);
            mapView.animateCamera(cz);
            marker.showInfoWindow();
          }
    }

    /**
     * Fits the camera around every marker, fixed marker and polyline vertex it tracks. Path flag
     * markers count only through their polyline points.
     */
    public void focusAllMarkers() {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean added = false;

        for (Marker m : markers) {
            builder.include(m.getPosition());
            added = true;
        }

        for (Marker m : fixedmarkers) {
            builder.include(m.getPosition());
            added = true;
        }

        for (Polyline polyline : polylines) {

            for (LatLng latlng : polyline.getPoints()) {
                builder.include(latlng);
                added = true;
            }
        }

        // LatLngBounds.Builder.build throws when nothing was included, so the camera is left alone
        // when nothing is tracked.
        if (added) {
            final LatLngBounds bounds = builder.build();
            previousFocusPoint = currentFocusPoint;

            final int padding = 0;
            // Assumes a fixed 480 by 700 pixel viewport with no padding.
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 480, 700, padding);
            mapView.animateCamera(cu);
        }
    }

    /**
     * Height comes before width in the parameters. For a 200 by 100 bitmap with newHeight 50 and
     * newWidth 100, both scales are 0.5 and the result is 100 by 50, scaled without filtering.
     */
    public Bitmap getResizedBitmap(final Bitmap bm, final int newHeight, final int newWidth) {
        final int width = bm.getWidth();
        final int height = bm.getHeight();
        final float scaleWidth = ((float) newWidth) / width;
        final float scaleHeight = ((float) newHeight) / height;
        // create a matrix for the manipulation
        final Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        final Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }
}
