/*
 * One long scenario runs from the intro through the stations list to the detail of row 0, and
 * later row 5. It checks what is shown and what each button does. Call and map actions show a
 * toast until resolve makes a matching intent resolvable, and after that the started intent is
 * compared with toUri(0), because Intent does not compare by content. Home-station changes are
 * checked both in Data and on the test server under the profile token. Sharing is checked through
 * the Facebook stub posts and the profile drop count.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;

import cz.quatano.android.vzp.activity.CalendarActivity;
import cz.quatano.android.vzp.activity.StationDetailActivity;
import cz.quatano.android.vzp.activity.StationsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StationDetailTest extends AppTestBase {

	/** Job 5: the detail's address, contacts, map pin, hours, info box, blood types, home station, share, term. */
	@Test
	public void detailShowsStationAndActsOnIt() throws Exception {
		Activity intro = startIntro();
		intro.findViewById(R.id.btnStations).performClick();
		StationsActivity list = next(intro, StationsActivity.class);
		ListView rows = list.getListView();
		// A null view is enough, because the click is dispatched by position alone.
		rows.performItemClick(null, 0, 0);
		StationDetailActivity detail = next(list, StationDetailActivity.class);
		assertEquals(List.of("Všeobecná fakultní nemocnice v Praze\nU Nemocnice 2\n128 08 Praha 2"), texts(detail.findViewById(R.id.textAddress)));

		ViewGroup contacts = detail.findViewById(R.id.layoutContactBox);
		assertEquals(List.of("+420 224 000 001", "odbery@praha.example.cz", "http://www.praha.example.cz/transfuze"), texts(contacts));
		// With nothing yet resolving ACTION_CALL, the call button shows the no_dial_intent toast
		// instead of starting anything.
		contacts.getChildAt(0).findViewById(R.id.btnCall).performClick();
		assertEquals(detail.getString(cz.quatano.android.lib.R.string.no_dial_intent), ShadowToast.getTextOfLatestToast());
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+420 224 000 001"));
		resolve(call);
		contacts.getChildAt(0).findViewById(R.id.btnCall).performClick();
		assertEquals(call.toUri(0), shadowOf(detail).getNextStartedActivity().toUri(0));
		// The contact rows used are children 0, 2 and 4, in the same order as the phone, mail and
		// web texts asserted above.
		contacts.getChildAt(2).findViewById(R.id.btnCall).performClick();
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("[odbery@praha.example.cz]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		contacts.getChildAt(4).findViewById(R.id.btnCall).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.praha.example.cz/transfuze", web.getAction() + " " + web.getData());

		View map = ((ViewGroup) detail.findViewById(R.id.layoutMapBox)).getChildAt(0);
		// A single ACTION_UP inside the map view counts as a tap that should open the station in
		// an external map.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(detail.getString(cz.quatano.android.lib.R.string.no_map_intent), ShadowToast.getTextOfLatestToast());
		// The station's coordinates appear both in the geo path and in the q query.
		Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:50.0755,14.42?q=50.0755,14.42"));
		resolve(geo);
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(geo.toUri(0), shadowOf(detail).getNextStartedActivity().toUri(0));

		ViewGroup hours = detail.findViewById(R.id.layoutOpeningHours);
		List<String> days = new ArrayList<String>();
		for (int i = 0; i < hours.getChildCount(); i++) {
			String day = "";
			// Each day's three texts are joined with "|", so a day with no afternoon hours ends in
			// "||".
			for (int id : new int[] {R.id.textDay, R.id.textMorning, R.id.textAfternoon}) {
				day += hours.getChildAt(i).<TextView>findViewById(id).getText() + "|";
			}
			days.add(day);
		}
		assertEquals(List.of("Pondělí|07:00 - 11:00|13:00 - 15:00|", "Úterý|07:00 - 11:00||", "Středa|07:00 - 11:00|13:00 - 18:00|",
				"Čtvrtek|07:00 - 11:00||", "Pátek|07:00 - 11:00||", "Sobota|Zavřeno||", "Neděle|Zavřeno||"), days);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.textInfoCaption).getVisibility());
		assertEquals(List.of("Odběry bez objednání. S sebou si vezměte průkaz pojištěnce a občanský průkaz."), texts(detail.findViewById(R.id.layoutInfoBox)));
		// The flags follow the order of the ids in checks: A+, A-, B+, B-, AB+, AB-, 0+, 0-.
		assertEquals("[true, true, true, true, true, true, true, true]", checks(detail));
		assertEquals(View.GONE, detail.findViewById(R.id.btnShareInfo).getVisibility());

		// A token must be set so the home-station change is sent to the server under "tok".
		VzpApp.setProfileToken("tok");
		detail.findViewById(R.id.btnAddFavorite).performClick();
		assertTrue(Data.isHomeStation(1));
		assertEquals(View.GONE, detail.findViewById(R.id.btnAddFavorite).getVisibility());
		// The server update happens after the click returns, so the test polls until the server
		// reports station 1 as home.
		idleUntil(() -> Arrays.toString(server.getHomeStations("tok")).equals("[1]"));
		detail.findViewById(R.id.btnDelFavorite).performClick();
		assertFalse(Data.isHomeStation(1));
		idleUntil(() -> Arrays.toString(server.getHomeStations("tok")).equals("[]"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnAddFavorite).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnDelFavorite).getVisibility());

		click(detail, detail.getString(R.string.term));
		assertEquals(CalendarActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		rows.performItemClick(null, 5, 5);
		detail = next(list, StationDetailActivity.class);
		assertEquals(View.GONE, detail.findViewById(R.id.textInfoCaption).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.layoutInfoBox).getVisibility());
		// For this station 0+ and 0- are unchecked, which is what enables the share button and
		// fills the post text.
		assertEquals("[true, true, true, true, true, true, false, false]", checks(detail));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnShareInfo).getVisibility());
		detail.findViewById(R.id.btnShareInfo).performClick();
		// Sharing raises the profile drop count. The first share reaches the first drop award, and
		// its dialog is checked below.
		idleUntil(() -> VzpApp.getProfileDropCount() == 1);
		// The post names the station and lists the unchecked groups joined with commas, including
		// a trailing comma.
		assertEquals("[Fakultní nemocnice Ostrava, Krevní centrum nemá dostatek krve skupin/y 0+,0-,. Prosím pomozte!]", Facebook.getPosts().toString());
		assertEquals(detail.getString(R.string.new_drop_rating_dialog, "Zelená kapka"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A second share posts again and raises the count to 2, so sharing is not limited to once.
		detail.findViewById(R.id.btnShareInfo).performClick();
		idleUntil(() -> VzpApp.getProfileDropCount() == 2);
		assertEquals(2, Facebook.getPosts().size());
	}

	/**
	 * Reads the checked state of the eight blood-group views in a fixed order and returns
	 * List.toString for a one-line comparison.
	 */
	private static String checks(Activity detail) {
		List<Boolean> out = new ArrayList<Boolean>();
		for (int id : new int[] {R.id.checkAPlus, R.id.checkAMinus, R.id.checkBPlus, R.id.checkBMinus, R.id.checkABPlus, R.id.checkABMinus,
				R.id.checkNullPlus, R.id.checkNullMinus}) {
			out.add(((CheckedTextView) detail.findViewById(id)).isChecked());
		}
		return out.toString();
	}
}
