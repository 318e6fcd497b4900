/*
 * Reads the app's own package record from the PackageManager: a string from the application
 * meta-data, the version name and the version code. Each method looks up the context's own package
 * name. A NameNotFoundException never reaches the caller: it becomes null, an empty string or
 * zero.
 */
package cz.quatano.android.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppUtils {

    /** Name of the manifest meta-data that holds the maps key. */
    public static final String MAP_KEY = "cz.quatano.android.lib.MAP_KEY";

    /**
     * The maps key declared in the manifest's application meta-data, or null when none is.
     */
    public static String getMapKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so it is checked
            // before the key lookup.
            return info.metaData == null ? null : info.metaData.getString(MAP_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
