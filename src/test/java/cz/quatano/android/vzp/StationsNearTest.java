package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListAdapter;

import cz.quatano.android.vzp.activity.StationDetailActivity;
import cz.quatano.android.vzp.activity.StationsNearActivity;
import cz.quatano.android.vzp.entity.StationEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StationsNearTest extends AppTestBase {

	/** Job 10: near stations lack the profile's blood type (any type when unknown), home first, then nearest. */
	@Test
	public void nearStationsLackTheDonorsTypeNearestFirst() throws Exception {
		VzpApp.setProfileGander(0);
		VzpApp.setProfileBloodType(7);
		Data.setHomeStation(3, true);
		Activity intro = startIntro();
		assertEquals("[3, 6]", ids(near(intro)));
		VzpApp.setProfileBloodType(8);
		Data.setHomeStation(3, false);
		StationsNearActivity near = near(intro);
		assertEquals("[6, 2, 5, 3]", ids(near));
		near.getListView().performItemClick(null, 1, 1);
		next(near, StationDetailActivity.class);
		assertEquals(2, Data.getCurrentStation().id);
	}

	private static StationsNearActivity near(Activity intro) {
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
