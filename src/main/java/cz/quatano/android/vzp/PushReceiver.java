/*
 * Handles Google's C2DM push messaging: register asks the C2DM service for a registration id, and
 * onReceive takes the broadcasts that come back. A REGISTRATION broadcast stores the returned id
 * via VzpApp.setProfileToken or logs the error; a RECEIVE broadcast turns its payload into a
 * status-bar notification that opens StationDetailActivity for the given station.
 */
package cz.quatano.android.vzp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.quatano.android.lib.logging.Log;
import cz.quatano.android.vzp.activity.StationDetailActivity;

public class PushReceiver extends BroadcastReceiver
{

	/**
	 * Source of notification ids and request codes; being static, it restarts at 1 whenever the
	 * process starts.
	 */
	static int _id = 1;

	public static final void register(Context context)
	{

		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// Service intents must name their package since Android 5; the C2DM service lives in GSF.
		registrationIntent.setPackage("com.google.android.gsf");
		// The app extra is a broadcast PendingIntent through which the registration service
		// identifies this application.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "sender@example.com");
		context.startService(registrationIntent);
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{

		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
		{
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			// Extras are checked in the order error, unregistered, registration_id, so an error
			// wins even when an id is also present.
			if (error != null)
			{
				Log.e("c2dm: registration failed - " + error);
			}
			else if (unregistered != null)
			{
				// Unregistration done
				Log.i();
			}
			else if (registrationId != null)
			{
				Log.i("c2dm: registration");
				VzpApp.setProfileToken(registrationId);
			}
		}
		else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
		{
			String payload = intent.getExtras().getString("payload");
			String stationId = intent.getExtras().getString("stationId");
			Log.i("c2dm: Message: " + stationId + " - " + payload);

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			long when = System.currentTimeMillis();
			// The payload serves as ticker and body text; the title is the app name.
			Notification notification = new Notification(R.drawable.ic_launcher, payload, when);

			Intent notintent = new Intent(context, StationDetailActivity.class);
			notintent.putExtra("stationId", stationId);
			notintent.putExtra("title", payload);
			// NEW_TASK is required to start an activity from a notification outside an activity;
			// CLEAR_TOP reuses an existing StationDetailActivity on the stack.
			notintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

			// Each notification's PendingIntent gets its own request code, so it keeps its own extras.
			PendingIntent pintent = PendingIntent.getActivity(context, _id, notintent, 0);
			notification.setLatestEventInfo(context, context.getString(R.string.app_name), payload, pintent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Post-increment gives the next message a new id, so earlier notifications stay
			// visible instead of being replaced.
			nm.notify(_id++, notification);
		}
	}
}
