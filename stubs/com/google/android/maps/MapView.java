/* Stand-in for Google Maps v1 (com.google.android.maps), which is not served: no tiles, only a
 * plain background (one colour for map mode, another for satellite) with the overlays drawn over
 * it through a simple projection around the centre. Touches go to the overlays, last added first.
 * Views the overlays add (e.g. balloons) are its children, as are the built-in zoom buttons. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private static final int MAP_COLOR = 0xFFEAE6DC;
	private static final int SATELLITE_COLOR = 0xFF2F4F3A;
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Projection projection = new SimpleProjection();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private boolean satellite;
	private LinearLayout zoomControls = null;

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
		// Any Context is accepted and the API key is ignored, whereas the real MapView throws an
		// IllegalArgumentException when it is not created inside a MapActivity.
		if (context instanceof MapActivity) {
			((MapActivity) context).setupMapView(this);
		}
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/** Called by MapController. */
	void moveTo(GeoPoint newCenter, int newZoom) {
		if (newCenter != null) {
			center = newCenter;
		}
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		invalidate();
	}

	/** Shows or hides two plain buttons, "+" and "\u2212", that zoom in and out by one level. */
	public void setBuiltInZoomControls(boolean on) {
		if (zoomControls == null) {
			zoomControls = new LinearLayout(getContext());
			zoomControls.addView(zoomButton("+", 1));
			zoomControls.addView(zoomButton("\u2212", -1));
			addView(zoomControls, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		}
		zoomControls.setVisibility(on ? VISIBLE : GONE);
	}

	private Button zoomButton(String text, final int step) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				controller.setZoom(zoom + step);
			}
		});
		return button;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_COLOR : MAP_COLOR);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Drags do not pan the map and pinches do not zoom, unlike the real MapView; only the
		// overlays and the zoom buttons react to touch.
		List<Overlay> copy = new ArrayList<Overlay>(overlays);
		for (int i = copy.size() - 1; i >= 0; i--) {
			if (copy.get(i).onTouchEvent(e, this)) {
				return true;
			}
		}
		// A clickable map takes the touch so that the rest of the gesture (the touch-up) comes here.
		return super.onTouchEvent(e);
	}

	/** Pixels per microdegree: 256 pixels span the whole world at zoom 0, doubling with each level. */
	private double scale() {
		return 256.0 * Math.pow(2, zoom) / 360e6;
	}

	private final class SimpleProjection implements Projection {

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double s = scale();
			out.x = (int) Math.round(getWidth() / 2.0 + ((double) in.getLongitudeE6() - center.getLongitudeE6()) * s);
			// Latitude is scaled linearly, the same as longitude, with no Mercator stretch, so far
			// from the centre points land at other pixels than on the real map.
			out.y = (int) Math.round(getHeight() / 2.0 - ((double) in.getLatitudeE6() - center.getLatitudeE6()) * s);
			return out;
		}
	}
}
