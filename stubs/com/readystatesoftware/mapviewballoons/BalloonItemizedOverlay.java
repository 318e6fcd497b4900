/* Stand-in for android-mapviewballoons (com.readystatesoftware.mapviewballoons), which is not
 * served: tapping an item shows a balloon (title and snippet) on the map next to it, as a child of
 * the MapView; tapping the balloon calls onBalloonTap. */
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private final MapView mapView;
	private LinearLayout balloon;
	private TextView titleView;
	private TextView snippetView;
	private int balloonIndex = -1;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	/** Shows the item's balloon. */
	@Override
	protected boolean onTap(int index) {
		// Unlike the library, the map is not moved to the item, the balloon has no close button,
		// and nothing here hides it again; it stays up until another tap moves it.
		Item item = getItem(index);
		balloonIndex = index;
		if (balloon == null) {
			createBalloon();
		}
		setText(titleView, item.getTitle());
		setText(snippetView, item.getSnippet());

		// Above the marker, centred on the item's point.
		balloon.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		int markerTop = markerOf(item).getBounds().top;
		// The balloon's position is fixed in pixels at tap time, so after a zoom it stays where it
		// was, whereas the library pins it to the item's GeoPoint with MapView.LayoutParams.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		lp.leftMargin = Math.max(0, p.x - balloon.getMeasuredWidth() / 2);
		lp.topMargin = Math.max(0, p.y + markerTop - balloon.getMeasuredHeight());

		if (balloon.getParent() == null) {
			mapView.addView(balloon, lp);
		} else {
			balloon.setLayoutParams(lp);
		}
		balloon.setVisibility(View.VISIBLE);
		return true;
	}

	/** Called when the balloon of the item at index is tapped. */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	private void createBalloon() {
		Context context = mapView.getContext();
		balloon = new LinearLayout(context);
		balloon.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setStroke(2, Color.GRAY);
		background.setCornerRadius(8f);
		balloon.setBackground(background);
		balloon.setPadding(12, 8, 12, 8);

		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		snippetView = new TextView(context);
		snippetView.setTextColor(Color.DKGRAY);
		balloon.addView(titleView);
		balloon.addView(snippetView);

		balloon.setClickable(true);
		balloon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBalloonTap(balloonIndex, getItem(balloonIndex));
			}
		});
	}

	private static void setText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
