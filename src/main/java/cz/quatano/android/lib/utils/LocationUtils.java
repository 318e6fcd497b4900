/*
 * Returns the GPS provider's cached fix from the system location service without requesting a new
 * one, so the result can be stale or null.
 */
package cz.quatano.android.lib.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationUtils {

    /**
     * The GPS provider's last known location, or null when there is none.
     */
    public static Location getLastKnownGps(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
