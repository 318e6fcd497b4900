/*
 * Base class for the app's Robolectric tests. Before each test it copies the default station data
 * to a temp file and serves it from a fresh StationServer. It then points the app at that server,
 * registers the calendar provider and resets static state in Data and the posts list. After each
 * test it stops the server and deletes the copy. Subclasses drive the UI through the helpers:
 * startIntro launches and waits for loading, next follows a started activity, click and resolve
 * press views and register other apps, and texts reads the screen.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.android.Facebook;

import cz.quatano.android.vzp.activity.IntroActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.CalendarProvider;
import stub.StationServer;

/**
 * Shared set-up: each test gets the station server stand-in on its own copy of the data file, the
 * calendar stand-in, and Data's static state cleared (statics outlive a test under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StationServer server;
	protected File dataFile;

	@Before
	public void startServer() throws Exception {
		// A per-test copy lets a test rewrite the served data without touching the shared default
		// file.
		dataFile = File.createTempFile("stations", ".json");
		Files.copy(StationServer.DEFAULT_DATA_FILE.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		server = new StationServer(dataFile, 0);
		server.start();
		pointAt(server.getUrl());
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		// Every Data field a test might touch is reset here; a new static added to Data needs
		// resetting too, or one test's state leaks into the next.
		Data.getStationList().clear();
		Arrays.fill(Data.getStationsFilter(), false);
		Data.setStationSearch("");
		Data.lastCalendarDate = "";
		Data.setLastKnownLocation(null);
		// The field is cleared by reflection by its name, so renaming it in Data breaks this line
		// at run time.
		ReflectionHelpers.setStaticField(Data.class, "currentStation", null);
		Facebook.getPosts().clear();
	}

	@After
	public void stopServer() {
		server.stop();
		dataFile.delete();
	}

	/** Points the app's JSON-RPC client at another address (it is made once and kept). */
	protected static void pointAt(String url) {
		System.setProperty("vzp.server", url);
		// Clearing the cached client makes the next Data.getServer build a new one from the
		// property; without it the old address would stay in use.
		ReflectionHelpers.setStaticField(Data.class, "server", null);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms give the ten seconds. The final idle and assert run even after a
		// timeout, so a condition that turns true on that last idle still passes.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Starts the app at its launcher screen and waits until the stations have loaded. */
	protected static IntroActivity startIntro() throws InterruptedException {
		final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		idleUntil(() -> intro.findViewById(R.id.btnStations).isEnabled());
		return intro;
	}

	/** Checks that `from` started `type` and creates that activity from the intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the captured intent so its extras reach onCreate; setup takes the activity
		// through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the visible view (an action bar item, a button) that shows this text or description. */
	protected static void click(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		// Content descriptions are matched too, so icon-only action bar items can be found. Only
		// the first match is clicked, so the text should be unique on screen.
		activity.getWindow().getDecorView().findViewsWithText(views, text,
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertTrue("nothing shows " + text, !views.isEmpty());
		views.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets an activity of another app handle the intent. */
	protected static void resolve(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "other.app";
		info.activityInfo.name = "other.app.Main";
		// Registered on the app's package manager, so queryIntentActivities, and so
		// IntentUtils.isIntentAvailable, now finds an activity for this intent.
		shadowOf(VzpApp.instance.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** The visible texts under a view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> result = new ArrayList<String>();
		// An invisible view drops its whole subtree, and empty texts are left out.
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				result.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					result.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return result;
	}
}
