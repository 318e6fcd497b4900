/*
 * Presses every intro button and checks which activity each starts. press clicks and flushes the
 * main looper; next asserts the started activity and builds it. Rating and Donate blood are
 * pressed twice, before and after a gender is set.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import cz.quatano.android.vzp.activity.InfoActivity;
import cz.quatano.android.vzp.activity.IntroActivity;
import cz.quatano.android.vzp.activity.ProfileActivity;
import cz.quatano.android.vzp.activity.RatingActivity;
import cz.quatano.android.vzp.activity.StationsActivity;
import cz.quatano.android.vzp.activity.StationsNearActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

public class IntroButtonsTest extends AppTestBase {

	private static IntroActivity press(IntroActivity intro, int id) {
		intro.findViewById(id).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return intro;
	}

	/** Job 2: each intro button opens its screen; Rating and Donate blood ask for the profile first. */
	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		IntroActivity intro = startIntro();
		next(press(intro, R.id.btnStations), StationsActivity.class);
		next(press(intro, R.id.btnInfo), InfoActivity.class);
		next(press(intro, R.id.btnProfile), ProfileActivity.class);
		// Before a gender is set, Rating shows the empty-profile dialog, whose positive button
		// opens the profile instead.
		press(intro, R.id.btnRating);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(intro.getString(R.string.empty_profile), Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		next(intro, ProfileActivity.class);
		// Donate blood with an empty profile opens the profile with SHOW_NEAR_STATIONS, so saving
		// it continues to nearby stations.
		ProfileActivity profile = next(press(intro, R.id.btnDonateBlood), ProfileActivity.class);
		assertTrue(profile.getIntent().getBooleanExtra("SHOW_NEAR_STATIONS", false));
		// Setting the gender alone lets both guarded buttons open their screens directly.
		VzpApp.setProfileGender(1);
		next(press(intro, R.id.btnRating), RatingActivity.class);
		next(press(intro, R.id.btnDonateBlood), StationsNearActivity.class);
	}
}
