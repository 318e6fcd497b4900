/*
 * Request body holding only a lastUpdate integer for syncing stations.
 */
package cz.quatano.android.vzp.entity;

public final class SyncStationsRequest {
    public int lastUpdate;
}
