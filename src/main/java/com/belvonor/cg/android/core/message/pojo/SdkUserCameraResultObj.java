package com.belvonor.cg.android.core.message.pojo;

/**
 * Reply to the SDK camera request: an error alone, a photo (type 1) or a video (type 2).
 */
public class SdkUserCameraResultObj {
    int errorType;
    int type;
    String url;
    int edit;
    String videoId;
    double duration;
    String thumbPath;
    int width;
    int height;

    public SdkUserCameraResultObj(int errorType) {
        this.errorType = errorType;
    }

    public SdkUserCameraResultObj(int errorType, String url, int edit) {
        this.errorType = errorType;
        this.type = 1;
        this.url = url;
        this.edit = edit;
    }

    public SdkUserCameraResultObj(int errorType, String videoId, double duration, String thumbPath, int width, int height) {
        this.errorType = errorType;
        this.type = 2;
        this.videoId = videoId;
        this.duration = duration;
        this.thumbPath = thumbPath;
        this.width = width;
        this.height = height;
    }
}
