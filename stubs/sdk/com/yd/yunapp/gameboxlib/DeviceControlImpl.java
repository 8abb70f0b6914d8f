// Stand-in for the vendor cloud-phone SDK's DeviceControlImpl: the remote phone is a device; this plain one shows an
// empty screen in the container and logs (tag "DeviceControlImpl") every input and message sent to it.
package com.yd.yunapp.gameboxlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.operationsdk.commonlib.OperationAction;
import com.yd.yunapp.gameboxlib.impl.model.DeviceInfo;
import com.yd.yunapp.gameboxlib.impl.model.GameInfoInner;
import com.yd.yunapp.gameboxlib.impl.model.GameQualityInfo;
import com.yd.yunapp.gameboxlib.utils.FeatureConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceControlImpl extends DeviceControl {
    private static final String TAG = "DeviceControlImpl";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final DeviceInfo mDeviceInfo;
    private String mDeviceToken;
    private PlayListener mPlayListener;
    private View mScreen;
    private boolean mReleased;
    private int mQuality = 1;
    private List<GameQualityInfo> mQualityInfos = new ArrayList<>();
    private long mNopsSec;
    private long mRoundSec;
    private long mRound;

    /** Calls onNoOpsTimeout after the no-input time, then every round; a true answer stops the game. */
    private final Runnable mNoOps = new Runnable() {
        @Override
        public void run() {
            mRound++;
            if (mPlayListener != null && mPlayListener.onNoOpsTimeout((int) mNopsSec, mRound)) {
                stopGame();
            } else if (mRoundSec > 0) {
                mHandler.postDelayed(this, mRoundSec * 1000);
            }
        }
    };

    public DeviceControlImpl(Context context, DeviceInfo deviceInfo) {
        this(context, null, deviceInfo, null);
    }

    public DeviceControlImpl(Context context, Object unused, DeviceInfo deviceInfo, String deviceToken) {
        mDeviceInfo = deviceInfo;
        mDeviceToken = deviceToken;
    }

    private void device(String line) {
        Log.i(TAG, getDeviceId() + ": " + line);
    }

    private void resetNoOps() {
        mHandler.removeCallbacks(mNoOps);
        mRound = 0;
        if (mNopsSec > 0 && !mReleased) {
            mHandler.postDelayed(mNoOps, mNopsSec * 1000);
        }
    }

    /** gameIndex is the id of the container view; the answer is 1001 once the screen is in it. */
    @Override
    public void startGame(Activity activity, int gameIndex, APICallback<String> callback) {
        ViewGroup container = activity.findViewById(gameIndex);
        mScreen = new View(activity);
        mScreen.setBackgroundColor(Color.DKGRAY);
        mScreen.setOnTouchListener((v, event) -> {
            device("touch action=" + event.getActionMasked() + " x=" + event.getX() + " y=" + event.getY());
            resetNoOps();
            return event.getActionMasked() != MotionEvent.ACTION_CANCEL;
        });
        container.addView(mScreen, new ViewGroup.LayoutParams(-1, -1));
        device("start, quality " + mQuality);
        resetNoOps();
        callback.onAPICallback(getDeviceId(), 1001);
    }

    @Override
    public void stopGame() {
        stopGame(null);
    }

    @Override
    public void stopGame(HashMap<String, Object> extraInfo) {
        if (mReleased) {
            return;
        }
        mReleased = true;
        mHandler.removeCallbacks(mNoOps);
        if (mScreen != null && mScreen.getParent() != null) {
            ((ViewGroup) mScreen.getParent()).removeView(mScreen);
        }
        device("stop " + (extraInfo == null ? "" : extraInfo));
    }

    @Override
    public boolean isReleased() {
        return mReleased;
    }

    @Override
    public void sendKeyEvent(int androidKeyCode) {
        sendKeyEvent(androidKeyCode, 0);
        sendKeyEvent(androidKeyCode, 1);
    }

    @Override
    public void sendKeyEvent(int keyCode, int keyAction) {
        device("key code=" + keyCode + " action=" + keyAction);
        resetNoOps();
    }

    @Override
    public void setGamePadKey(GamePadKey padKey) {
        sendKeyEvent(padKey.keyCode);
    }

    @Override
    public void sendSensorInputData(int sensorType, int type, float... rawData) {
        device("sensor " + sensorType + " type=" + type + " " + Arrays.toString(rawData));
    }

    @Override
    public void sendSensorInputData(int sensorType, int type, byte[] rawData) {
        device("sensor " + sensorType + " type=" + type + " " + rawData.length + " bytes");
    }

    /** 1 HD, 2 FHD, 3 SD. */
    @Override
    public void switchQuality(int mode) {
        mQuality = mode;
        device("quality " + mode);
    }

    @Override
    public void setVideoType(int mode) {
        device("video type " + mode);
    }

    @Override
    public void setNoOpsTimeout(long nops, long round) {
        mNopsSec = nops;
        mRoundSec = round;
        resetNoOps();
    }

    @Override
    public void setPlayListener(PlayListener listener) {
        mPlayListener = listener;
    }

    @Override
    public void registerSensorSamplerListener(SensorSamplerListener listener) {
    }

    @Override
    public void registerDataTransferListener(DataTransferListener listener) {
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public String getDeviceId() {
        return mDeviceInfo == null ? "" : mDeviceInfo.getMarketingDeviceId();
    }

    @Override
    public void setDeviceToken(String userToken) {
        mDeviceToken = userToken;
    }

    @Override
    public String getDeviceToken() {
        return mDeviceToken;
    }

    @Override
    public void openRedLog(boolean open) {
        FeatureConfig.DEBUG_LOG = open;
    }

    @Override
    public void pause() {
        device("pause");
    }

    @Override
    public void resume() {
        device("resume");
    }

    @Override
    public void setForcePortrait(boolean port) {
        device("force portrait " + port);
    }

    @Override
    public void sendLoginMessageToDevice(String token) {
        device("login");
    }

    @Override
    public void sendLoginMessageToDevice(Map<String, String> kvData) {
        device("login " + kvData.keySet());
    }

    @Override
    public void setVideoLevel(GameQualityInfo videoLevel) {
    }

    @Override
    public List<GameQualityInfo> getGameQualityInfos() {
        return mQualityInfos;
    }

    @Override
    public void setVideoLevels(List<GameQualityInfo> videoLevels) {
        mQualityInfos = videoLevels;
    }

    @Override
    public void setGameQualityList(List<GameQualityInfo> qualityinfos) {
        mQualityInfos = qualityinfos;
    }

    @Override
    public int getDefaultGameLevel() {
        return mQuality;
    }

    @Override
    public void setAudioSwitch(boolean audioOutputAllow) {
        device("audio " + audioOutputAllow);
    }

    @Override
    public void setAutoControlVideoQuality(int downQuality) {
    }

    @Override
    public void setUseCloudMouse(boolean enable) {
    }

    @Override
    public void setAdjustCloudMouse(int val) {
    }

    @Override
    public void sendMessageToDevice(byte[] extras) {
        device("message " + extras.length + " bytes");
    }

    @Override
    public void sendMessageToDevice(OperationAction eventType, Map<String, String> extras) {
        sendMessageToDevice(String.valueOf(eventType), extras, false);
    }

    @Override
    public void sendMessageToDevice(OperationAction eventType, Map<String, String> extras, boolean encrypt) {
        sendMessageToDevice(String.valueOf(eventType), extras, encrypt);
    }

    @Override
    public void sendMessageToDevice(String eventType, Map<String, String> extras) {
        sendMessageToDevice(eventType, extras, false);
    }

    @Override
    public void sendMessageToDevice(String eventType, Map<String, String> extras, boolean encrypt) {
        device("message " + eventType + " " + extras);
    }

    @Override
    public void sendMessageToDevice(Map<String, String> extras) {
        sendMessageToDevice((String) null, extras, false);
    }

    @Override
    public void sendMessageToDevice(Map<String, String> extras, boolean encrypt) {
        sendMessageToDevice((String) null, extras, encrypt);
    }

    /** The plain device has no time limit to count down. */
    @Override
    public void setTimeCountDownListener(int seconds, TimeCountDownListener listener) {
    }

    /** The plain device's screen is empty: nothing to capture. */
    @Override
    public void capture() {
    }

    @Override
    protected GameInfoInner getGameInfo() {
        return new GameInfoInner();
    }
}
