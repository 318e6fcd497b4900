/* Stand-in for Google Maps v1 (com.google.android.maps), which is not served: the activity a
 * MapView lives in. As in Maps v1, it holds at most one MapView. */
package com.google.android.maps;

import android.app.Activity;

/**
 * Unlike the real MapActivity, this one does nothing in onResume, onPause or onDestroy for the
 * map; those calls go straight to Activity.
 */
public abstract class MapActivity extends Activity {
	private MapView mapView = null;

	protected abstract boolean isRouteDisplayed();

	/** Called by each new MapView. */
	void setupMapView(MapView view) {
		if (mapView != null) {
			throw new IllegalStateException("A MapActivity holds only one MapView");
		}
		mapView = view;
	}
}
