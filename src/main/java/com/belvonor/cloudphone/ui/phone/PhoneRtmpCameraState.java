package com.belvonor.cloudphone.ui.phone;

import com.pedro.encoder.input.video.CameraHelper;

/**
 * State of the RTMP camera that PhoneViewModel posts: an error code of -1 carries only the torch
 * state; 0 reports the camera opened and any other code a failure.
 */
public class PhoneRtmpCameraState {
    private final boolean openLight;
    private final int errorCode;

    public PhoneRtmpCameraState(boolean openLight, CameraHelper.Facing facing) {
        this(openLight);
    }

    public PhoneRtmpCameraState(boolean openLight) {
        this.openLight = openLight;
        this.errorCode = -1;
    }

    public PhoneRtmpCameraState(int errorCode) {
        this.openLight = false;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isOpenLight() {
        return openLight;
    }
}
