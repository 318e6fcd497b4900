/*
 * Tests booking a donation in the device calendar and the later "did you donate" check at start,
 * against the calendar provider registered by the base class. Dates are built at midnight a whole
 * number of months from today and formatted dd.MM.yyyy like the app's strings. save sets the
 * screen's date picker and presses save. Events and reminders are then read back through the
 * content resolver.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.widget.DatePicker;

import cz.quatano.android.vzp.activity.CalendarActivity;
import cz.quatano.android.vzp.activity.StationDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CalendarTest extends AppTestBase {

	private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static String day(Calendar date) {
		return new SimpleDateFormat("dd.MM.yyyy").format(date.getTime());
	}

	private static Calendar midnight(int addMonths) {
		Calendar date = Calendar.getInstance();
		// Zeroing the time keeps results independent of the clock. Adding months clamps the day:
		// on 31 March, midnight(-1) gives the last day of February.
		date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		date.set(Calendar.MILLISECOND, 0);
		date.add(Calendar.MONTH, addMonths);
		return date;
	}

	private static void save(CalendarActivity cal, Calendar date, int addDays) {
		// Cloned so the added days don't shift the caller's date, which later asserts still
		// format.
		Calendar picked = (Calendar) date.clone();
		picked.add(Calendar.DAY_OF_MONTH, addDays);
		((DatePicker) cal.findViewById(R.id.dateDonate)).updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
		cal.findViewById(R.id.btnSave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long insertEvent(Calendar start) {
		ContentValues event = new ContentValues();
		event.put(Events.DTSTART, start.getTimeInMillis());
		// Only DTSTART is set; the new row's id is the last segment of the returned URI.
		return Long.parseLong(resolver().insert(EVENTS, event).getLastPathSegment());
	}

	/** Job 6: the detail's Termín books an all-day event with a day's reminder once the man's 3 months have passed. */
	@Test
	public void bookingFromDetail() throws Exception {
		startIntro();
		VzpApp.setProfileGender(0);
		// A man's last donation one month ago plus 3 months puts the earliest allowed date two
		// months from today.
		Calendar last = midnight(-1);
		VzpApp.setProfileGiveDate(day(last));
		last.add(Calendar.MONTH, 3);
		Data.setCurrentStation(1);
		StationDetailActivity detail = Robolectric.buildActivity(StationDetailActivity.class).setup().get();
		click(detail, detail.getString(R.string.term));
		CalendarActivity cal = next(detail, CalendarActivity.class);
		// Item id 1 is expected preselected, matching the CALENDAR_ID the event gets below.
		assertEquals(1, ((android.widget.Spinner) cal.findViewById(R.id.spinnerCalendar)).getSelectedItemId());
		// One day before the minimum is refused with the minimum in the toast and the screen stays
		// open; the minimum itself is accepted and closes it.
		save(cal, last, -1);
		assertEquals(cal.getString(R.string.date_donate_error, day(last)), ShadowToast.getTextOfLatestToast());
		assertFalse(cal.isFinishing());
		save(cal, last, 0);
		assertEquals(cal.getString(R.string.date_donate_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(cal.isFinishing());
		Cursor events = resolver().query(EVENTS, null, null, null, null);
		assertEquals(1, events.getCount());
		events.moveToFirst();
		long id = events.getLong(events.getColumnIndex(Events._ID));
		// The profile keeps booked event ids as a comma-separated list, which donationCheckAtStart
		// reads back.
		assertEquals(String.valueOf(id), VzpApp.getProfileDateDonates());
		assertEquals(1, events.getInt(events.getColumnIndex(Events.ALL_DAY)));
		assertEquals(1, events.getInt(events.getColumnIndex(Events.CALENDAR_ID)));
		assertEquals("Všeobecná fakultní nemocnice v Praze, Transfuzní oddělení, U Nemocnice 2, 128 08, Praha 2",
				events.getString(events.getColumnIndex(Events.EVENT_LOCATION)));
		Cursor reminders = resolver().query(Uri.parse("content://com.android.calendar/reminders"), null, null, null, null);
		reminders.moveToFirst();
		assertEquals(id, reminders.getLong(reminders.getColumnIndex(Reminders.EVENT_ID)));
		// 1440 minutes is one day before the all-day event.
		assertEquals(1440, reminders.getInt(reminders.getColumnIndex(Reminders.MINUTES)));
	}

	/** Job 6: the date of the last booked event wins over the profile's date, and a woman waits 4 months. */
	@Test
	public void minDateRule() throws Exception {
		startIntro();
		Data.setCurrentStation(1);
		VzpApp.setProfileGender(1);
		// The profile says one month ago, but the booked date one month ahead wins. A woman's 4
		// months then put the minimum five months from today.
		VzpApp.setProfileGiveDate(day(midnight(-1)));
		Calendar last = midnight(1);
		Data.lastCalendarDate = day(last);
		last.add(Calendar.MONTH, 4);
		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		save(cal, last, -1);
		assertEquals(cal.getString(R.string.date_donate_error, day(last)), ShadowToast.getTextOfLatestToast());
	}

	/** Job 6: with no calendar on the device the screen toasts and closes. */
	@Test
	public void noCalendar() {
		// Deleting every calendar row leaves the provider with none to offer.
		resolver().delete(Uri.parse("content://com.android.calendar/calendars"), null, null);
		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		assertEquals(cal.getString(R.string.calendar_no_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(cal.isFinishing());
	}

	/** Job 7: a past event asks "did you donate?"; yes counts it and may show a new medal; gone events are forgotten. */
	@Test
	public void donationCheckAtStart() throws Exception {
		VzpApp.setProfileGender(0);
		Calendar past = midnight(-2);
		Calendar future = midnight(1);
		long pastId = insertEvent(past);
		long futureId = insertEvent(future);
		// A past event, 999 which names no event, and a future event. After yes, only the future
		// id stays: the past one is counted and the unknown one dropped.
		VzpApp.setProfileDateDonates(pastId + ",999," + futureId);
		// The check runs while the intro starts, so the ids must be stored beforehand.
		startIntro();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(day(past) + " " + dialog.getContext().getString(R.string.is_blood_taking_dialog), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, VzpApp.getProfileGiveCount());
		assertEquals(day(past), VzpApp.getProfileGiveDate());
		assertEquals(String.valueOf(futureId), VzpApp.getProfileDateDonates());
		// With one donation counted, rating name index 5 is expected in the new-medal dialog.
		String medal = dialog.getContext().getResources().getStringArray(R.array.rating_name)[5];
		assertEquals(dialog.getContext().getString(R.string.new_medal_rating_dialog, medal),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
