// Stand-in for the RTMP camera library's CameraHelper (only its Facing enum is used).
package com.pedro.encoder.input.video;

public class CameraHelper {
    public enum Facing {
        BACK, FRONT
    }
}
