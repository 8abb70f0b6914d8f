package com.belvonor.cg.android.core.message.pojo;

/**
 * Stop streaming the sensor of this type.
 */
public class StopMonitor {
    public int Type;
}
