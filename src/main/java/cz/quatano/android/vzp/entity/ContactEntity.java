/*
 * Contact record whose getters store defaults for a missing type or a null value.
 */
package cz.quatano.android.vzp.entity;

import cz.quatano.android.vzp.Func;

public final class ContactEntity {
    public String name;
    public String type;
    public String value;

    public final int getType() {
        if (this.type == null || Func.isBlank(this.type)) {
            this.type = "0";
        }
        // A type that is not an integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(this.type);
    }

    public final String getValue() {
        if (this.value == null) {
            this.value = "";
        }
        return this.value;
    }
}
