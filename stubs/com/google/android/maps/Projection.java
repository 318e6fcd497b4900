/* Stand-in for Google Maps v1 (com.google.android.maps), which is not served: turns points into
 * the MapView's pixels. */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Only toPixels is declared; the real interface also has fromPixels and metersToEquatorPixels.
 */
public interface Projection {
	/** Fills out (or a new Point when out is null) with the pixel of in, and returns it. */
	Point toPixels(GeoPoint in, Point out);
}
