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
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import cz.quatano.android.vzp.activity.StationDetailActivity;
import cz.quatano.android.vzp.activity.StationsActivity;
import cz.quatano.android.vzp.activity.StationsMapActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StationsMapTest extends AppTestBase {

	/** Job 4: a pin per station by blood state, balloon tap opens the detail, satellite, my location. */
	@Test
	public void mapShowsPinsOpensDetailAndMoves() throws Exception {
		Activity intro = startIntro();
		intro.findViewById(R.id.btnStations).performClick();
		StationsActivity list = next(intro, StationsActivity.class);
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
		assertEquals(List.of(full, full, empty, empty, empty, empty), markers);

		Point p = mapView.getProjection().toPixels(pins.getItem(5).getPoint(), null);
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
		assertEquals(List.of("Fakultní nemocnice Ostrava", "Krevní centrum"), texts(mapView.getChildAt(0)));
		mapView.getChildAt(0).performClick();
		next(map, StationDetailActivity.class);
		assertEquals(3, Data.getCurrentStation().id);

		click(map, "Satelitní mapa");
		assertTrue(mapView.isSatellite());
		click(map, "Satelitní mapa");
		assertFalse(mapView.isSatellite());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(49.5);
		fix.setLongitude(17.25);
		shadowOf((LocationManager) map.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		click(map, "Moje poloha");
		assertEquals(new GeoPoint(49500000, 17250000), mapView.getMapCenter());
	}

}
