/*
 * Response body carrying all stations and an integer lastUpdate value.
 */
package cz.quatano.android.vzp.entity;

public class GetAllDataResponse {
    public int lastUpdate;
    public StationEntity[] stations;
}
