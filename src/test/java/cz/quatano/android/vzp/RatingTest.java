/*
 * Checks the award list that RatingActivity builds from the profile's gender, give count, drop
 * count and the static gold-heart flag. Each row is reduced to "title=icon resource name" so the
 * whole list can be compared in one assertion. Enabled rows are then tapped to share through the
 * Facebook stub, whose posts accumulate across the loop. The second test calls the static
 * isNewRating directly with a before and after count.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.android.Facebook;

import cz.quatano.android.vzp.activity.IntroActivity;
import cz.quatano.android.vzp.activity.RatingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RatingTest extends AppTestBase {

	/** Job 9: awards enabled by the profile's counts (female thresholds), reached ones first, gold heart, sharing. */
	@Test
	public void awardsFollowTheProfileAndShareWhenEnabled() throws Exception {
		IntroActivity intro = startIntro();
		VzpApp.setProfileGender(1);
		VzpApp.setProfileGiveCount(60);
		VzpApp.setProfileDropCount(5);
		intro.findViewById(R.id.btnRating).performClick();
		// The flag is set before next builds RatingActivity, so the list includes the gold heart.
		// It is reset in finally because it is static and would otherwise leak into other tests.
		VzpApp.isGoldHeart = true;
		RatingActivity r;
		try {
			r = next(intro, RatingActivity.class);
		} finally {
			VzpApp.isGoldHeart = false;
		}
		ListView list = r.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The icon is identified by the resource id its drawable was created from, then turned
			// into an entry name such as gold_heart.
			int icon = shadowOf(((ImageView) row.findViewById(R.id.imgRatingState)).getDrawable()).getCreatedFromResId();
			rows.add(texts(row).get(0) + "=" + r.getResources().getResourceEntryName(icon));
		}
		// Reached awards come first with their own icons. The unreached ones follow with
		// drop_disabled or medal_disabled.
		assertEquals(List.of("Zlaté srdce=gold_heart", "Zelená kapka=drop_green", "Bronzová kapka=drop_bronze",
				"První odběr=medal_first", "Bronzová medaile=medal_bronze", "Stříbrná medaile=medal_silver",
				"Zlatá medaile=medal_gold", "Zlatá medaile s kapkou=medal_gold_drop", "Stříbrná kapka=drop_disabled",
				"Zlatá kapka=drop_disabled", "Diamantová kapka=drop_disabled", "Diamantová medaile=medal_disabled"), rows);

		String[] names = {"Zlatá medaile s kapkou", "Bronzová kapka", "Zlaté srdce"};
		String[] posts = {r.getString(R.string.fb_send_rating_medal, names[0]), r.getString(R.string.fb_send_rating_drop, names[1]),
				"Získal jsem Zlaté srdce za zájem o dárcovství krve."};
		for (int i = 0; i < names.length; i++) {
			tap(list, rows, names[i]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(r.getString(R.string.fb_send_rating_dialog), shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The lambda needs an effectively final copy of i. After the i-th share the list holds
			// i + 1 posts, so share 0 waits for size 1.
			final int count = i + 1;
			idleUntil(() -> Facebook.getPosts().size() == count);
			assertEquals(posts[i], Facebook.getPosts().get(i));
		}
		// Tapping the disabled diamond medal must open no dialog, so the most recent dialog must
		// still be the same object afterwards.
		Dialog last = ShadowDialog.getLatestDialog();
		tap(list, rows, "Diamantová medaile");
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	/** Job 9: isNewRating gives the award newly reached, per kind and by the profile's sex. */
	@Test
	public void isNewRatingGivesOnlyANewlyReachedAward() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		VzpApp.setProfileGender(0);
		// The first two numbers are the counts before and after. An award is returned only when a
		// threshold lies in between: 0 to 1 reaches the first one and 9 to 10 reaches bronze, but
		// 10 to 11 and 0 to 0 cross nothing.
		assertEquals("První odběr", RatingActivity.isNewRating(activity, 0, 1, false).name);
		assertEquals("Bronzová medaile", RatingActivity.isNewRating(activity, 9, 10, false).name);
		assertNull(RatingActivity.isNewRating(activity, 10, 11, false));
		assertNull(RatingActivity.isNewRating(activity, 0, 0, false));
		// For gender 0, going from 59 to 60 crosses no threshold. For gender 1 the same step
		// yields the gold medal with drop, which is why the thresholds depend on gender.
		assertNull(RatingActivity.isNewRating(activity, 59, 60, false));
		// With the last argument true, the drop series is used: a jump from 4 to 12 yields the
		// silver drop.
		assertEquals("Stříbrná kapka", RatingActivity.isNewRating(activity, 4, 12, true).name);
		VzpApp.setProfileGender(1);
		assertEquals("Zlatá medaile s kapkou", RatingActivity.isNewRating(activity, 59, 60, false).name);
	}

	private static void tap(ListView list, List<String> rows, String name) {
		// Stays -1 when no row matches, and then the adapter is asked for position -1. If several
		// rows match, the last one wins.
		int position = -1;
		for (int i = 0; i < rows.size(); i++) {
			// Matching on name plus "=" keeps "Zlatá medaile" from also matching the row "Zlatá
			// medaile s kapkou".
			if (rows.get(i).startsWith(name + "=")) {
				position = i;
			}
		}
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Running the main looper lets the click's dialog or share work start before the caller
		// reads ShadowAlertDialog.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
