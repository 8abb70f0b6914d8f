package com.belvonor.cg.android.core.message.pojo;

import com.google.gson.annotations.SerializedName;

public class HasAmplitudeControlObj {
    /**
     * The JSON key comes from this annotation, not the field name. Match it character for
     * character wherever this JSON is read or written.
     */
    @SerializedName("hasAmplitudeControl ")
    private boolean hasAmplitudeControl;

    public HasAmplitudeControlObj(boolean hasAmplitudeControl) {
        this.hasAmplitudeControl = hasAmplitudeControl;
    }

    public boolean isHasAmplitudeControl() {
        return hasAmplitudeControl;
    }

    public void setHasAmplitudeControl(boolean hasAmplitudeControl) {
        this.hasAmplitudeControl = hasAmplitudeControl;
    }

    @Override
    public String toString() {
        return "HasAmplitudeControlObj{" +
                "hasAmplitudeControl=" + hasAmplitudeControl +
                '}';
    }
}
