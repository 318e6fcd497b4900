package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.vzp.activity.StationDetailActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

	private static void send(String action, String... extras) {
		Intent intent = new Intent(action);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 13: a registration reply stores the token, an error stores nothing. */
	@Test
	public void registrationStoresToken() {
		send("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		assertEquals("", VzpApp.getProfileToken());
		send("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "tok");
		assertEquals("tok", VzpApp.getProfileToken());
	}

	/** Job 13: a message posts a notification that opens the station's detail, which loads and shows it. */
	@Test
	public void messageOpensStationDetail() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		send("com.google.android.c2dm.intent.RECEIVE", "stationId", "2", "payload", "text");
		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		Intent intent = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals(StationDetailActivity.class.getName(), intent.getComponent().getClassName());
		final StationDetailActivity detail = Robolectric.buildActivity(StationDetailActivity.class, intent).setup().get();
		idleUntil(() -> ((TextView) detail.findViewById(R.id.textAddress)).getText().toString().contains("Fakultní nemocnice Brno"));
		final StationDetailActivity next = Robolectric.buildActivity(StationDetailActivity.class, intent.putExtra("stationId", "1")).setup().get();
		idleUntil(() -> ((TextView) next.findViewById(R.id.textAddress)).getText().toString().contains("Praze"));
		assertEquals(1, ((ViewGroup) next.findViewById(R.id.layoutMapBox)).getChildCount());
	}
}
