// Stand-in for the yasea RTMP library's SrsCameraView: the camera is a device; a plain SurfaceView keeps its state.
package net.ossrs.yasea;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

public class SrsCameraView extends SurfaceView {
    private static final String TAG = "SrsCameraView";
    private int mCameraId;
    private boolean mPreviewing;
    private boolean mTorch;
    boolean mIsEncoding;

    public SrsCameraView(Context context) {
        super(context);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraId(int id) {
        mCameraId = id;
    }

    int getCameraId() {
        return mCameraId;
    }

    public boolean startCamera() {
        mPreviewing = true;
        Log.i(TAG, "camera " + mCameraId + " preview started");
        return true;
    }

    public void startTorch() {
        mTorch = mPreviewing;
        Log.i(TAG, "torch " + (mTorch ? "on" : "off, no preview"));
    }

    public void stopTorch() {
        mTorch = false;
        Log.i(TAG, "torch off");
    }

    /** True while the publisher streams from this camera. */
    public boolean ismIsEncoding() {
        return mIsEncoding;
    }
}
