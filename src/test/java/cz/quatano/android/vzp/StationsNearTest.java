/*
 * Opens the near-stations list through the intro's donate button, which should show stations
 * lacking the donor's blood type. The list is reduced to station ids in adapter order. The first
 * test changes blood type and home station between runs on the same intro. The second rewrites the
 * fixture data file into 41 cloned stations to check that the home station stays on top in a long
 * list.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListAdapter;

import cz.quatano.android.vzp.activity.StationDetailActivity;
import cz.quatano.android.vzp.activity.StationsNearActivity;
import cz.quatano.android.vzp.entity.StationEntity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StationsNearTest extends AppTestBase {

	/** Job 10: near stations lack the profile's blood type (any type when unknown), home first, then nearest. */
	@Test
	public void nearStationsLackTheDonorsTypeNearestFirst() throws Exception {
		VzpApp.setProfileGender(0);
		VzpApp.setProfileBloodType(7);
		Data.setHomeStation(3, true);
		Activity intro = startIntro();
		// With blood type 7 only stations 3 and 6 qualify, and home station 3 comes first.
		assertEquals("[3, 6]", ids(near(intro)));
		VzpApp.setProfileBloodType(8);
		Data.setHomeStation(3, false);
		StationsNearActivity near = near(intro);
		// With blood type 8 and no home station, four stations appear in distance order.
		assertEquals("[6, 2, 5, 3]", ids(near));
		near.getListView().performItemClick(null, 1, 1);
		next(near, StationDetailActivity.class);
		assertEquals(2, Data.getCurrentStation().id);
	}

	/** A far home station stays on top of a long list (Java's sort merges runs from 32 rows on), the rest by distance. */
	@Test
	public void homeStationTopsManyNearStations() throws Exception {
		// Station index 2 of the fixture is the template. Every clone differs only in id and,
		// except for 100, in position.
		JsonObject data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
		JsonObject template = data.getAsJsonArray("stations").get(2).getAsJsonObject();
		JsonArray stations = new JsonArray();
		List<Integer> expected = new ArrayList<Integer>();
		for (int id = 100; id <= 140; id++) {
			JsonObject station = template.deepCopy();
			station.addProperty("id", id);
			if (id > 100) {
				// Ids 101 to 140 sit at latitude 50.0 + id/1000, so 101 is at 50.101, and distance
				// is expected to grow with id. Station 100 keeps the template's position.
				station.addProperty("lat", Double.toString(50.0 + id / 1000.0));
				station.addProperty("lon", "14.4200");
			}
			stations.add(station);
			expected.add(id);
		}
		data.add("stations", stations);
		// The fixture is written before startIntro so the app loads the 41 stations.
		Files.writeString(dataFile.toPath(), data.toString());
		VzpApp.setProfileGender(0);
		VzpApp.setProfileBloodType(6);
		// Station 100 must head the list even though its position differs from the rest.
		Data.setHomeStation(100, true);
		assertEquals(expected.toString(), ids(near(startIntro())));
	}

	private static StationsNearActivity near(Activity intro) {
		// Each call opens a new near activity from the same intro.
		intro.findViewById(R.id.btnDonateBlood).performClick();
		return next(intro, StationsNearActivity.class);
	}

	private static String ids(StationsNearActivity near) {
		ListAdapter adapter = near.getListAdapter();
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((StationEntity) adapter.getItem(i)).id);
		}
		return out.toString();
	}
}
