/*
 * Walks the stations list screen: the initial rows, each filter item alone, two items combined,
 * both sort orders, a search inside the filter, the map action and opening a row. Stations 1 and 2
 * are marked as home before the intro starts, so their rows carry home icons. The helpers reduce
 * each row to "id icon distance" and drive the filter and sort dialogs by menu title. The filter
 * icon is read from a private field to check that it changes.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import cz.quatano.android.vzp.activity.StationDetailActivity;
import cz.quatano.android.vzp.activity.StationsActivity;
import cz.quatano.android.vzp.activity.StationsMapActivity;
import cz.quatano.android.vzp.entity.StationEntity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class StationsListTest extends AppTestBase {

	/** Job 3: stations list icons and distance, filter per type and combined, sort, search within the filter, map, row. */
	@Test
	public void listFiltersSortsSearchesAndOpensStations() throws Exception {
		Data.setHomeStation(1, true);
		Data.setHomeStation(2, true);
		Activity intro = startIntro();
		intro.findViewById(R.id.btnStations).performClick();
		StationsActivity list = next(intro, StationsActivity.class);
		// Rows are in distance order, 1, 87, 123 and so on, not home first. Station 2 is home but
		// sits fourth.
		assertEquals("[1 home_full 1, 4 full 87, 6 empty 123, 2 home_empty 185, 5 empty 210, 3 empty 270]", rows(list));
		click(list, "Mapa");
		next(list, StationsMapActivity.class);

		String[] lacking = {"[5]", "[6, 2]", "[6]", "[6, 2]", "[5]", "[6, 2]", "[5, 3]", "[6, 3]"};
		for (int i = 0; i < 8; i++) {
			choose(list, "Filtr", i);
			// The regex strips the icon and distance so only ids remain. lacking[i] is the set
			// left when only item i is checked.
			assertEquals(lacking[i], rows(list).replaceAll(" \\w+ \\d+", ""));
			// Choosing the same item again unchecks it, so each loop pass starts with no filter.
			choose(list, "Filtr", i);
		}
		// Items 0 and 7 alone leave [5] and [6, 3], and together they leave 6, 5 and 3. A combined
		// filter therefore keeps a station that matches any checked item.
		choose(list, "Filtr", 0, 7);
		assertEquals("[6 empty 123, 5 empty 210, 3 empty 270]", rows(list));
		assertEquals(R.drawable.vzp_ab_filter_applied, filterIcon(list));
		// Sort item 0 orders farthest first and item 1 restores nearest first.
		choose(list, "Řadit", 0);
		assertEquals("[3 empty 270, 5 empty 210, 6 empty 123]", rows(list));
		choose(list, "Řadit", 1);
		assertEquals("[6 empty 123, 5 empty 210, 3 empty 270]", rows(list));

		click(list, "Hledat");
		((EditText) list.findViewById(R.id.editSearch)).setText("plzen");
		// Moves the main looper clock 600 ms ahead so the search, which runs after a delay,
		// applies to the rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("[]", rows(list));
		click(list, "Navigate up");
		// Choosing 0 and 7 again unchecks both, and the icon returns to the unapplied filter
		// drawable.
		choose(list, "Filtr", 0, 7);
		assertEquals("[4 full 87]", rows(list));
		assertEquals(R.drawable.vzp_ab_filter, filterIcon(list));

		list.getListView().performItemClick(null, 0, 0);
		next(list, StationDetailActivity.class);
		// The row clicked was the one showing station 4, so it becomes the current station.
		assertEquals(4, Data.getCurrentStation().id);
	}

	private static int filterIcon(StationsActivity list) {
		// filterItem is private, so the menu item is read by reflection.
		MenuItem item = ReflectionHelpers.getField(list, "filterItem");
		return shadowOf(item.getIcon()).getCreatedFromResId();
	}


	/**
	 * Opens the dialog by menu title and clicks the given item positions in turn.
	 */
	private static void choose(Activity activity, String title, int... items) {
		click(activity, title);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int i : items) {
			dialog.getListView().performItemClick(null, i, i);
		}
		// Some dialogs close after an item click. The positive button is pressed only if the
		// dialog is still open, to confirm a multi-item choice.
		if (dialog.isShowing()) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String rows(StationsActivity list) {
		ListAdapter adapter = list.getListAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list.getListView());
			// substring(8) cuts the first eight characters of the icon's entry name, leaving short
			// tags such as home_full or empty.
			int icon = shadowOf(((ImageView) row.findViewById(R.id.imgBloodState)).getDrawable()).getCreatedFromResId();
			out.add(((StationEntity) adapter.getItem(i)).id + " " + list.getResources().getResourceEntryName(icon).substring(8) + " "
					+ ((TextView) row.findViewById(R.id.textDistance)).getText());
		}
		return out.toString();
	}
}
