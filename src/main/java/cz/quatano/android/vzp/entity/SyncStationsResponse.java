/*
 * Station sync response: a stations array plus a lastUpdate integer.
 */
package cz.quatano.android.vzp.entity;

public class SyncStationsResponse {
    public int lastUpdate;
    public StationEntity[] stations;
}
