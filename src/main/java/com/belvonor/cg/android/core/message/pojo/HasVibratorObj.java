package com.belvonor.cg.android.core.message.pojo;

import com.google.gson.annotations.SerializedName;

public class HasVibratorObj {
    /**
     * JSON key comes from the annotation. The field is private, so access goes through the getter
     * and setter.
     */
    @SerializedName("hasVibrator")
    private boolean hasVibrator;

    public HasVibratorObj(boolean hasVibrator) {
        this.hasVibrator = hasVibrator;
    }

    public boolean isHasVibrator() {
        return hasVibrator;
    }

    public void setHasVibrator(boolean hasVibrator) {
        this.hasVibrator = hasVibrator;
    }

    @Override
    public String toString() {
        return "HasVibratorObj{" +
                "hasVibratorObj=" + hasVibrator +
                '}';
    }
}
