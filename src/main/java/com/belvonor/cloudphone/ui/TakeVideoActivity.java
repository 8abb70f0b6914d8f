/*
 * A full-screen capture screen that previews the camera and publishes it as an RTMP stream to a
 * host prefix plus a random UUID. initData finds the views, builds the publisher with its three
 * event handlers, forms the URL and wires the clicks. After that, the publish button toggles
 * streaming, the torch and switch buttons act on the preview, and a one-second timer posted on the
 * handler refreshes the elapsed-time label. Stop paths go through resetRtmpCamera or
 * handleException to restore the idle UI, and sendResultFinish returns the UUID only when the
 * publish button stops a running stream.
 */
package com.belvonor.cloudphone.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.github.faucamp.simplertmp2.RtmpHandler;
import com.pedro.encoder.input.video.CameraHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;

/**
 * @description 拍摄界面
 */

public class TakeVideoActivity extends BaseActivity implements RtmpHandler.RtmpListener,
        SrsRecordHandler.SrsRecordListener, SrsEncodeHandler.SrsEncodeListener, SurfaceHolder.Callback {
    private static final String TAG = TakeVideoActivity.class.getName();

    private SrsCameraView mCameraView;
    private ImageButton backBt;//返回按钮
    private ImageButton publishButton;//开始拍摄按钮
    private ImageButton toggleCamera;//切换摄像头按钮
    private TextView liveLabel;
    private ImageButton light_bt;
    private LinearLayout takeTimeLinearLayout;

    private String url;//rtmp地址
    private SrsPublisher mPublisher;//rtmp发布
    /**
     * Static, so each new activity instance replaces it; it only hosts the elapsed-time runnable.
     */
    private static MyHandler myHandler;
    /**
     * Start time of the current stream, set by the publish click and read by the timer runnable
     * every second.
     */
    static Date beginDate;
    /**
     * Generated once in initRtpm, appended to the RTMP base URL, and returned as the result when
     * the publish button ends a stream.
     */
    private UUID videoUuid;//视频名称
    /**
     * Tracked locally by flipping on each camera switch, not read back from the publisher; the
     * torch button checks it.
     */
    private CameraHelper.Facing currentCameraFacing = CameraHelper.Facing.BACK;//默认后置摄像头
    /**
     * Taken from the launching intent and passed back unchanged in every result intent.
     */
    private boolean isFromFloatBt = false;//是否是浮动按钮调起
    /**
     * Mirrors the torch icon; cleared when switching to the front camera or when the surface is
     * destroyed.
     */
    private boolean isOpenLight;//是否开启闪光灯




    @Override
    public void onRtmpConnecting(String msg) {
        Log.d(TAG, "onRtmpConnecting: ");

    }

    @Override
    public void onRtmpConnected(String msg) {
        Log.d(TAG, "onRtmpConnected: ");

    }

    @Override
    public void onRtmpVideoStreaming() {

    }

    @Override
    public void onRtmpAudioStreaming() {

    }

    @Override
    public void onRtmpStopped() {
        Log.d(TAG, "onRtmpStopped: ");

    }

    @Override
    public void onRtmpDisconnected() {
        Log.d(TAG, "onRtmpDisconnected: ");

    }

    @Override
    public void onRtmpVideoFpsChanged(double fps) {
        Log.d(TAG, "onRtmpVideoFpsChanged: ");

    }

    @Override
    public void onRtmpVideoBitrateChanged(double bitrate) {
        Log.d(TAG, "onRtmpVideoBitrateChanged: ");

        // Truncated to an int so the branch tests for at least 1000 bps: 2,500,000 logs as
        // 2500.000000 kbps, while 800 logs as 800 bps.
        int rate = (int) bitrate;
        if (rate / 1000 > 0) {
            Log.i(TAG, String.format("Video bitrate: %f kbps", bitrate / 1000));
        } else {
            Log.i(TAG, String.format("Video bitrate: %d bps", rate));
        }

    }

    @Override
    public void onRtmpAudioBitrateChanged(double bitrate) {
        Log.d(TAG, "onRtmpAudioBitrateChanged: ");

    }

    @Override
    public void onRtmpSocketException(SocketException e) {
        Log.d(TAG, "onRtmpSocketException: ");
        // The stream is stopped and the UI reset first, then the user is told and the screen
        // closes with a null result.
        handleException(e);
        ToastUtils.showToast(R.string.take_video_connection_faile);
        //连接socket失败
        sendResultFinish(null);
    }

    @Override
    public void onRtmpIOException(IOException e) {
        Log.d(TAG, "onRtmpIOException: ");
        // Unlike the socket case, these errors only stop the stream and restore the idle UI; the
        // screen stays open.
        handleException(e);
    }

    @Override
    public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
        Log.d(TAG, "onRtmpIllegalArgumentException: ");
        handleException(e);
    }

    @Override
    public void onRtmpIllegalStateException(IllegalStateException e) {
        Log.d(TAG, "onRtmpIllegalStateException: ");
        handleException(e);
    }

    @Override
    public void onNetworkWeak() {
        Log.d(TAG, "onNetworkWeak: ");

    }

    @Override
    public void onNetworkResume() {
        Log.d(TAG, "onNetworkResume: ");

    }

    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        Log.d(TAG, "onEncodeIllegalArgumentException: ");
        handleException(e);
    }

    @Override
    public void onRecordPause() {
        Log.d(TAG, "onRecordPause: ");

    }

    @Override
    public void onRecordResume() {
        Log.d(TAG, "onRecordResume: ");

    }

    @Override
    public void onRecordStarted(String msg) {
        Log.d(TAG, "onRecordStarted: ");

    }

    @Override
    public void onRecordFinished(String msg) {
        Log.d(TAG, "onRecordFinished: ");

    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {
        handleException(e);

    }

    @Override
    public void onRecordIOException(IOException e) {
        handleException(e);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated: ");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged: ");
        // The preview is started here each time the surface reports a size or format change.
        mCameraView.startCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed: ");
        // Losing the surface ends any running stream and turns the torch state and icon off.
        resetRtmpCamera();
        isOpenLight=false;
        light_bt.setImageDrawable(getResources().getDrawable(R.mipmap.take_video_close_light));
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        if (intent != null) {
            // Defaults to false when the extra is absent.
            isFromFloatBt = intent.getBooleanExtra("is_from_float_button", false);
        }
        //SurfaceView
        mCameraView = findViewById(R.id.surface_view);

        //view
        toggleCamera = findViewById(R.id.toggle_camera);
        backBt=findViewById(R.id.back);
        publishButton = findViewById(R.id.toggle_publish);
        liveLabel = findViewById(R.id.live_label);
        light_bt=findViewById(R.id.light_bt);
        takeTimeLinearLayout = findViewById(R.id.take_time_ll);
        findViewById(R.id.take_icon);

        //handler
        myHandler = new MyHandler(this);

        //RTMP
        initRtpm();

        //url
        url = BaseHost.getRtmpUrl() + videoUuid;//地址+uuid
        LogUtils.iTag(TAG, "initData: url: " + url);
        //监听事件
        initClick();

    }

    /**
     * Holds the activity only weakly so a pending delayed post does not keep a finished activity
     * reachable; handleMessage ignores every message, so the class serves only postDelayed.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;


        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

    /**
     * 监听事件
     */
    private void initClick() {
        //开启/关闭闪光灯
        light_bt.setOnClickListener(view -> {
            // Torch is refused whenever the locally tracked facing is FRONT.
            if (currentCameraFacing == CameraHelper.Facing.FRONT) {
                ToastUtils.showToast(R.string.take_video_not_light);
            } else {
                if (isOpenLight) {//如果已打开了，则点击关闭闪光灯
                    isOpenLight = false;
                    light_bt.setImageDrawable(getResources().getDrawable(R.mipmap.take_video_close_light));
                    mCameraView.stopTorch();
                } else {
                    isOpenLight = true;
                    light_bt.setImageDrawable(getResources().getDrawable(R.mipmap.take_video_open_light));
                    mCameraView.startTorch();
                }
            }
        });

        //开启/关闭拍摄
        publishButton.setOnClickListener(view -> {
                    // The camera view's encoding state decides the toggle: while encoding, a click
                    // stops and returns the UUID; otherwise it starts a new stream.
                    if (mCameraView.ismIsEncoding()) {
                        resetRtmpCamera();
                        sendResultFinish(videoUuid.toString());
                    } else {
                        LogUtils.iTag(TAG, "publish stream: url = " + url);

                        mPublisher.startPublish(url);
                        mPublisher.startCamera();

                        publishButton.setImageDrawable(getResources().getDrawable(R.mipmap.take_video_opened));

                        // The label starts at 00:00 and the first refresh is posted one second
                        // later; the runnable then reposts itself every second until removed.
                        beginDate = new Date();
                        long min = 0;
                        long sec = 0;
                        String takeText = String.format(getResources().getString(R.string.publishing_label), format(min), format(sec));
                        liveLabel.setText(takeText);

                        takeTimeLinearLayout.setVisibility(View.VISIBLE);
                        myHandler.postDelayed(runnable, 1000);

                        //禁止摄像头选择
                        toggleCamera.setVisibility(View.INVISIBLE);
                        toggleCamera.setClickable(false);
                    }

                }
        );

        //切换摄像头（前置/后置）
        toggleCamera.setOnClickListener(view -> {
            // Steps to the next camera id and wraps around: with two cameras, id 1 becomes (1 + 1)
            // % 2 = 0.
            mPublisher.switchCameraFace((mPublisher.getCameraId() + 1) % Camera.getNumberOfCameras());
            // The facing flag is flipped on every click rather than derived from the new camera
            // id.
            currentCameraFacing = (currentCameraFacing == CameraHelper.Facing.BACK) ? CameraHelper.Facing.FRONT : CameraHelper.Facing.BACK;
            if (currentCameraFacing == CameraHelper.Facing.FRONT) {
                isOpenLight = false;//前置摄像头时默认不开闪光灯
                light_bt.setImageDrawable(getResources().getDrawable(R.mipmap.take_video_close_light));
            }
        });

        //返回按钮
        backBt.setOnClickListener(view -> {
            LogUtils.iTag(TAG, "Click back Bt.");
            resetRtmpCamera();
            sendResultFinish(null);
        });
    }


    @Override
    public void onBackPressed() {
        LogUtils.iTag(TAG, "onBackPressed: ");
        resetRtmpCamera();
        sendResultFinish(null);
    }

    /**
     * 复位Rtpm摄像头
     */
    private void resetRtmpCamera() {
        // Can run when nothing is streaming: the publisher is stopped only while encoding, but the
        // timer, label and camera switch are always reset.
        LogUtils.iTag(TAG, "reset RTMP camera, isStreaming = " + mCameraView.ismIsEncoding());
        if (mCameraView.ismIsEncoding()) {
            mPublisher.stopPublish();
            publishButton.setImageDrawable(getResources().getDrawable(R.mipmap.take_video_open));
        }
        myHandler.removeCallbacks(runnable);
        takeTimeLinearLayout.setVisibility(View.GONE);
        liveLabel.setText("");
        toggleCamera.setVisibility(View.VISIBLE);
        toggleCamera.setClickable(true);
    }

    /**
     * 初始化RtMp
     */
    private void initRtpm() {
        mCameraView.getHolder().addCallback(this);

        // The publisher drives the camera view; the three handlers route encode, RTMP and record
        // events back to the listener methods of this class.
        mPublisher = new SrsPublisher(mCameraView);
        mPublisher.setEncodeHandler(new SrsEncodeHandler(this));
        mPublisher.setRtmpHandler(new RtmpHandler(this));
        mPublisher.setRecordHandler(new SrsRecordHandler(this));
        // Preview is 1280x720 while output is 720x1280, so the stream is sent in portrait
        // orientation.
        mPublisher.setPreviewResolution(1280, 720);
        //setOutputResolution(宽,高)
        mPublisher.setOutputResolution(720, 1280);
        mPublisher.setVideoHDMode();
        mPublisher.startCamera();

        videoUuid = UUID.randomUUID();
    }

    /**
     * Reads the static beginDate, so it must only be posted after the publish click has set it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            uploadTime(beginDate, new Date());
            //每秒刷新一次拍摄时长
            myHandler.postDelayed(this, 1000);
        }
    };

    private void uploadTime(Date beginDate, Date finishDate) {
        // Both dates are formatted to whole seconds and parsed back, which drops milliseconds; if
        // parsing fails, time stays 0 and the label shows 00:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;//拍摄时长
        try {
            beginDate = sdf.parse(datetimeToString(beginDate));
            finishDate = sdf.parse(datetimeToString(finishDate));
            time = finishDate.getTime() - beginDate.getTime();
        } catch (ParseException e) {
            LogUtils.eTag(TAG, "uploadTime: " + e.getMessage());
            e.printStackTrace();
        }
        // For 125,000 ms, sec = 125 % 60 = 5 and min = 125 / 60 = 2, shown as 02 and 05.
        long sec = time / 1000 % 60;
        // Minutes are not wrapped into hours: 3,725 seconds shows as 62 minutes and 05 seconds.
        long min = (time / 1000) / 60;

        String takeText = String.format(getResources().getString(R.string.publishing_label), format(min), format(sec));
        liveLabel.setText(takeText);
    }

    public static String datetimeToString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    private String format(long time) {
        // Zero-pads to at least two digits; larger values such as 125 print in full.
        return String.format("%02d", time);
    }

    private void handleException(Exception e) {
        // The stop calls are wrapped so that an exception while stopping cannot skip the UI reset
        // below.
        try {
            Log.e(TAG, "handleException: " + e.getMessage());
            mPublisher.stopPublish();
            mPublisher.stopRecord();
        } catch (Exception e1) {
            //忽略停止时的异常
        }
        myHandler.removeCallbacks(runnable);
        publishButton.setImageDrawable(getResources().getDrawable(R.mipmap.take_video_open));
        takeTimeLinearLayout.setVisibility(View.GONE);
        liveLabel.setText("");
        toggleCamera.setVisibility(View.VISIBLE);
        toggleCamera.setClickable(true);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_take_video;
    }

    private void sendResultFinish(String result) {
        Intent intent = new Intent();
        // A null extra marks a cancelled or failed take; RESULT_OK is set in every case, so the
        // caller has to check this extra.
        intent.putExtra("rtmp_uuid", result);
        intent.putExtra("is_from_float_button", isFromFloatBt);
        setResult(RESULT_OK, intent);
        this.finish();
    }

}
