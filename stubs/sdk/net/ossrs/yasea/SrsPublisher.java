// Stand-in for the yasea RTMP library's SrsPublisher: no RTMP server can be had, so publishing only reports itself connected.
package net.ossrs.yasea;

import android.util.Log;

import com.github.faucamp.simplertmp2.RtmpHandler;

public class SrsPublisher {
    private static final String TAG = "SrsPublisher";
    private final SrsCameraView mCameraView;
    private RtmpHandler mRtmpHandler;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mOutputWidth;
    private int mOutputHeight;

    public SrsPublisher(SrsCameraView view) {
        mCameraView = view;
    }

    public void setEncodeHandler(SrsEncodeHandler handler) {
    }

    public void setRtmpHandler(RtmpHandler handler) {
        mRtmpHandler = handler;
    }

    public void setRecordHandler(SrsRecordHandler handler) {
    }

    public void setPreviewResolution(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public void setOutputResolution(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void setOrientation(int orientation) {
    }

    public void setVideoHDMode() {
    }

    public void setSendVideoOnly(boolean videoOnly) {
    }

    public void startCamera() {
        mCameraView.startCamera();
    }

    /** Marks the camera as encoding and reports connecting, then connected, to the RtmpHandler. */
    public void startPublish(String url) {
        Log.i(TAG, "publish " + mOutputWidth + "x" + mOutputHeight + " (preview " + mPreviewWidth + "x"
                + mPreviewHeight + ") to " + url);
        mCameraView.mIsEncoding = true;
        if (mRtmpHandler != null) {
            mRtmpHandler.notifyRtmpConnecting("Connecting to " + url);
            mRtmpHandler.notifyRtmpConnected("Connected to " + url);
        }
    }

    public void stopPublish() {
        mCameraView.mIsEncoding = false;
        if (mRtmpHandler != null) {
            mRtmpHandler.notifyRtmpStopped();
        }
    }

    public void stopRecord() {
    }

    public int getCameraId() {
        return mCameraView.getCameraId();
    }

    public void switchCameraFace(int id) {
        mCameraView.setCameraId(id);
        mCameraView.startCamera();
    }
}
