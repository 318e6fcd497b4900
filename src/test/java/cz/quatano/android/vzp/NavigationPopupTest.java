/*
 * Opens the popup behind the action bar home item on the info, list, detail and map screens. popup
 * clicks android.R.id.home, flushes the looper and returns the latest popup window once it is
 * showing. pick opens a fresh popup and clicks the row that holds the wanted title.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import cz.quatano.android.vzp.activity.InfoActivity;
import cz.quatano.android.vzp.activity.ProfileActivity;
import cz.quatano.android.vzp.activity.StationDetailActivity;
import cz.quatano.android.vzp.activity.StationsActivity;
import cz.quatano.android.vzp.activity.StationsMapActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class NavigationPopupTest extends AppTestBase {

	/** Job 12: the home button's popup on every kind of screen, its items and the empty-profile guard. */
	@Test
	public void homeButtonPopupNavigates() throws Exception {
		Activity intro = startIntro();
		intro.findViewById(R.id.btnInfo).performClick();
		InfoActivity info = next(intro, InfoActivity.class);
		// The four items, as visible texts in layout order.
		assertEquals(List.of("Odběrová místa", "Ocenění", "Profil", "Informace"), texts(popup(info).getContentView()));
		pick(info, "Ocenění");
		// With no profile, the rating item shows the empty-profile dialog and leaves the screen
		// open. The profile item starts ProfileActivity and finishes the screen it was picked
		// from.
		assertEquals(info.getString(R.string.empty_profile), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(info.isFinishing());
		pick(info, "Profil");
		assertEquals(ProfileActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());

		intro.findViewById(R.id.btnStations).performClick();
		StationsActivity list = next(intro, StationsActivity.class);
		popup(list).dismiss();
		// Row 0 of the list opens the first station's detail.
		list.getListView().performItemClick(null, 0, 0);
		popup(next(list, StationDetailActivity.class)).dismiss();
		ArrayList<View> map = new ArrayList<View>();
		// The map action is matched by content description only.
		list.getWindow().getDecorView().findViewsWithText(map, "Mapa", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		map.get(0).performClick();
		popup(next(list, StationsMapActivity.class));
	}

	private static PopupWindow popup(Activity activity) {
		shadowOf(activity).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static void pick(Activity activity, String title) {
		ArrayList<View> views = new ArrayList<View>();
		popup(activity).getContentView().findViewsWithText(views, title, View.FIND_VIEWS_WITH_TEXT);
		((View) views.get(0).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
