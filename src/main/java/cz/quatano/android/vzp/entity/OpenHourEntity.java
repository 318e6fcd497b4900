/*
 * One opening interval with times stored as hhmm integers.
 */
package cz.quatano.android.vzp.entity;

public final class OpenHourEntity {
    public int from;
    public int to;

    public final boolean isTime() {
        return this.from > 0 && this.to > 0;
    }

    public final String getTime() {
        String l_ret = "";
        if (isTime()) {
            // Splits hhmm integers into hours and minutes: from=730, to=1530 gives "07:30 -
            // 15:30".
            l_ret = String.format("%02d:%02d", this.from / 100, this.from % 100) + " - " + String.format("%02d:%02d", this.to / 100, this.to % 100);
        }
        return l_ret;
    }
}
