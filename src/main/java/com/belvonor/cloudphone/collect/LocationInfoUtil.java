package com.belvonor.cloudphone.collect;

import android.location.Location;

/**
 * Keeps the latest location fix that StartActivity's listener reports, for UploadDeviceInfo.
 */
public class LocationInfoUtil {
    static Location location;

    public static void setLocation(Location location) {
        LocationInfoUtil.location = location;
    }
}
