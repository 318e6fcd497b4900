/* Stand-in for the device's calendar provider (content://com.android.calendar), which is part of
 * the device and not of the app: calendars, events and reminders tables in an in-memory SQLite
 * database, with one visible calendar. Register it with
 * Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar"). */
package stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.Arrays;
import java.util.List;

public final class CalendarProvider extends ContentProvider {

	public static final String AUTHORITY = "com.android.calendar";
	public static final String CALENDAR_NAME = "Můj kalendář";

	private static final List<String> TABLES = Arrays.asList("calendars", "events", "reminders");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Calendars.CALENDAR_DISPLAY_NAME + " TEXT, " + Calendars.VISIBLE + " INTEGER)");
		db.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + " TEXT, "
				+ Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, "
				+ Events.HAS_ALARM + " INTEGER, " + Events.ALL_DAY + " INTEGER, "
				+ Events.EVENT_TIMEZONE + " TEXT, " + Events.EVENT_LOCATION + " TEXT)");
		db.execSQL("CREATE TABLE reminders (" + Reminders._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Reminders.EVENT_ID + " INTEGER, " + Reminders.METHOD + " INTEGER, "
				+ Reminders.MINUTES + " INTEGER)");
		ContentValues calendar = new ContentValues();
		calendar.put(Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
		calendar.put(Calendars.VISIBLE, 1);
		db.insert("calendars", null, calendar);
		return true;
	}

	/**
	 * The selection is applied as given (the app sends e.g. "visible=1" and "_id=5"). A null
	 * projection gives every column.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Rows are inserted without checks, whereas the real provider rejects an event that lacks
		// a calendar id, start time, time zone, or an end or duration.
		long id = db.insert(table(uri), null, values);
		return (id < 0) ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// The real provider returns a MIME type for each of its URIs; here every URI gets null.
		return null;
	}

	/**
	 * The table is the path's first segment; only the three known tables are accepted.
	 */
	private static String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (segments.isEmpty() || !TABLES.contains(segments.get(0))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// An id after the table name (such as events/5) is ignored, so a query, update or delete
		// on it acts on every row the selection matches, not only on that row as the real provider
		// does.
		return segments.get(0);
	}
}
