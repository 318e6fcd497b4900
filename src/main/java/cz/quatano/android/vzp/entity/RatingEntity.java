/*
 * Mutable holder for a rating's name, description, icon, numeric value and two flags.
 */
package cz.quatano.android.vzp.entity;

import android.graphics.drawable.Drawable;

public final class RatingEntity {
    public String desc = "";
    public Drawable icon = null;
    public boolean isDrop = false;
    public boolean isEnabled = false;
    public String name = "";
    public int value = 0;
}
