/*
 * Unit tests for the app's pure helpers: the comma-separated id lists and formatting in Func,
 * OpenHourEntity times, choosing the last known location, EntityList paging and the RatingAdapter
 * row count. The class runs on the Robolectric runner directly instead of AppTestBase, so no app
 * fixture or activity flow is involved. The location test feeds fixes through the shadow
 * LocationManager.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cz.quatano.android.vzp.adapter.RatingAdapter;
import cz.quatano.android.vzp.core.EntityList;
import cz.quatano.android.vzp.entity.OpenHourEntity;
import cz.quatano.android.vzp.entity.RatingEntity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** Func's id lists: whole items only, no duplicates, order kept. */
	@Test
	public void textArraysMatchWholeItems() {
		// "11,21" holds the character 1 but no item equal to 1, so it is false. In "11,1" the last
		// item is exactly 1.
		assertFalse(Func.textArrayIsValue("11,21", 1));
		assertTrue(Func.textArrayIsValue("11,1", 1));
		assertFalse(Func.textArrayIsValue("", 0));
		assertEquals("3,15,5", Func.textArrayAddValue("3,15", 5));
		// Adding 15, which is already present, returns the string unchanged, and new values are
		// appended at the end.
		assertEquals("3,15", Func.textArrayAddValue("3,15", 15));
		assertEquals("4", Func.textArrayAddValue("", 4));
		// Every item equal to 3 is removed, while 13 and 31, which only contain a 3, are kept.
		assertEquals("13,31", Func.textArrayDelValue("13,3,31,3", 3));
		assertArrayEquals(new long[] {13, 3}, Func.textArrayGetValues("13,3"));
		assertArrayEquals(new long[0], Func.textArrayGetValues(""));
	}

	/** Func's kilometre rounding, the dd.MM.yyyy date round trip, and opening hours with minutes. */
	@Test
	public void distancesDatesAndHoursAreFormatted() {
		OpenHourEntity hours = new OpenHourEntity();
		// Times are stored as hhmm integers, so 730 becomes 07:30 and 1505 becomes 15:05, each
		// padded to two digits.
		hours.from = 730;
		hours.to = 1505;
		assertEquals("07:30 - 15:05", hours.getTime());
		// Metres are rounded to whole kilometres: 400 gives 0, 2600 gives 3 and 123700 gives 124.
		assertEquals("0", Func.distanceToUnitString(400));
		assertEquals("3", Func.distanceToUnitString(2600));
		assertEquals("124", Func.distanceToUnitString(123700));
		Calendar date = Func.stringDateToCalendar("05.03.2012");
		// Calendar.MONTH counts from zero, so March reads as 2.
		assertEquals("2012 2 5", date.get(Calendar.YEAR) + " " + date.get(Calendar.MONTH) + " " + date.get(Calendar.DAY_OF_MONTH));
		assertEquals("05.03.2012", Func.calendarToStringDate(date));
		// Parsing is lenient: the 32nd of January rolls over to 01.02.2012 instead of failing.
		assertEquals("01.02.2012", Func.calendarToStringDate(Func.stringDateToCalendar("32.01.2012")));
		// An empty string yields today's date, compared only to the day.
		assertEquals(Func.calendarToStringDate(Calendar.getInstance()), Func.calendarToStringDate(Func.stringDateToCalendar("")));
	}

	/** Func.getLastKnownLocation: enabled providers only, recency then accuracy, Prague without any. */
	@Test
	public void lastKnownLocationPicksTheBetterFix() {
		ShadowLocationManager manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		Location gps = fix(LocationManager.GPS_PROVIDER, 1000000, 10);
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		// Both providers are disabled, so the stored GPS fix is ignored and the fixed Prague
		// fallback is returned.
		assertEquals("50.087805 14.420457", Func.getLastKnownLocation().getLatitude() + " " + Func.getLastKnownLocation().getLongitude());
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals(gps.getTime(), Func.getLastKnownLocation().getTime());
		manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Each row is {network time, network accuracy, 1 if the network fix should win}, against a
		// GPS fix at time 1000000 with accuracy 10. Newer by 3 minutes wins even at accuracy 500,
		// and older by 3 minutes loses even at accuracy 5. Within 1 minute, accuracy decides: 5
		// beats 10, and 50 loses although it is newer.
		long[][] cases = {{1000000 + 180000, 500, 1}, {1000000 - 180000, 5, 0}, {1000000 - 60000, 5, 1}, {1000000 + 60000, 50, 0}};
		for (long[] c : cases) {
			Location net = fix(LocationManager.NETWORK_PROVIDER, c[0], c[1]);
			manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
			assertEquals(c[2] == 1 ? net.getTime() : gps.getTime(), Func.getLastKnownLocation().getTime());
		}
	}

	/** EntityList paging: a partial set leaves more to load, a full one or clear() ends or restarts it. */
	@Test
	public void entityListPages() {
		EntityList<String> list = new EntityList<String>();
		// A new list may load. After a set of 2 with a total of 5, isAllData is false but
		// canLoadData is false as well.
		assertTrue(list.canLoadData());
		list.addSet(new String[] {"a", "b"}, 5);
		assertFalse(list.isAllData());
		assertFalse(list.canLoadData());
		list.addSet(new String[] {"c", "d", "e"}, 5);
		// The second set brings the count to the total of 5, which marks the list complete.
		assertTrue(list.isAllData());
		list.clear();
		assertTrue(list.canLoadData());
		// After clear, a null set with a total of 0 still counts as all data.
		list.addSet(null, 0);
		assertTrue(list.isAllData());
	}

	/** EntityAdapter rows: none for an empty list, and no progress row while it has no layout. */
	@Test
	public void adapterCountsDataRows() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		EntityList<RatingEntity> list = new EntityList<RatingEntity>();
		RatingAdapter adapter = new RatingAdapter(activity, list);
		// An empty list gives 0 rows, and two entries give exactly 2, with no extra progress row
		// counted.
		assertEquals(0, adapter.getCount());
		list.add(new RatingEntity());
		list.add(new RatingEntity());
		assertEquals(2, adapter.getCount());
	}

	/**
	 * Only the provider, time and accuracy are set. Latitude and longitude stay 0, since the
	 * location test compares only times.
	 */
	private static Location fix(String provider, long time, float accuracy) {
		Location location = new Location(provider);
		location.setTime(time);
		location.setAccuracy(accuracy);
		return location;
	}
}
