package com.talrafen.varasservice.Model;

/**
 * One position of the bus on a trip.
 */
public class MapPoint {
    public double lat;
    public double lng;
    public long trip;
    /**
     * Unix seconds.
     */
    long time;
    int speed;

    public long getTime() {
        return time;
    }

    public int getSpeed() {
        return speed;
    }
}
