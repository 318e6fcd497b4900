/* Stand-in for Google Maps v1 (com.google.android.maps), which is not served: one item of an
 * ItemizedOverlay, with its own marker or none (then the overlay's default marker is drawn). */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** The marker set with setMarker, or null. */
	public Drawable getMarker() {
		// Unlike the real getMarker(int), this takes no state bitset, so the same drawable is
		// returned whatever state the item is in.
		return marker;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
