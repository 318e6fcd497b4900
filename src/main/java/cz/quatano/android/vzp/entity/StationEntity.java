/*
 * Station record whose getters store a default in place of null for strings, nested entities and
 * arrays, while the coordinate getters parse the lat and lon strings. toString() caches a name
 * with accents removed and getDistance() caches a distance once one is known, so later changes to
 * names or coordinates do not alter either cached value.
 */
package cz.quatano.android.vzp.entity;

import android.location.Location;

import cz.quatano.android.lib.utils.StringUtils;
import cz.quatano.android.vzp.Data;
import cz.quatano.android.vzp.Func;

public final class StationEntity{
    public AddressEntity address;
    public BloodTypesEntity bloodTypes;
    public ContactEntity[] contacts;
    public boolean deleted = false;
    public String detailInfo;
    public String hospitalName;
    public int id;
    public String lat;
    public String lon;
    private String m_asciiName;
    public OpenHourEntity[] openHours;
    /**
     * Any negative value makes getDistance() try again to compute it.
     */
    private double m_distance = -1.0d;
    public String stationName;

    public final String getHospitalName() {
        if (this.hospitalName == null) {
            this.hospitalName = "";
        }
        return this.hospitalName;
    }

    public final String getStationName() {
        if (this.stationName == null) {
            this.stationName = "";
        }
        return this.stationName;
    }

    public final double getLat() {
        // A null lat, or one Func.isBlank accepts, is stored as "0" and parses to 0.0; other
        // non-numeric text makes parseDouble throw.
        if (this.lat == null || Func.isBlank(this.lat)) {
            this.lat = "0";
        }
        return Double.parseDouble(this.lat);
    }

    public final double getLon() {
        if (this.lon == null || Func.isBlank(this.lon)) {
            this.lon = "0";
        }
        return Double.parseDouble(this.lon);
    }

    public final String getDetailInfo() {
        if (this.detailInfo == null) {
            this.detailInfo = "";
        }
        return this.detailInfo;
    }

    public final AddressEntity getAddress() {
        if (this.address == null) {
            this.address = new AddressEntity();
        }
        return this.address;
    }

    public final BloodTypesEntity getBloodTypes() {
        if (this.bloodTypes == null) {
            this.bloodTypes = new BloodTypesEntity();
        }
        return this.bloodTypes;
    }

    public final OpenHourEntity[] getOpenHours() {
        if (this.openHours == null) {
            this.openHours = new OpenHourEntity[0];
        }
        return this.openHours;
    }

    public final ContactEntity[] getContacts() {
        if (this.contacts == null) {
            this.contacts = new ContactEntity[0];
        }
        return this.contacts;
    }

    @Override
    public final String toString() {
        if (this.m_asciiName == null) {
            // Built once from the station and hospital names joined by a space, with empty strings
            // used for null names.
            this.m_asciiName = StringUtils.unAccent(getStationName() + " " + getHospitalName());
        }
        return this.m_asciiName;
    }

    // Distance in metres from the last known location, -1 when no location is known
    public final double getDistance() {
        if (this.m_distance < 0.0d) {
            // Coordinates are read before the location lookup, so a malformed lat or lon throws
            // even when no location is known.
            double l_lat = getLat();
            double l_lon = getLon();
            this.m_distance = -1.0d;
            Location l_location = Data.getLastKnownLocation();
            // With no known location the distance stays -1, so the next call tries again.
            if (l_location != null) {
                Location l_loc2 = new Location("");
                l_loc2.setLatitude(l_lat);
                l_loc2.setLongitude(l_lon);
                // distanceTo returns metres as a float, widened here to double.
                this.m_distance = l_location.distanceTo(l_loc2);
            }
        }
        return this.m_distance;
    }
}
