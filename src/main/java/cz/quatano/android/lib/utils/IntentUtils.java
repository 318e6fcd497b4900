/*
 * Helpers for launching activities: a check that an intent would resolve, and a view intent for a
 * web address.
 */
package cz.quatano.android.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class IntentUtils {

    /**
     * True when some activity on the device resolves the intent.
     */
    public static boolean isIntentAvailable(Intent intent, Context context) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
        // what startActivity requires.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static Intent getOpenBrowserIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
