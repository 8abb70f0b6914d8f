package com.yd.yunapp.gameboxlib;

import android.app.Activity;

import com.baidu.operationsdk.commonlib.OperationAction;
import com.yd.yunapp.gameboxlib.impl.model.DeviceInfo;
import com.yd.yunapp.gameboxlib.impl.model.GameInfoInner;
import com.yd.yunapp.gameboxlib.impl.model.GameQualityInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:
 * <p/>
 *
 * 云手机的控制接口，可控制云手机的播放和暂停，发送按键和消息
 * <p/>
 */
public abstract class DeviceControl {

    /**
     * These listeners are interfaces, so an implementer must supply every method, including both
     * onReceiveData and both onPingUpdate overloads.
     */
    public interface SensorSamplerListener {
        void onSensorSamper(int sensorType, int samplerType);
    }

    public interface DataTransferListener {
        void onAutoLogin();

        void onOtherData(Map<String, String> data);

        /**
         * 正常情况下会返回的数据
         *
         * @param data 返回的数据
         */
        void onReceiveData(Map<String, String> data);

        /**
         * 原始数据返回
         *
         * @param rawUtf8data
         */
        void onReceiveData(byte[] rawUtf8data);

        /**
         * 发送失败
         *
         * @param seq
         */
        void onSendFailed(int seq);
    }

    /**
     * The boolean returned from onNoOpsTimeout is how the listener decides whether the cloud phone
     * is closed. The timing comes from setNoOpsTimeout.
     */
    public interface PlayListener {
        /**
         * 无操作时间到达指定时间的时候会被回调
         *
         * @param nopsSec 无操作多长时间，如果想改变，请使用 {@link DeviceControl#setNoOpsTimeout }
         * @param round   当前是第几轮
         * @return 是否关闭云手机
         */
        boolean onNoOpsTimeout(int nopsSec, long round);

        void onPlayInfo(String plavInfo);

        void onControlVideo(int orientation, int bitrate);

        /**
         * 云手机屏幕方向变化时回调
         *
         * @param screenType
         */
        void onScreenChange(int screenType);

        /**
         * 网络波动 ping 会变化
         *
         * @param ping 跟云手机的 ping 值
         */
        void onPingUpdate(int ping);

        /**
         * Overload carrying a delay beside the ping. Implementers of PlayListener must provide it
         * as well as the single-value form.
         */
        void onPingUpdate(int ping, int delay);

        void onOutputBright(float avarge_bright);

        void onVideoSizeChanged(int width, int height);

        void onTouchEventData(int event, int strokeCount, int[] x, int[] y, float[] p, int tooltype, int buttons);

        /**
         * PlayListener.onScreenCapture is the only member in this file that carries screen bytes
         * back to the caller.
         */
        void onScreenCapture(byte[] input);
    }

    /**
     * countDown reports the time left of the period passed to setTimeCountDownListener.
     */
    public interface TimeCountDownListener {
        void countDown(int leftTime);
    }

    /**
     * 打开关闭 SDK 日志
     */
    public abstract void openRedLog(boolean open);

    /**
     * 云手机暂停接口，此接口用于云手机暂停播放
     */
    public abstract void pause();

    public abstract void setForcePortrait(boolean port);

    /**
     * @see DataTransferListener
     */
    public abstract void registerDataTransferListener(DataTransferListener listener);

    public abstract void registerSensorSamplerListener(SensorSamplerListener listener);

    /**
     * 云手机继续播放接口，此接口用于云手机继续播放
     */
    public abstract void resume();

    /**
     * 发送按键事件到云手机中
     *
     * @param androidKeyCode 标准 Android 系统定义的按键，参传 KeyEvent
     */
    public abstract void sendKeyEvent(int androidKeyCode);

    /**
     * 发送按键事件到云手机中
     *
     * @param keyCode   标准 Android 系统定义的按键，参传 KeyEvent
     * @param keyAction 标准 Android 系统定义的按键，参传 KeyEvent.ACTION_DOWN,KeyEvent.ACTION_UP
     */
    public abstract void sendKeyEvent(int keyCode, int keyAction);

    /**
     * 用于给设备发送登录信息
     *
     * @param token 登录用的 token
     */
    public abstract void sendLoginMessageToDevice(String token);

    /**
     * 用于给设备发送登录信息
     *
     * @param kvData 登录信息
     */
    public abstract void sendLoginMessageToDevice(Map<String, String> kvData);

    /**
     * 注册监听之后会接收到云手机的相关信息用于跟当前设备操作
     *
     * @param listener 监听
     * @see PlayListener
     */
    public abstract void setPlayListener(PlayListener listener);

    /**
     * 关闭云手机
     */
    public abstract void stopGame();

    /**
     * 关闭云手机并附带额外的信息
     *
     * @param extraInfo 额外信息
     */
    public abstract void stopGame(HashMap<String, Object> extraInfo);

    /**
     * 设置云手机的分辨率等级，可以调用public List<GameQualityInfo> getGameQualityInfos();方法获得，
     * 然后传入返回的列表中的值
     *
     * @param videoLevel 设置需要设置的分辨率等级信息
     */
    public abstract void setVideoLevel(GameQualityInfo videoLevel);

    /**
     * 获取云手机支持的分辨率
     */
    public abstract List<GameQualityInfo> getGameQualityInfos();

    /**
     * 设置无操作多长时间可以关闭云手机
     *
     * @param nops  无操作到达 {#nops} 后，会回调 {@link PlayListener#onNoOpsTimeout} 方法
     * @param round 第一次回调后，会每隔 {#round} 时间回调一次，调用 {@link PlayListener#onNoOpsTimeout}
     */
    public abstract void setNoOpsTimeout(long nops, long round);

    /**
     * 设置是否允许音频输出
     *
     * @param audioOutputAllow 是否允许音频输出，true：可以输出，false：不允许输出
     */
    public abstract void setAudioSwitch(boolean audioOutputAllow);

    /**
     * 返回设备的基本信息
     */
    public abstract DeviceInfo getDeviceInfo();

    /**
     * 返回设备的 ID
     */
    public abstract String getDeviceId();



    /**
     * 设置设备 token
     *
     * @param userToken
     */
    public abstract void setDeviceToken(String userToken);

    /**
     * 获取设备 token
     */
    public abstract String getDeviceToken();


    /**
     * 设置视频流自动下降分辨率
     *
     * @param downQuality
     */
    public abstract void setAutoControlVideoQuality(int downQuality);

    /**
     * @param mode 视频模式
     */
    public abstract void setVideoType(int mode);

    /**
     * prohibit or open the action of mouse
     *
     * @param enable
     */
    public abstract void setUseCloudMouse(boolean enable);

    /**
     * adjust device's mouse acceleration
     *
     * @param val
     */
    public abstract void setAdjustCloudMouse(int val);

    /**
     * 把消息平台的数据传输到设备中
     *
     * @param extras 发送的字节数组
     */
    public abstract void sendMessageToDevice(byte[] extras);

    /**
     * Each message form, whether OperationAction, String event type or bare map, comes as a pair,
     * with and without an encrypt flag.
     */
    public abstract void sendMessageToDevice(OperationAction eventType, Map<String, String> extras);

    public abstract void sendMessageToDevice(OperationAction eventType, Map<String, String> extras, boolean encrypt);

    /**
     * 把消息传输到设备中
     *
     * @param eventType 消息类型
     * @param extras  数据
     */
    public abstract void sendMessageToDevice(String eventType, Map<String, String> extras);

    public abstract void sendMessageToDevice(String eventType, Map<String, String> extras, boolean encrypt);

    /**
     * 把消息传输到设备中
     *
     * @param extras 数据
     */
    public abstract void sendMessageToDevice(Map<String, String> extras);

    public abstract void sendMessageToDevice(Map<String, String> extras, boolean encrypt);

    public abstract void setGamePadKey(GamePadKey padKey);

    public abstract int getDefaultGameLevel();

    /**
     * 设置游戏启动时控制的分辨率
     *
     * @param videoLevels
     */
    public abstract void setVideoLevels(List<GameQualityInfo> videoLevels);

    public abstract void setTimeCountDownListener(int seconds, TimeCountDownListener listener);

    /**
     * 发送陀螺仪或者gsensor信息到端上
     * @param sensorType
     * @param type
     * @param rawData
     */
    public abstract void sendSensorInputData(int sensorType, int type, float... rawData);
    /**
     * Takes sensor data already packed as bytes, while the varargs form takes individual float
     * values.
     */
    public abstract void sendSensorInputData(int sensorType, int type, byte[] rawData);

    /**
     * capture returns nothing. Any image has to come back through a listener.
     */
    public abstract void capture();

    /**
     * 启动指定序号的游戏
     *
     * @param activity
     * @param gameIndex
     * @param callback
     */
    public abstract void startGame(Activity activity, int gameIndex, APICallback<String> callback);
    public abstract void setGameQualityList(List<GameQualityInfo> qualityinfos);

    /**
     * Takes an int mode, unlike setVideoLevel, which takes one GameQualityInfo entry from
     * getGameQualityInfos.
     */
    public abstract void switchQuality(int mode);

    /**
     * CloudPhoneManager treats a released control as dead. getDeviceControl builds a new one, and
     * reApplyCloudDeviceWithToken replaces it instead of returning -1005.
     */
    public abstract boolean isReleased();
    /**
     * Protected, so only subclasses and classes in this package can read the game info.
     */
    protected abstract GameInfoInner getGameInfo();
}
