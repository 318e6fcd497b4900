/*
 * Drives the push receiver with real broadcasts and runs the main looper after each one, so the
 * effects of a receiver can be asserted as soon as send returns. The registration test checks that
 * only a reply carrying registration_id changes the stored profile token. The message test first
 * edits the fixture data file. It then posts two messages and, through notified, finds each
 * notification by its ticker text. It builds the detail activity from the intent that notification
 * saved and checks that the second detail fully replaces what the first one drew.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.MapView;

import cz.quatano.android.vzp.activity.StationDetailActivity;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

	/**
	 * Builds one broadcast from extras read in key/value pairs, so the array must have an even
	 * length. An odd count reads past the end and throws ArrayIndexOutOfBoundsException.
	 */
	private static void send(String action, String... extras) {
		Intent intent = new Intent(action);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Receivers run from the main looper, so without this idle the assertions that follow
		// would still see the old token or no notification.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 13: a registration reply stores the token, an error stores nothing. */
	@Test
	public void registrationStoresToken() {
		// An error reply must leave the token at its initial value. The later registration_id
		// reply is the only one that sets it.
		send("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		assertEquals("", VzpApp.getProfileToken());
		send("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "tok");
		assertEquals("tok", VzpApp.getProfileToken());
	}

	/**
	 * Job 13: each message posts a notification that opens its own station's detail, which loads
	 * and redraws over the current station: one map with only its pin, and the share button and info
	 * box that the previous station hid.
	 */
	@Test
	public void messageOpensStationDetail() throws Exception {
		String data = Files.readString(dataFile.toPath());
		// Removing station 1's info text leaves the first detail with both its share button and
		// its info box hidden. The second detail must then show both again, so a redraw that kept
		// the first station's state would fail.
		Files.writeString(dataFile.toPath(), data.replace("Odběry bez objednání. S sebou si vezměte průkaz pojištěnce a občanský průkaz.", ""));
		// Each message gets its own payload so that notified can tell the two notifications apart
		// by ticker text.
		send("com.google.android.c2dm.intent.RECEIVE", "stationId", "1", "payload", "first");
		send("com.google.android.c2dm.intent.RECEIVE", "stationId", "2", "payload", "second");
		final StationDetailActivity first = Robolectric.buildActivity(StationDetailActivity.class, notified("first")).setup().get();
		// The detail loads its station after setup returns, so the test polls until the address
		// shows the expected hospital before it checks visibility.
		idleUntil(() -> ((TextView) first.findViewById(R.id.textAddress)).getText().toString().contains("Praze"));
		assertEquals(View.GONE, first.findViewById(R.id.btnShareInfo).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.layoutInfoBox).getVisibility());
		final StationDetailActivity second = Robolectric.buildActivity(StationDetailActivity.class, notified("second")).setup().get();
		idleUntil(() -> ((TextView) second.findViewById(R.id.textAddress)).getText().toString().contains("Fakultní nemocnice Brno"));
		ViewGroup mapBox = (ViewGroup) second.findViewById(R.id.layoutMapBox);
		// One child holding one overlay shows that the second station's map replaced the first map
		// instead of being added beside it or adding a second pin layer.
		assertEquals(1, mapBox.getChildCount());
		assertEquals(1, ((MapView) mapBox.getChildAt(0)).getOverlays().size());
		assertEquals(View.VISIBLE, second.findViewById(R.id.btnShareInfo).getVisibility());
		assertEquals(List.of("V sobotu odběry jen pro objednané dárce."), texts(second.findViewById(R.id.layoutInfoBox)));
	}

	/** The intent that the notification with this text opens. */
	private static Intent notified(String text) {
		// Scans every notification that passed through the shadow NotificationManager. The ticker
		// text must match exactly, and the first match wins.
		Application app = RuntimeEnvironment.getApplication();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (text.equals(n.tickerText)) {
				// getSavedIntent unwraps the PendingIntent into a plain Intent, which
				// buildActivity can use to start the detail just as a tap on the notification
				// would.
				Intent intent = shadowOf(n.contentIntent).getSavedIntent();
				assertEquals(StationDetailActivity.class.getName(), intent.getComponent().getClassName());
				return intent;
			}
		}
		// Throwing here makes a missing notification fail with its text, instead of passing null
		// to buildActivity.
		throw new AssertionError("no notification " + text);
	}
}
