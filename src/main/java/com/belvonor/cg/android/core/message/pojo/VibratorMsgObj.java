package com.belvonor.cg.android.core.message.pojo;

/**
 * Vibrate: effect 1 once for Duration ms, effect 2 the Timings pattern repeated from Repeat.
 */
public class VibratorMsgObj {
    int VibrationEffect;
    long Duration;
    long[] Timings;
    int Repeat;

    public int getVibrationEffect() {
        return VibrationEffect;
    }

    public long getDuration() {
        return Duration;
    }

    public long[] getTimings() {
        return Timings;
    }

    public int getRepeat() {
        return Repeat;
    }
}
