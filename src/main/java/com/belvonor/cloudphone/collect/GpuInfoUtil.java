package com.belvonor.cloudphone.collect;

import android.opengl.GLSurfaceView;

import com.blankj.utilcode.util.LogUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that reads the GPU's renderer, vendor and version strings once its surface exists;
 * UploadDeviceInfo sends them with the device info.
 */
public class GpuInfoUtil implements GLSurfaceView.Renderer {
    private static final String TAG = "GpuInfoUtil";
    static String renderer = "";
    static String vendor = "";
    static String version = "";

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        renderer = gl.glGetString(GL10.GL_RENDERER);
        vendor = gl.glGetString(GL10.GL_VENDOR);
        version = gl.glGetString(GL10.GL_VERSION);
        LogUtils.iTag(TAG, "GPU: " + renderer + ", " + vendor + ", " + version);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
