/*
 * Handles a date chosen in the last-donation picker. It builds a Calendar for the chosen day and
 * compares it with the cutoff Calendar given to the constructor. An earlier date is written into
 * the activity's editLastDonate field; any other date is replaced by the cutoff's date and a short
 * error toast is shown.
 */
package cz.quatano.android.vzp.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import cz.quatano.android.vzp.Func;
import cz.quatano.android.vzp.R;

import java.util.Calendar;

final class LastDonateDateListener implements DatePickerDialog.OnDateSetListener {
	
	/**
	 * Cutoff set by the caller; only its date part ends up in the field text.
	 */
	private final Calendar today;
	final ProfileActivity activity;
	
	LastDonateDateListener(final ProfileActivity activity, final Calendar calendar) {
		this.activity = activity;
		today =  calendar;
	}
	
	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The picked date is taken at midnight, so today stays before the cutoff at any time of day.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		
		// A pick equal to the cutoff is not before it, so it takes the rejection branch.
		if (calendar.before(today)) {
			activity.editLastDonate.setText(Func.calendarToStringDate(calendar));
		}
		else {
			// A rejected pick overwrites the field with the cutoff's date instead of leaving the
			// previous text.
			activity.editLastDonate.setText(Func.calendarToStringDate(today));
			Toast.makeText(activity, R.string.date_after_error, Toast.LENGTH_SHORT).show();
		}
	}
}
