/* Stand-in for Google Maps v1 (com.google.android.maps), which is not served: an overlay of items,
 * each drawn as its marker (or the default one) at its point; a touch-up on a marker calls
 * onTap(index). */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the drawable's bounds centred on 0,0 and returns it. */
	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	/** Sets the drawable's bounds so its bottom centre lies on 0,0 and returns it. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items anew through size() and createItem(i). */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	/** The marker drawn for item: its own, else the default one. */
	protected Drawable markerOf(Item item) {
		Drawable marker = item.getMarker();
		return marker != null ? marker : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// No shadow is drawn in the shadow pass, whereas the real overlay draws a shadow of each
		// marker there.
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point p = new Point();
		// Items are drawn in list order, whereas the real overlay by default draws them from north
		// to south, so southern markers end up on top.
		for (Item item : items) {
			Drawable marker = markerOf(item);
			projection.toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		if (e.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		int index = hitIndex((int) e.getX(), (int) e.getY(), mapView);
		return index >= 0 && onTap(index);
	}

	/** The index of the topmost (last drawn) item whose marker holds x,y; -1 if none. */
	private int hitIndex(int x, int y, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point p = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			projection.toPixels(item.getPoint(), p);
			Rect bounds = markerOf(item).getBounds();
			if (bounds.contains(x - p.x, y - p.y)) {
				return i;
			}
		}
		return -1;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
