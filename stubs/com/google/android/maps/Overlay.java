/* Stand-in for Google Maps v1 (com.google.android.maps), which is not served: something drawn on
 * a MapView that may take its touches. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Unlike the real Overlay, this one has no onTap(GeoPoint, MapView) and no key or trackball
 * callbacks, so taps reach overlays only through onTouchEvent.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the touch is used up; the MapView then hands it to no other overlay. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
