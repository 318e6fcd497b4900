/*
 * Lets the user pick a device calendar and a date, then writes an all-day blood-donation event
 * with a one-day reminder into that calendar through the calendar content provider. The static
 * block sets the provider URIs and column names for the platform level before any query runs.
 * onCreate fills the spinner from a calendar query that uses those names and works out minDate
 * from the last booked date or the profile's give date. The save listener rejects dates before
 * minDate, inserts the event, then inserts the reminder keyed by the returned event id, and stores
 * the date in Data; unless the date was rejected, the activity then finishes.
 */
package cz.quatano.android.vzp.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import cz.quatano.android.vzp.Data;
import cz.quatano.android.vzp.Func;
import cz.quatano.android.vzp.R;
import cz.quatano.android.vzp.VzpApp;
import cz.quatano.android.vzp.core.ActivityBase;
import cz.quatano.android.vzp.entity.StationEntity;

import java.util.Calendar;

public class CalendarActivity extends ActivityBase {

	public static String calendarURL = "content://com.android.calendar/calendars";
	public static String calendarEventURL = "content://com.android.calendar/events";
	public static String calendarReminderURL = "content://com.android.calendar/reminders";

	/**
	 * Serves as the row id column for both the calendars query here and the event lookups in
	 * IntroActivity.
	 */
	public static String id = CalendarContract.Calendars._ID;
	public static String displayname = "displayName";
	public static String hidden = "hidden";

	/**
	 * Filled by the static block only after displayname and hidden have their final names, so the
	 * projection matches the platform.
	 */
	private static String[] calendarsColumns = null;
	/**
	 * Built from the default "hidden", giving "hidden=0"; the static block rebuilds it as
	 * "visible=1" above GINGERBREAD_MR1.
	 */
	private static String calendarsFilter = hidden + "=0";

	/**
	 * Time zone written on every event this activity inserts.
	 */
	private static String eventTimezone = "Europe/Prague";

	DatePicker dateDonate;
	Spinner spinnerCalendar;
	/**
	 * Earliest date the user may book; stays null when there is no earlier date, and the save
	 * listener then falls back to today.
	 */
	Calendar minDate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calendar_activity);
		getSupportActionBar().setTitle(R.string.donate_blood);
		
		spinnerCalendar = (Spinner) findViewById(R.id.spinnerCalendar);
		Cursor calendars = null;

		try {
			// Query failures are swallowed, so a missing provider reaches the null check below as
			// a null cursor.
			calendars = getContentResolver().query(Uri.parse(calendarURL), calendarsColumns, calendarsFilter, null, null);
		} catch (Exception e) {e.printStackTrace();}
		// A managed cursor is closed with the activity.
		if (calendars != null)
			startManagingCursor(calendars);

		if (calendars == null || calendars.getCount() == 0) {
			Toast.makeText(this, R.string.calendar_no_exist, Toast.LENGTH_LONG).show();
			finish();
		}

		// The spinner shows displayname in text1, and the cursor's id column becomes the item id
		// that the save listener reads as the calendar id.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(
				this,
				android.R.layout.simple_spinner_item,
				calendars,
				new String[] { displayname, id },
				new int[] { android.R.id.text1 }
				);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCalendar.setAdapter(adapter);

		dateDonate = (DatePicker) findViewById(R.id.dateDonate);

		// Gap added to the last known date: 4 months when getProfileGender() is positive,
		// otherwise 3. Calendar.add rolls into the next year, so month 11 plus 3 gives month 2.
		int addMonth = (VzpApp.getProfileGender() > 0 ? 4 :  3);
		// A date booked earlier in this app takes precedence over the give date stored in the
		// profile.
		if (!Func.isBlank(Data.lastCalendarDate)) {
			minDate = Func.stringDateToCalendar(Data.lastCalendarDate);
		} else if (!Func.isBlank(VzpApp.getProfileGiveDate())) {
			minDate = Func.stringDateToCalendar(VzpApp.getProfileGiveDate());
		}
		if (minDate != null)
			minDate.add(Calendar.MONTH, addMonth);

		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(cmdOkListener);
	}
	
	//Button OK
	View.OnClickListener cmdOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				
				// With no earlier date, the limit is today at 1:00; a picked day is set to 8:00,
				// so today itself is accepted.
				if(minDate == null) {
					minDate = Calendar.getInstance();
					minDate.set(Calendar.HOUR_OF_DAY, 1);
				}
				// Row id of the chosen calendar, taken from the cursor's id column.
				long id = spinnerCalendar.getSelectedItemId();

				StationEntity station = Data.getCurrentStation();
				String eventLocation = station.getHospitalName()+ ", "+
						station.getStationName()+ ", "+
						station.getAddress().getStreet()+ ", "+
						station.getAddress().getZip()+ ", "+
						station.getAddress().getCity();

				Calendar currentDate = Calendar.getInstance();
				// DatePicker months are zero-based like Calendar's, and the event starts at 8:00
				// on the picked day.
				currentDate.set(dateDonate.getYear(), dateDonate.getMonth(), dateDonate.getDayOfMonth(), 8, 0);

				// A day before minDate is refused: the toast shows minDate and the activity stays
				// open for another choice.
				if (currentDate.before(minDate)) {
					String str = String.format(getResources().getString(R.string.date_donate_error),
							Func.calendarToStringDate(minDate));
					
					Toast.makeText(CalendarActivity.this, str, Toast.LENGTH_LONG).show();
					return;
				}

				ContentValues calEvent = new ContentValues();
				calEvent.put(CalendarContract.Events.TITLE, "Darování krve");
				calEvent.put(CalendarContract.Events.CALENDAR_ID, id);
				calEvent.put(CalendarContract.Events.DTSTART, currentDate.getTimeInMillis());
				// 60*60*24*1000 = 86,400,000 ms, so the event ends exactly one day after its
				// start.
				calEvent.put(CalendarContract.Events.DTEND, currentDate.getTimeInMillis()+(60*60*24*1000));
				calEvent.put(CalendarContract.Events.HAS_ALARM, 1);
				calEvent.put(CalendarContract.Events.ALL_DAY, 1);
				calEvent.put(CalendarContract.Events.EVENT_TIMEZONE, eventTimezone);
				calEvent.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
				
				Uri uri = getContentResolver().insert(Uri.parse(calendarEventURL),calEvent);
				// The event id is the last segment of the returned URI and is needed to attach the
				// reminder; a null URI or a bad segment throws into the catch below.
				long eventID = Long.parseLong(uri.getLastPathSegment());
				
				ContentValues calReminder = new ContentValues();
				calReminder.put(CalendarContract.Reminders.EVENT_ID, eventID);
				calReminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
				// The alert fires 1440 minutes, one day, before the event starts.
				calReminder.put(CalendarContract.Reminders.MINUTES, (60 * 24));//1440
				
				getContentResolver().insert(Uri.parse(calendarReminderURL), calReminder);
				
				// The saved date becomes the base for the next minDate in onCreate.
				Data.lastCalendarDate = Func.calendarToStringDate(currentDate);
				Data.setDateDonate(eventID, true);
				Toast.makeText(CalendarActivity.this, R.string.date_donate_ok, Toast.LENGTH_LONG).show();
								
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CalendarActivity.this, R.string.date_donate_save_error, Toast.LENGTH_LONG).show();
			}
			
			CalendarActivity.this.finish();
		}
	};
	
	static {
		// Runs once at class initialization, after the field initializers, so these assignments
		// override the defaults above.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			calendarURL = "content://calendar/calendars";
			calendarEventURL = "content://calendar/events" ;
			calendarReminderURL = "content://calendar/reminders";
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			displayname = "calendar_displayName";
			hidden = "visible";
			calendarsFilter = hidden + "=1";
		}
		// Built last so the projection uses the final column names.
		calendarsColumns = new String[]{ id, displayname, hidden };
	}
}
