package com.belvonor.cg.android.core.message.pojo;

/**
 * A place to show on the map (marker request); the select request may leave it empty.
 */
public class OpenMapMsg {
    double Latitude;
    double Longitude;
    String Description;

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public String getDescription() {
        return Description;
    }
}
