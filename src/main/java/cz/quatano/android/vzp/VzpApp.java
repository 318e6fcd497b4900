/*
 * Application subclass that stores itself in the static instance field on creation and offers
 * typed static getters and setters over one private SharedPreferences file holding the user's
 * profile and app state. Every accessor goes through instance, so none may run before onCreate has
 * set it. Each setter commits synchronously before returning. At startup it also sets isGoldHeart
 * when the installed package file was last modified before a fixed cutoff date.
 */
package cz.quatano.android.vzp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Calendar;

/**
 * main app
 * 
 */
public class VzpApp extends Application
{

	/**
	 * Computed once in onCreate; reset to false if the check throws.
	 */
	public static boolean	 isGoldHeart	= false;
	public static VzpApp	 instance;

	@Override
	public void onCreate()
	{
		try
		{
			Calendar installDate = Calendar.getInstance();
			Calendar goldHeartDate = Calendar.getInstance();
			// Calendar.set with year, month and day keeps the current time of day; the month
			// argument is zero-based.
			goldHeartDate.set(2012, 6, 1);
			String appFile = getPackageManager().getApplicationInfo("cz.quatano.android.vzp", 0).sourceDir;

			// The package file's last-modified time is used as the install time.
			installDate.setTimeInMillis(new File(appFile).lastModified());
			
			// Strictly before: a time equal to the cutoff does not qualify.
			if (installDate.before(goldHeartDate))
			{
				isGoldHeart =true;
			}
		}
		catch (Exception ex)
		{
			isGoldHeart = false;
		}

		super.onCreate();
		// Assigned only after the gold-heart check, which uses this directly rather than the
		// static field.
		instance = this;
	}

	public static boolean getFirstProfile()
	{
		// Defaults to true until setFirstProfile writes false; no setter here writes true back.
		return getSharedPreferences().getBoolean("first_profile", true);
	}

	public static void setFirstProfile()
	{
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putBoolean("first_profile", false);
		// commit writes synchronously on the calling thread, so the value is on disk once the
		// setter returns.
		editor.commit();
	}

	public static int getLastUpdate()
	{
		return getSharedPreferences().getInt("last_update", 0);
	}

	public static void setLastUpdate(int lastUpdate)
	{
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putInt("last_update", lastUpdate);
		editor.commit();
	}

	public static String getProfileToken()
	{
		return getSharedPreferences().getString("c2dm_token", "");
	}

	public static void setProfileToken(String token)
	{
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putString("c2dm_token", token);
		editor.commit();
	}

	public static String getProfileName()
	{
		return getSharedPreferences().getString("user_name", "");
	}

	public static void setProfileName(String name)
	{
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putString("user_name", name);
		editor.commit();
	}

	public static int getProfileGender()
	{
		// Stored under the key "gander"; renaming the key would lose values already saved. Returns
		// -1 when unset.
		return getSharedPreferences().getInt("gander", -1);
	}

	public static void setProfileGender(int gender)
	{
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putInt("gander", gender);
		editor.commit();
	}

	public static String getProfileTown()
	{
		return getSharedPreferences().getString("town", "");
	}

	public static void setProfileTown(String town)
	{
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putString("town", town);
		editor.commit();
	}

	public static int getProfileBloodType()
	{
		// Returns 8 when nothing has been stored.
		return getSharedPreferences().getInt("blood_type", 8);
	}

	public static void setProfileBloodType(int blood_type)
	{
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putInt("blood_type", blood_type);
		editor.commit();
	}

	public static int getProfileGiveCount()
	{
		return getSharedPreferences().getInt("give_count", 0);
	}

	public static void setProfileGiveCount(int give_count)
	{
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putInt("give_count", give_count);
		editor.commit();
	}

	public static String getProfileGiveDate()
	{
		return getSharedPreferences().getString("give_date", "");
	}

	public static void setProfileGiveDate(String give_date)
	{
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putString("give_date", give_date);
		editor.commit();
	}

	public static int getProfileDropCount()
	{
		return getSharedPreferences().getInt("drop_count", 0);
	}

	public static void setProfileDropCount(int drop_count)
	{
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putInt("drop_count", drop_count);
		editor.commit();
	}

	public static String getProfileHomeStations()
	{
		return getSharedPreferences().getString("home_stations", "");
	}

	public static void setProfileHomeStations(String home_stations)
	{
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putString("home_stations", home_stations);
		editor.commit();
	}

	public static String getProfileDateDonates()
	{
		return getSharedPreferences().getString("date_donates", "");
	}

	/**
	 * The argument is stored under the key date_donates whatever its parameter name says.
	 */
	public static void setProfileDateDonates(String idevents)
	{
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putString("date_donates", idevents);
		editor.commit();
	}

	private static SharedPreferences getSharedPreferences()
	{
		// Looked up by name on every call; Android returns the same cached instance for one name
		// within a process, so all accessors see each other's commits.
		return instance.getApplicationContext().getSharedPreferences("VZPSharedPreferences", Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getSharedPreferencesEditor()
	{
		// Each setter takes a fresh editor and commits it, so every setter's change is written on
		// its own.
		return getSharedPreferences().edit();
	}

}
