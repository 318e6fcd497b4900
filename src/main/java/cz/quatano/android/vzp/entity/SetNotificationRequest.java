/*
 * Request body with a token and station IDs; platform defaults to "android".
 */
package cz.quatano.android.vzp.entity;

public final class SetNotificationRequest {
    public String platform;
    public long[] stationIDs;
    public String token;

    public SetNotificationRequest() {
        this.platform = "android";
    }
}
