// Stand-in for the Baidu location SDK's BDLocation: one fix of the device, taken from an android.location.Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final float speed;

    /** A null location gives an empty fix (all zero). */
    BDLocation(Location location) {
        latitude = location == null ? 0 : location.getLatitude();
        longitude = location == null ? 0 : location.getLongitude();
        altitude = location == null ? 0 : location.getAltitude();
        speed = location == null ? 0 : location.getSpeed();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return "BDLocation{latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude
                + ", speed=" + speed + "}";
    }
}
