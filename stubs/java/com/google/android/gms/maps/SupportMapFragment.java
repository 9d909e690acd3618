/* Stand-in for the Google Maps Android API (a map renderer on Play services, not served here): only the members this app calls. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Shows its GoogleMap plainly: a flat background (dark for hybrid), lines and marker icons placed
 * by latitude and longitude in the camera's view, the title of a marker whose info window is
 * shown, and the location fix as a dot. A tap on a marker shows its info window; a tap on that
 * window goes to the info-window listener.
 */
public class SupportMapFragment extends Fragment {
	GoogleMap map;

	/**
	 * Makes the map on the first call, unlike the real fragment's getMap, which gives null until
	 * the fragment's view is ready.
	 */
	public GoogleMap getMap() {
		if (map == null)
			map = new GoogleMap();
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getMap().view = new MapView(getActivity(), getMap());
		return getMap().view;
	}

	static class MapView extends View {
		final GoogleMap map;
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		double north, west, latSpan, lngSpan;

		MapView(Context context, GoogleMap map) {
			super(context);
			this.map = map;
			paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
		}

		/**
		 * Maps latitude linearly onto the view, whereas the real map uses a Mercator projection,
		 * so placement away from the equator differs.
		 */
		void placeCamera() {
			if (map.cameraBounds != null) {
				latSpan = Math.max(map.cameraBounds.northeast.latitude - map.cameraBounds.southwest.latitude, 0.002) * 1.3;
				lngSpan = Math.max(map.cameraBounds.northeast.longitude - map.cameraBounds.southwest.longitude, 0.002) * 1.3;
				north = (map.cameraBounds.northeast.latitude + map.cameraBounds.southwest.latitude + latSpan) / 2;
				west = (map.cameraBounds.northeast.longitude + map.cameraBounds.southwest.longitude - lngSpan) / 2;
			} else {
				lngSpan = 360 / Math.pow(2, map.cameraZoom);
				latSpan = lngSpan * getHeight() / Math.max(1, getWidth());
				north = map.cameraTarget.latitude + latSpan / 2;
				west = map.cameraTarget.longitude - lngSpan / 2;
			}
		}

		float x(LatLng point) {
			return (float) ((point.longitude - west) / lngSpan * getWidth());
		}

		float y(LatLng point) {
			return (float) ((north - point.latitude) / latSpan * getHeight());
		}

		RectF iconRect(Marker marker) {
			Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
			float w = icon == null ? 30 : icon.getWidth(), h = icon == null ? 30 : icon.getHeight();
			float x = x(marker.getPosition()), y = y(marker.getPosition());
			return new RectF(x - w / 2, y - h, x + w / 2, y);
		}

		RectF infoRect(Marker marker) {
			RectF icon = iconRect(marker);
			float w = paint.measureText(String.valueOf(marker.getTitle())) + 24;
			return new RectF(icon.centerX() - w / 2, icon.top - paint.getTextSize() * 2, icon.centerX() + w / 2, icon.top);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			placeCamera();
			canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_HYBRID ? Color.rgb(62, 91, 58) : Color.rgb(232, 228, 216));
			paint.setStrokeWidth(6);
			for (Polyline line : map.polylines) {
				paint.setColor(line.getColor());
				LatLng last = null;
				for (LatLng point : line.getPoints()) {
					if (last != null)
						canvas.drawLine(x(last), y(last), x(point), y(point), paint);
					last = point;
				}
			}
			for (Marker marker : map.markers) {
				if (marker.isRemoved())
					continue;
				RectF rect = iconRect(marker);
				if (marker.getIcon() != null) {
					canvas.drawBitmap(marker.getIcon().getBitmap(), rect.left, rect.top, null);
				} else {
					paint.setColor(Color.RED);
					canvas.drawOval(rect, paint);
				}
				if (marker.isInfoWindowShown()) {
					RectF info = infoRect(marker);
					paint.setColor(Color.WHITE);
					canvas.drawRect(info, paint);
					paint.setColor(Color.BLACK);
					canvas.drawText(String.valueOf(marker.getTitle()), info.left + 12, info.bottom - paint.getTextSize() * 0.6f, paint);
				}
			}
			if (map.getMyLocation() != null) {
				LatLng here = new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude());
				paint.setColor(Color.BLUE);
				canvas.drawCircle(x(here), y(here), 12, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_UP)
				return true;
			placeCamera();
			for (Marker marker : map.markers) {
				if (!marker.isRemoved() && marker.isInfoWindowShown() && infoRect(marker).contains(event.getX(), event.getY())) {
					if (map.infoWindowClickListener != null)
						map.infoWindowClickListener.onInfoWindowClick(marker);
					return true;
				}
			}
			for (Marker marker : map.markers)
				marker.hideInfoWindow();
			// A tap only opens the info window; by default the real map also moves the camera to
			// the tapped marker.
			for (Marker marker : map.markers) {
				if (!marker.isRemoved() && iconRect(marker).contains(event.getX(), event.getY())) {
					marker.showInfoWindow();
					break;
				}
			}
			return true;
		}
	}
}
