/*
 * Holds static helpers used across the app: choosing a last-known location from the GPS and
 * network providers, editing comma-separated lists of numeric ids kept as plain strings, reading
 * an asset file into a string, converting dd.MM.yyyy dates, and posting a message to the user's
 * Facebook wall. The location and asset helpers reach the application through VzpApp.instance, so
 * they need VzpApp.onCreate to have run first. The four textArray methods share one format:
 * decimal ids joined by commas with no spaces, which is what textArrayAddValue and
 * textArrayDelValue produce.
 */
package cz.quatano.android.vzp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import cz.quatano.android.vzp.activity.RatingActivity;
import cz.quatano.android.vzp.entity.RatingEntity;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Basic functions
 * 
 */
public final class Func
{

	/**
	 * Returns last known location
	 * 
	 * @return the better of the GPS and network locations, or a default
	 *         location if none is known
	 */
	public static Location getLastKnownLocation()
	{
		// Each candidate stays null when its provider is disabled or has no cached fix; fin_loc
		// receives the chosen one.
		Location net_loc = null;
		Location gps_loc = null;
		Location fin_loc = null;
		LocationManager locationManager = (LocationManager) VzpApp.instance.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		// if we have both, get the most accurate
		if (net_loc != null)
		{
			// do the time check first
			if (gps_loc != null)
			{
				//smaller than 0 - net_loc is older, greater than 0 - net_loc is newer
				final long TWO_MINUTES = 1000 * 60 * 2;
				// Positive when the network fix is later: net time 500000 ms and gps time 200000
				// ms give 300000, above the 120000 ms window, so the network fix wins on age
				// alone.
				long timeDelta = net_loc.getTime() - gps_loc.getTime();

				boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
				boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
				boolean isNewer = timeDelta > 0;

				// A gap of more than two minutes either way decides by age only; accuracy is
				// compared just when both fixes lie within two minutes of each other.
				if (isSignificantlyNewer || isSignificantlyOlder)
				{
					// if net_loc is newer then use net_loc
					if (isNewer)
					{
						return net_loc;
					}
					else
					{
						return gps_loc;
					}
				}

				// lets compare accuracies
				int accuracyDelta = (int) (net_loc.getAccuracy() - gps_loc.getAccuracy());
				// getAccuracy is a radius in metres, so a positive delta means the network fix is
				// less precise; the float difference is truncated to int, e.g. 150.7 - 20.2 =
				// 130.5 becomes 130, less accurate but not beyond the 200 threshold.
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// check if they are from the same provider
				String provider1 = net_loc.getProvider();
				String provider2 = gps_loc.getProvider();
				// Two null provider names count as the same provider.
				boolean isFromSameProvider = provider1 == null ? provider2 == null : provider1.equals(provider2);

				// determine whether to use net_loc

				if (isMoreAccurate)
				{
					// Rules apply in order: a more precise network fix wins outright; a newer one
					// wins unless less precise; a newer, less precise one still wins when within
					// 200 and from the same provider; otherwise GPS is kept.
					fin_loc = net_loc;
				}
				else if (isNewer && !isLessAccurate)
				{
					fin_loc = net_loc;
				}
				else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
				{
					fin_loc = net_loc;
				}
				else
				{
					fin_loc = gps_loc;
				}
			}
			else
			{
				// Only the network fix exists.
				fin_loc = net_loc;
			}
		}
		else 
		{
			if (gps_loc != null)
			{
				fin_loc = gps_loc;
			}
			else
			{
				//default location - Prague
				fin_loc =new Location("");
				// Only latitude and longitude are set on this fallback; time and accuracy keep
				// their defaults.
				fin_loc.setLatitude(50.087805);
				fin_loc.setLongitude(14.420457);
			}
		}

		return fin_loc;
	}
	

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isBlank(String txt)
	{
		if (txt == null || txt.trim().length() <= 0)
			return true;
		return false;
	}
	
	/**
	 * Divides by 1000 and formats with no decimals using DecimalFormat's default HALF_EVEN
	 * rounding and no unit text: 1499 gives "1", 2500 gives "2".
	 */
	public static String distanceToUnitString(double distance)
	{
		DecimalFormat df = new DecimalFormat("#");
		return df.format(distance / 1000);
	}
	/**
	 * Wrapping both the list and the value in commas makes only whole entries match: "12,345"
	 * contains 345 but neither 34 nor 45; entries with spaces never match.
	 */
	public static boolean textArrayIsValue(String ids, long value)
	{
		boolean ret = false;
		if (!Func.isBlank(ids))
		{
			ids = "," + ids + ",";
			ret = ids.contains("," + Long.toString(value) + ",");
		}
		return ret;
	}

	public static long[] textArrayGetValues(String ids)
	{
		long[] values = new long[0];
		if (!Func.isBlank(ids))
		{
			String vals[] = ids.split(",");
			values = new long[vals.length];
			for (int i = 0; i < vals.length; i++)
			{
				try
				{
					// Unparseable entries, including empty ones from doubled commas, become 0
					// rather than being skipped, so "5,,x,7" gives {5,0,0,7}.
					values[i] = Long.parseLong(vals[i]);
				}
				catch (Exception ex)
				{
					values[i] = 0;
				}
			}
		}
		return values;

	}

	/**
	 * Drops every entry whose text equals the value exactly: "3,7,3" minus 3 gives "7", "03" is
	 * kept for 3, and removing the only entry yields "".
	 */
	public static String textArrayDelValue(String ids, long value)
	{
		// blank input is returned unchanged
		String retIds = ids;
		if (!Func.isBlank(ids))
		{
			retIds = "";
			String comma = "";
			String strId = Long.toString(value);
			String vals[] = ids.split(",");
			for (String v : vals)
			{
				if (!v.equals(strId))
				{
					retIds += comma + v;
					comma = ",";
				}
			}
		}
		return retIds;
	}

	/**
	 * Appends only when no entry already equals the value's decimal text; blank input, including
	 * whitespace, is replaced by the value alone. "4,9" plus 9 stays "4,9", plus 2 gives "4,9,2".
	 */
	public static String textArrayAddValue(String ids, long value)
	{
		String strId = Long.toString(value);
		if (!Func.isBlank(ids))
		{
			boolean exist = false;
			String vals[] = ids.split(",");
			for (String v : vals)
			{
				exist |= v.equals(strId);
				if (exist)
					break;
			}
			if (!exist)
				ids += "," + Long.toString(value);
		}
		else
			ids = strId;
		return ids;
	}

	/**
	 * Reads once into a buffer sized by available() and decodes with the platform default charset;
	 * any exception yields "", so a missing asset looks like an empty one.
	 */
	public static String fileLoadFromAssets(String filename)
	{

		InputStream file = null;
		byte[] buffer = null;
		String filetext = "";

		try
		{
			file = VzpApp.instance.getAssets().open(filename);
			buffer = new byte[file.available()];
			file.read(buffer);
			filetext = new String(buffer);
		}
		catch (Exception ex)
		{
		}
		finally
		{
			// Closing happens in finally so the stream is released on failure too; close errors
			// are ignored.
			try
			{
				if (file != null)
					file.close();
			}
			catch (Exception ex)
			{

			}
		}
		return filetext;

	}

	public static String calendarToStringDate(Calendar date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		// The formatter uses the given calendar's time zone and calendar system; the pattern pads
		// day and month to two digits.
		sdf.setCalendar(date);

		return sdf.format(date.getTime());
	}

	public static Calendar stringDateToCalendar(String date)
	{
		Calendar ret;
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		try
		{
			// On success the parsed date is read back from the formatter's own calendar, which
			// parse leaves set; parsing is lenient by default, so an out-of-range day rolls into
			// the next month instead of failing.
			sdf.parse(date);
			ret = sdf.getCalendar();
		}
		catch (ParseException e)
		{
			// Unparseable text falls back to the current time.
			ret = Calendar.getInstance();
		}
		return ret;
	}

	/**
	 * Builds three runnables and wires executeSend to the authorize dialog: on completion it runs
	 * on a new thread, performs the blocking Graph requests and posts errmsg or finishmsg back
	 * through runOnUiThread, since toasts and dialogs need the UI thread.
	 */
	public static void sendToFBWall(final Activity activity, final String msg, final boolean rating)
	{
		final String fberr = activity.getResources().getString(R.string.fb_send_wall_error);
		final String fbok = activity.getResources().getString(R.string.fb_send_wall_complete);
		final Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

		final String permissions[] = new String[1];
		permissions[0] = "publish_stream";

		final Runnable errmsg = new Runnable() {
			public void run()
			{
				Toast.makeText(activity, fberr, Toast.LENGTH_SHORT).show();
			}
		};
		final Runnable finishmsg = new Runnable() {
			public void run()
			{
				Toast.makeText(activity, fbok, Toast.LENGTH_SHORT).show();
				if (rating)
				{
					// With rating set, a successful post adds one to the stored drop count and
					// passes the old and new counts to RatingActivity.isNewRating; a non-null
					// entity is announced in a dialog with its name and icon.
					int oldDropCount = VzpApp.getProfileDropCount();
					VzpApp.setProfileDropCount(oldDropCount + 1);
					int newDropCount = VzpApp.getProfileDropCount();
					RatingEntity ratingEntity = RatingActivity.isNewRating(activity, oldDropCount, newDropCount, true);
					if (ratingEntity != null)
					{
						String message = String.format(activity.getResources().getString(R.string.new_drop_rating_dialog), ratingEntity.name);
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
								R.style.NormalAlertDialog));
						builder.setMessage(message).setTitle(R.string.rating).setIcon(ratingEntity.icon)
								.setPositiveButton(R.string.close_dialog, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.cancel();
									}
								});

						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
			}
		};

		final Runnable executeSend = new Runnable() {
			public void run()
			{

				try
				{
					// The result of the first request is discarded; the post itself is a POST to
					// me/feed with the message and an empty description.
					facebook.request("me");
					Bundle bundle = new Bundle();
					bundle.putString("message", msg);
					bundle.putString("description", "");
					String ret = facebook.request("me/feed", bundle, "POST");
					// A null, empty or literal "false" response counts as failure; any other text
					// counts as success.
					if (ret == null || ret.equals("") || ret.equals("false"))
						activity.runOnUiThread(errmsg);
					else
						activity.runOnUiThread(finishmsg);
				}
				catch (Exception e)
				{
					activity.runOnUiThread(errmsg);
				}
			}

		};

		if (!facebook.isSessionValid())
		{
			facebook.authorize(activity, permissions, new DialogListener() {
				@Override
				public void onFacebookError(FacebookError fberror)
				{
					Toast.makeText(activity, fberr, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(DialogError dialogerror)
				{
					Toast.makeText(activity, fberr, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel()
				{
					Toast.makeText(activity, fberr, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Bundle values)
				{
					// Graph requests block on network I/O, so they run on a fresh thread instead
					// of this callback.
					new Thread(executeSend).start();
				}
			});
		}
	}
}
