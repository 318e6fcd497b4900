/*
 * Opens the stations map from the list after setting a GPS fix, and reads the pins from the first
 * overlay of the MapView. The markers show each station's blood state. Zoom buttons, a tap on a
 * pin, the balloon that opens the detail, the satellite toggle and re-centring on the current
 * location are then exercised in that order, all on the same map activity.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import cz.quatano.android.lib.utils.VariableUtils;
import cz.quatano.android.vzp.activity.StationDetailActivity;
import cz.quatano.android.vzp.activity.StationsActivity;
import cz.quatano.android.vzp.activity.StationsMapActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class StationsMapTest extends AppTestBase {

	/** Job 4: a pin per station by blood state, zoom buttons, balloon tap opens the detail, satellite, my location. */
	@Test
	public void mapShowsPinsOpensDetailAndMoves() throws Exception {
		Activity intro = startIntro();
		intro.findViewById(R.id.btnStations).performClick();
		StationsActivity list = next(intro, StationsActivity.class);
		// The fix must be in place before the map opens, because the map activity is built from
		// the current location state.
		setGpsFix(49.5, 17.25);
		click(list, "Mapa");
		StationsMapActivity map = next(list, StationsMapActivity.class);
		MapView mapView = (MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
		List<Integer> markers = new ArrayList<Integer>();
		for (int i = 0; i < pins.size(); i++) {
			markers.add(shadowOf(pins.getItem(i).getMarker()).getCreatedFromResId());
		}
		int full = R.drawable.map_pin_full;
		int empty = R.drawable.map_pin_empty;
		// Pin markers are compared by the resource id they were created from, in overlay order.
		assertEquals(List.of(full, full, empty, empty, empty, empty), markers);

		for (int i = 0; i < 7; i++) {
			click(map, "+");
		}
		// After seven presses of "+" and one of "−", the level must be 7. The minus button is
		// labelled with the Unicode minus sign, not a hyphen.
		click(map, "\u2212");
		assertEquals(7, mapView.getZoomLevel());
		// Pin 5 is projected to screen pixels so that the DOWN and UP touches land on it. Both
		// events are needed for the overlay to see a tap.
		Point p = mapView.getProjection().toPixels(pins.getItem(5).getPoint(), null);
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// The balloon is added as the MapView's last child once the pin is tapped.
		View balloon = mapView.getChildAt(mapView.getChildCount() - 1);
		assertEquals(List.of("Fakultní nemocnice Ostrava", "Krevní centrum"), texts(balloon));
		balloon.performClick();
		next(map, StationDetailActivity.class);
		// Pin 5 is station 3, so pins are not in id order.
		assertEquals(3, Data.getCurrentStation().id);

		// The holder object is read once by reflection. Its value field then reflects each toggle
		// without another lookup.
		VariableUtils.Boolean satellite = ReflectionHelpers.getField(map, "isSatelliteMode");
		click(map, "Satelitní mapa");
		assertTrue(satellite.value);
		click(map, "Satelitní mapa");
		assertFalse(satellite.value);
		setGpsFix(50.0, 14.5);
		click(map, "Moje poloha");
		// Map centres are in microdegrees: 50.0 becomes 50000000 and 14.5 becomes 14500000.
		assertEquals("50000000 14500000", mapView.getMapCenter().getLatitudeE6() + " " + mapView.getMapCenter().getLongitudeE6());
	}

	/**
	 * Replaces the shadow's last known GPS location with a fix that has only latitude and
	 * longitude set.
	 */
	private static void setGpsFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}
}
