/*
 * One long walk through the profile screen. It covers arrival from Donate blood, the home-stations
 * box, the field checks, the date picker, saving and a second visit. pickDate opens the date
 * field's picker, sets the date and confirms it. Saved values are read back from VzpApp.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import cz.quatano.android.vzp.activity.IntroActivity;
import cz.quatano.android.vzp.activity.ProfileActivity;
import cz.quatano.android.vzp.activity.StationDetailActivity;
import cz.quatano.android.vzp.activity.StationsNearActivity;
import cz.quatano.android.vzp.entity.StationEntity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

	/** Job 8: profile fields, date picker, save, first-visit dialog once, home stations list. */
	@Test
	public void profileIsFilledSavedAndListsHomeStations() throws Exception {
		IntroActivity intro = startIntro();
		// Stations 1 and 3 are marked as home before the profile opens, so the box lists them.
		Data.setHomeStation(1, true);
		Data.setHomeStation(3, true);
		intro.findViewById(R.id.btnDonateBlood).performClick();
		ProfileActivity p = next(intro, ProfileActivity.class);
		assertEquals(p.getString(R.string.profile_first_dialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		View box = p.findViewById(R.id.layoutHomeStationsBox);
		// Three children for two home stations; the first child is a station row tagged with its
		// StationEntity.
		assertEquals(3, ((ViewGroup) box).getChildCount());
		View row = ((ViewGroup) box).getChildAt(0);
		StationEntity first = (StationEntity) row.getTag();
		assertTrue(texts(box).contains(first.getStationName()));
		row.performClick();
		assertEquals(StationDetailActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertSame(first, Data.getCurrentStation());
		// Two confirmed long clicks remove both home stations; with none left, the box and its
		// caption are hidden.
		for (int i = 0; i < 2; i++) {
			((ViewGroup) box).getChildAt(0).performLongClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(Data.isHomeStation(first.id));
		assertEquals(View.GONE, box.getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.textHomeStationsCaption).getVisibility());

		((Spinner) p.findViewById(R.id.spinnerSex)).setSelection(1);
		((Spinner) p.findViewById(R.id.spinnerBloodType)).setSelection(2);
		((EditText) p.findViewById(R.id.editName)).setText("Jana");
		((EditText) p.findViewById(R.id.editCity)).setText("Kolín");
		EditText count = (EditText) p.findViewById(R.id.editCountOfDonates);
		String kept = "";
		// Each text is typed and focus moved away. Only "7" survives, so 0 and non-numbers are
		// cleared when the field loses focus.
		for (String text : new String[] {"0", "x", "7"}) {
			count.requestFocus();
			count.setText(text);
			p.findViewById(R.id.editName).requestFocus();
			kept += count.getText();
		}
		assertEquals("7", kept);

		EditText date = (EditText) p.findViewById(R.id.editLastDonate);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A date after today is refused with a toast, and the field shows today instead.
		pickDate(date, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		assertEquals(p.getString(R.string.date_after_error), ShadowToast.getTextOfLatestToast());
		assertEquals(Func.calendarToStringDate(Calendar.getInstance()), date.getText().toString());
		// Months are zero-based, so 2 is March and the field reads 15.03.2012.
		pickDate(date, 2012, 2, 15);
		assertEquals("15.03.2012", date.getText().toString());

		click(p, p.getString(R.string.saveProfile));
		assertEquals(StationsNearActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// Gender 1, the name and town, blood type position 2, count 7 and the picked date, in that
		// order.
		assertEquals("1 Jana Kolín 2 7 15.03.2012", VzpApp.getProfileGender() + " " + VzpApp.getProfileName() + " " + VzpApp.getProfileTown()
				+ " " + VzpApp.getProfileBloodType() + " " + VzpApp.getProfileGiveCount() + " " + VzpApp.getProfileGiveDate());

		// The first-visit dialog shows only once: the second visit adds no dialog, so the latest
		// one is unchanged.
		Dialog last = ShadowDialog.getLatestDialog();
		intro.findViewById(R.id.btnProfile).performClick();
		ProfileActivity again = next(intro, ProfileActivity.class);
		assertSame(last, ShadowDialog.getLatestDialog());
		assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerSex)).getSelectedItemPosition());
		again.findViewById(R.id.editLastDonate).performClick();
		// The picker opens at the saved date's year.
		assertEquals(2012, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
		// Saving from the plain Profile button returns to the intro rather than the nearby
		// stations.
		click(again, again.getString(R.string.saveProfile));
		Intent intent = shadowOf(again).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
	}

	private static void pickDate(EditText field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
