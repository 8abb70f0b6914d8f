package com.belvonor.cg.android.core.message.pojo;

/**
 * The remote phone asks for the local camera, pushed to the RTMP stream of this id.
 */
public class OpenCameraPreview {
    String rtmpid;

    public String getRtmpid() {
        return rtmpid;
    }
}
