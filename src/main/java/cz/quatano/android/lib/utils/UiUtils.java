/*
 * Converts between Android display units with the context's display metrics: dp to pixels through
 * TypedValue.applyDimension, and pixels to sp by dividing by scaledDensity.
 */
package cz.quatano.android.lib.utils;

import android.content.Context;
import android.util.TypedValue;

public final class UiUtils {
    
    public static float dpToPixels(Context context, Float dp){
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Divides by scaledDensity, so the result follows the user's font scale; for example, 32px at
     * scaledDensity 2 gives 16sp.
     */
    public static float pixelsToSp(Context context, Float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }
}
