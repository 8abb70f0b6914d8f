package com.belvonor.cg.android.core.message.pojo;

/**
 * Single field with no constructor, so a new instance holds 0.
 */
public class DefaultSensor {
    int DefalutSensorId;
}
