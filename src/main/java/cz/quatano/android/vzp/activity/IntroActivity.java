/*
 * Home screen: a background thread loads stations, location and sort order, and registers for push
 * when there is no profile token; meanwhile the buttons are disabled and a progress spinner runs.
 * Back on the UI thread, finishDataRun reports a load error, then checkDonations walks the stored
 * calendar event ids one dialog at a time to ask whether past donations took place, and shows a
 * medal dialog when the give count changed. The buttons then open the other screens, and the
 * donate and rating paths first check the profile gender.
 */
package cz.quatano.android.vzp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Window;

import cz.quatano.android.vzp.Data;
import cz.quatano.android.vzp.Func;
import cz.quatano.android.vzp.PushReceiver;
import cz.quatano.android.vzp.R;
import cz.quatano.android.vzp.VzpApp;
import cz.quatano.android.vzp.entity.RatingEntity;

import java.util.Calendar;

public class IntroActivity extends SherlockActivity {

	private Button btnStations;
	private Button btnInfo;
	private Button btnProfile;
	private Button btnDonateBlood;

	private Button btnRating;

	/**
	 * Set by the background thread and read in finishDataRun; a blank value means loading
	 * succeeded.
	 */
	String err = "";
	/**
	 * Runs on a background thread. err is read only after runOnUiThread hands control to
	 * finishDataRun.
	 */
	Runnable loadDataRun = new Runnable() {
		public void run() {
			err = Data.loadStations();
			Data.setLastKnownLocation(Func.getLastKnownLocation());
			Data.setStationsSort(2);
			
			if (Func.isBlank(VzpApp.getProfileToken()))
				PushReceiver.register(VzpApp.instance);
			
			runOnUiThread(finishDataRun);
		}
	};

	Runnable finishDataRun = new Runnable() {
		public void run() {
			setSupportProgressBarIndeterminateVisibility(false);
			if (!Func.isBlank(err)){
				Toast.makeText(IntroActivity.this, R.string.conn_error, Toast.LENGTH_LONG).show();
			}

			// Snapshot of the give count before the checks, so checkDonations can detect a change;
			// the event ids come from a comma-separated profile string.
			_orgCountDonate = VzpApp.getProfileGiveCount();
			_idEventList = VzpApp.getProfileDateDonates().split(",");
			checkDonations(IntroActivity.this);

			// checkDonations may return while a question dialog is still open; that dialog cannot
			// be cancelled, so the enabled buttons stay behind it until it is answered.
			setEnabledButton(true);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Requested before the content view is set, because window features cannot be requested
		// after that.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.intro_activity);

		getSupportActionBar().setTitle(R.string.vzp_name);

		btnStations = (Button) findViewById(R.id.btnStations);
		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnProfile = (Button) findViewById(R.id.btnProfile);
		btnRating = (Button) findViewById(R.id.btnRating);
		btnDonateBlood = (Button) findViewById(R.id.btnDonateBlood);

		// Buttons stay disabled until finishDataRun has run after loading.
		setEnabledButton(false);

		Thread loadData = new Thread(loadDataRun);
		setSupportProgressBarIndeterminateVisibility(true);
		loadData.start();
	}

	// Button Click Event
	public void onButtonClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnDonateBlood:
			// A negative getProfileGender() sends the user to ProfileActivity first.
			if (VzpApp.getProfileGender() < 0) {
				intent = new Intent(IntroActivity.this, ProfileActivity.class);
				// Tells ProfileActivity the user came from the donate path.
				intent.putExtra("SHOW_NEAR_STATIONS", true);
			} else {
				intent = new Intent(IntroActivity.this, StationsNearActivity.class);
			}
			break;
		case R.id.btnStations:
			intent = new Intent(IntroActivity.this, StationsActivity.class);
			break;
		case R.id.btnInfo:
			intent = new Intent(IntroActivity.this, InfoActivity.class);
			break;
		case R.id.btnProfile:
			intent = new Intent(IntroActivity.this, ProfileActivity.class);
			break;
		case R.id.btnRating:
			// Ratings need a filled profile; finish=false keeps the home screen open behind the
			// dialog.
			if (VzpApp.getProfileGender() < 0) {
				showDialogIfEmptyProfile(IntroActivity.this, false);
				return;
			}
			intent = new Intent(IntroActivity.this, RatingActivity.class);
			break;
		}

		startActivity(intent);
	}

	private void setEnabledButton(boolean value) {
		btnStations.setEnabled(value);
		btnInfo.setEnabled(value);
		btnProfile.setEnabled(value);

		btnRating.setEnabled(value);
		btnDonateBlood.setEnabled(value);
	}

	/**
	 * Position in _idEventList where checkDonations resumes, kept across calls so each dialog
	 * answer continues with the next id.
	 */
	int _index = 0;
	int _orgCountDonate = 0;
	String[] _idEventList = null;

	/**
	 * Looks up each event id from _index onward. For a past event it shows a non-cancellable
	 * yes/no dialog, stores index+1 in _index and returns; both buttons call back in to resume,
	 * and yes also adds one to the give count and sets the give date. Example: ids "5","9" with 5
	 * past and 9 future: the first call asks about 5 and sets _index to 1; the answer's call then
	 * sees that 9 is in the future, records its date, leaves the loop and compares counts. A
	 * future event updates lastCalendarDate, and an id with no event is passed to setDateDonate
	 * with false.
	 */
	static void checkDonations(final IntroActivity activity) {
		final Calendar currentDate = Calendar.getInstance();
		final Calendar donateDate = Calendar.getInstance();

		int index = activity._index;
		for (; index < activity._idEventList.length; index++) {
			try {
				Cursor cur = activity.getContentResolver().query(Uri.parse(CalendarActivity.calendarEventURL), null,
						CalendarActivity.id + "=" + activity._idEventList[index], null, null);

				if (cur.getCount() > 0) {
					cur.moveToFirst();
					donateDate.setTimeInMillis(cur.getLong(cur.getColumnIndex(CalendarContract.Events.DTSTART)));
					cur.close();

					// Compares instants, so an 8:00 event counts as past from 8:00 onward on the
					// same day.
					if (donateDate.compareTo(currentDate) < 0) {
						final String dateDonate = Func.calendarToStringDate(donateDate);
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.NormalAlertDialog));

						alertDialog.setMessage(dateDonate + " " + activity.getResources().getString(R.string.is_blood_taking_dialog))
						.setCancelable(false)
						.setPositiveButton(R.string.yes_dialog, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								VzpApp.setProfileGiveCount(VzpApp.getProfileGiveCount() + 1);
								VzpApp.setProfileGiveDate(dateDonate);
								dialog.cancel();
								checkDonations(activity);
							}
						}).setNegativeButton(R.string.no_dialog, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
								checkDonations(activity);
							}
						});
						alertDialog.create().show();

						// show() does not wait for the user, so this id is passed to setDateDonate
						// with false before the question is answered.
						Data.setDateDonate(Long.parseLong(activity._idEventList[index]), false);
						activity._index = (++index);
						return;
						
					} else {
						Data.lastCalendarDate = Func.calendarToStringDate(donateDate);
					}
				} else {
					cur.close();
					Data.setDateDonate(Long.parseLong(activity._idEventList[index]), false);
				}
			} catch (Exception e) { }
		}

		// A medal is only considered when at least one "yes" changed the count since the snapshot.
		if (activity._orgCountDonate != VzpApp.getProfileGiveCount()) {
			RatingEntity rating = RatingActivity.isNewRating(activity, activity._orgCountDonate, VzpApp.getProfileGiveCount(), false);
			if (rating != null) {
				String str = String.format(activity.getResources().getString(R.string.new_medal_rating_dialog), rating.name);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.NormalAlertDialog));
				alertDialog.setMessage(str)
				.setTitle(R.string.rating)
				.setIcon(rating.icon)
				.setPositiveButton(R.string.close_dialog, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
				alertDialog.create().show();
			}
		}
		// Cleared once every id has been handled.
		activity._idEventList = null;
	}
	
	/**
	 * Static so any activity can prompt for a missing profile. "Fill" opens ProfileActivity with
	 * CLEAR_TOP|SINGLE_TOP, which reuses an instance already in the task and closes the activities
	 * above it. When finish is true, the calling activity also closes; "Close" only dismisses the
	 * dialog.
	 */
	public static void showDialogIfEmptyProfile(final Activity activity, final boolean finish) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.NormalAlertDialog));
		alertDialog.setMessage(R.string.empty_profile)
		.setCancelable(false)
		.setPositiveButton(R.string.fill, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				Intent intent = new Intent(activity, ProfileActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
				if (finish)
					activity.finish();
			}
		}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		alertDialog.create().show();
	}
	
}
