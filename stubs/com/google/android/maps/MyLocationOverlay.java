/* Stand-in for Google Maps v1 (com.google.android.maps), which is not served: listens to GPS while
 * enabled, keeps the newest fix and draws it as a dot. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final Context context;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile GeoPoint myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
		paint.setColor(0xFF2A7BE4);
	}

	/** Asks for GPS updates. */
	public boolean enableMyLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is used, and true is returned even when it is off, whereas the
		// real overlay also uses network fixes and returns false when no provider is enabled.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this);
		return true;
	}

	public void disableMyLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(this);
	}

	/** The newest fix received since the overlay was made, or null. */
	public GeoPoint getMyLocation() {
		return myLocation;
	}

	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		mapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint here = myLocation;
		if (shadow || here == null) {
			return;
		}
		Point p = mapView.getProjection().toPixels(here, null);
		canvas.drawCircle(p.x, p.y, 8f, paint);
	}
}
