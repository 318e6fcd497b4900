/*
 * Address holder whose getters store an empty string in place of a null field, so they never
 * return null.
 */
package cz.quatano.android.vzp.entity;

public final class AddressEntity {
    public String city;
    public String street;
    public String zip;

    public final String getCity() {
        if (this.city == null) {
            this.city = "";
        }
        return this.city;
    }

    public final String getStreet() {
        if (this.street == null) {
            this.street = "";
        }
        return this.street;
    }

    public final String getZip() {
        String l_ret;
        if (this.zip == null) {
            this.zip = "";
        }
        l_ret = this.zip;
        // Only a five-character value is split after its third character: "12345" returns "123
        // 45", while the stored field keeps "12345".
        if (this.zip.length() == 5) {
            l_ret = this.zip.substring(0, 3) + " " + this.zip.substring(3, 5);
        }
        return l_ret;
    }
}
