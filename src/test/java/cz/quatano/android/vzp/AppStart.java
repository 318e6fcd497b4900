/*
 * Runs the whole app once under Robolectric with native graphics. start feeds one pass from a
 * local StationServer through the intro screen's loading, then renders the window to a file.
 * printTexts walks the view tree recursively to dump what a user would read. Nothing is asserted,
 * so a timed-out load still prints and saves.
 */
package cz.quatano.android.vzp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.vzp.activity.IntroActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.CalendarProvider;
import stub.StationServer;

/**
 * The start: `mvn -q test -Dtest=AppStart` (not part of the normal test run). Starts the station
 * server stand-in, points the app at it, registers the calendar stand-in, starts VzpApp and
 * IntroActivity as Android would, waits for the stations, prints the screen and saves a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StationServer server = new StationServer(StationServer.DEFAULT_DATA_FILE, 0);
		server.start();
		// Set before the activity is built, so the first station load already goes to this
		// server's address, read back after start.
		System.setProperty("vzp.server", server.getUrl());
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);

		IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
		View button = activity.findViewById(R.id.btnStations);
		// Polls at most 200 times at 50 ms, about ten seconds, idling the main looper each round
		// so the load's posted results reach the UI and enable the button.
		for (int i = 0; i < 200 && !button.isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Stations loaded: " + Data.getStationList().size());
		View root = activity.getWindow().getDecorView();
		printTexts(root);

		// The window has no real screen here, so a fixed 480 by 800 pixel size is measured and
		// laid out before drawing; draw needs the positions that layout gives.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/intro.png");
		// Creates target/screens on the first run; on later runs the folder exists and mkdirs
		// simply returns false.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getPath());
		server.stop();
	}

	/**
	 * Depth first; an invisible or gone view hides its whole subtree, and only non-empty texts are
	 * printed, disabled ones marked.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			TextView text = (TextView) view;
			System.out.println((text.isEnabled() ? "" : "(disabled) ") + text.getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
