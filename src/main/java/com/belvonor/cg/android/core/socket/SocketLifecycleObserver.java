package com.belvonor.cg.android.core.socket;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.belvonor.cg.android.core.message.BaseMsg;
import com.belvonor.cg.android.core.message.ClipboardMsg;
import com.belvonor.cg.android.core.message.Message;
import com.belvonor.cg.android.core.message.ScreenResolutionS2C;
import com.belvonor.cg.android.core.message.ShakeItMsgC2S;
import com.belvonor.cg.android.core.message.VibratorMsg;
import com.belvonor.cg.android.core.message.pojo.App;
import com.belvonor.cg.android.core.message.pojo.Auth;
import com.belvonor.cg.android.core.message.pojo.ClipboardContentObj;
import com.belvonor.cg.android.core.message.pojo.DefaultSensorId;
import com.belvonor.cg.android.core.message.pojo.DefaultSensorType;
import com.belvonor.cg.android.core.message.pojo.HandshakeStatus;
import com.belvonor.cg.android.core.message.pojo.HasAmplitudeControlObj;
import com.belvonor.cg.android.core.message.pojo.HasVibratorObj;
import com.belvonor.cg.android.core.message.pojo.KeyEventObj;
import com.belvonor.cg.android.core.message.pojo.MonitorSensor;
import com.belvonor.cg.android.core.message.pojo.MotionEventObj;
import com.belvonor.cg.android.core.message.pojo.OpenCameraPreview;
import com.belvonor.cg.android.core.message.pojo.OpenKeyBoard;
import com.belvonor.cg.android.core.message.pojo.OpenMapMsg;
import com.belvonor.cg.android.core.message.pojo.OpenMobilePhoneFileManagerObj;
import com.belvonor.cg.android.core.message.pojo.OpenOrCloseRecordMsg;
import com.belvonor.cg.android.core.message.pojo.PhoneSmsMsg;
import com.belvonor.cg.android.core.message.pojo.PushTokenObj;
import com.belvonor.cg.android.core.message.pojo.ScreenChange;
import com.belvonor.cg.android.core.message.pojo.ScreenResolutionMsg;
import com.belvonor.cg.android.core.message.pojo.SdkUseCameraMsg;
import com.belvonor.cg.android.core.message.pojo.SdkUserCameraResultObj;
import com.belvonor.cg.android.core.message.pojo.ShowUnreadMessageObj;
import com.belvonor.cg.android.core.message.pojo.StartAppStatus;
import com.belvonor.cg.android.core.message.pojo.StateBarUnreadMsgNumObj;
import com.belvonor.cg.android.core.message.pojo.StopMonitor;
import com.belvonor.cg.android.core.message.pojo.TakeVideo;
import com.belvonor.cg.android.core.message.pojo.UploadPhoneContactsMessage;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The control channel to one remote phone: a TCP connection to its control port, opened when the
 * observer is added to a lifecycle and closed on ON_DESTROY. Frames are those of BaseMsg. It sends
 * a heartbeat every 5 s and measures its round trip; no frame for 15 s counts as a lost
 * connection. Socket work runs on one background thread; listener calls are posted to the main
 * thread and go to whichever listener is set when they run.
 */
public class SocketLifecycleObserver implements LifecycleEventObserver {
    private static final String TAG = "SocketLifecycleObserver";
    private static final long HEARTBEAT_MS = 5000;
    private static final long HEARTBEAT_TIMEOUT_MS = 3 * HEARTBEAT_MS;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int MAX_RECONNECT = 8;
    private static final int JPEG_CHUNK = 32767;
    private static final Gson GSON = new Gson();

    private interface Call<T> {
        void run(T t);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService io = Executors.newSingleThreadScheduledExecutor();
    private final Map<Integer, SensorEventListener> sensorListeners = new HashMap<>();
    private volatile SocketLifecycleListener listener;
    private volatile VibratorListener vibratorListener;
    private volatile String ip;
    private volatile int port;
    private volatile long heartbeatSentAt;
    private volatile long lastFrameAt;
    private volatile long heartbeatDelay = -1;
    // Touched on the io thread only.
    private Socket socket;
    private DataOutputStream out;
    private int generation;
    private ScheduledFuture<?> heartbeat;
    private ScheduledFuture<?> reconnect;
    private boolean reconnecting;
    private int attempts;
    private SensorManager sensorManager;

    /** The gateway address is not used: the phone's own address is reached directly. */
    public SocketLifecycleObserver(Application application, String ip, int port, String gwAddr, int gwPort) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            controlOpen();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            exec(() -> {
                cancelReconnect();
                drop();
                for (int type : new ArrayList<>(sensorListeners.keySet())) {
                    stopMonitor(type);
                }
                io.shutdownNow();
            });
        }
    }

    public void setSocketLifecycleListener(SocketLifecycleListener listener) {
        this.listener = listener;
    }

    public void setVibratorListener(VibratorListener vibratorListener) {
        this.vibratorListener = vibratorListener;
    }

    public void setControlIPAndPort(String ip, int port, String gwAddr, int gwPort) {
        this.ip = ip;
        this.port = port;
    }

    /** Connects anew; onConnect or onConnectFail follows. */
    public void controlOpen() {
        exec(this::connect);
    }

    /** Closes the channel; onClose follows if it was open. */
    public void closeControlChannel() {
        exec(() -> {
            cancelReconnect();
            boolean wasOpen = socket != null;
            drop();
            if (wasOpen) {
                post(SocketLifecycleListener::onClose);
            }
        });
    }

    /** Starts reconnecting with back-off (2, 4, 8, 16 s ...) unless already doing so. */
    public void setReConnect() {
        exec(() -> {
            if (reconnecting && reconnect != null && !reconnect.isDone()) {
                return;
            }
            reconnecting = true;
            connect();
        });
    }

    public void stopReConnect() {
        exec(this::cancelReconnect);
    }

    /** Resets the back-off and, while a reconnect waits, tries at once. */
    public void releaseConnectTime() {
        exec(() -> {
            attempts = 0;
            if (reconnecting && reconnect != null && reconnect.cancel(false)) {
                connect();
            }
        });
    }

    /** Round trip of the last heartbeat in ms, -1 before the first reply. */
    public long getHeartbeatDelay() {
        return heartbeatDelay;
    }

    public void handshake(String userId, String token, int width, int height, int density) {
        send(Message.MSG_TYPE_HANDSHAKE_REQUEST, new Auth(userId, token, width, height, density).toJSON());
    }

    public void sendKeyEvent(KeyEvent event) {
        send(Message.EVT_TYPE_KEYCODE, new KeyEventObj(event).toJson());
    }

    public void sendMotionEvent(MotionEvent event) {
        send(Message.EVT_TYPE_MOTION, GSON.toJson(new MotionEventObj(event)));
    }

    public void sendBackground() {
        send(Message.MSG_TYPE_BACKGROUND, null);
    }

    public void sendForeground() {
        send(Message.MSG_TYPE_FOREGROUND, null);
    }

    public void sendHasVibrator(boolean hasVibrator) {
        send(Message.MSG_TYPE_HAS_VIBRATOR, GSON.toJson(new HasVibratorObj(hasVibrator)));
    }

    public void sendHasAmplitudeControl(boolean hasAmplitudeControl) {
        send(Message.MSG_TYPE_HAS_AMPLITUDE_CONTROL, GSON.toJson(new HasAmplitudeControlObj(hasAmplitudeControl)));
    }

    public void sendNewPushToken(String pushToken) {
        send(Message.MSG_TYPE_SDK_SEND_PUSH_TOKEN, GSON.toJson(new PushTokenObj(pushToken, Build.MANUFACTURER)));
    }

    public void startAppByUri(App app) {
        send(Message.MSG_TYPE_RUN_APP_REQUEST, app.toJSON());
    }

    public void startAppByPackage(String packageName) {
        send(Message.MSG_TYPE_RUN_APP_REQUEST, new App(packageName, null).toJSON());
    }

    /** Streams the sensor's data (0x000D) and accuracy (0x000C); answers 0x0006 with the outcome. */
    public void startMonitorSensor(SensorManager manager, int type, int samplingPeriodUs, int maxReportLatencyUs) {
        exec(() -> {
            sensorManager = manager;
            stopMonitor(type);
            Sensor sensor = manager.getDefaultSensor(type);
            SensorEventListener l = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent e) {
                    send(Message.EVT_TYPE_SENSOR_DATA_CHANGE, json("Type", type, "Accuracy", e.accuracy,
                            "Timestamp", e.timestamp, "Values", e.values));
                }

                @Override
                public void onAccuracyChanged(Sensor s, int accuracy) {
                    send(Message.EVT_TYPE_SENSOR_ACCURACY_CHANGE, json("Type", type, "Accuracy", accuracy));
                }
            };
            boolean ok = sensor != null && manager.registerListener(l, sensor, samplingPeriodUs, maxReportLatencyUs);
            if (ok) {
                sensorListeners.put(type, l);
            }
            send(Message.MSG_TYPE_SENSOR_MONITOR_RESPONSE, json("Type", type, "Result", ok ? 0 : 1));
        });
    }

    public void stopMonitorSensor(SensorManager manager, int type) {
        exec(() -> {
            sensorManager = manager;
            stopMonitor(type);
        });
    }

    public void sendSensorList(List<Sensor> sensors) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Sensor s : sensors) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Type", s.getType());
            m.put("Name", s.getName());
            m.put("Vendor", s.getVendor());
            m.put("MaxRange", s.getMaximumRange());
            m.put("Resolution", s.getResolution());
            m.put("MinDelay", s.getMinDelay());
            list.add(m);
        }
        send(Message.MSG_TYPE_QUERY_SENSORS_RESPONSE, GSON.toJson(list));
    }

    public void sendDefaultSensorId(int id) {
        send(Message.MSG_TYPE_GET_DEFAULT_SENSOR_RESPONSE, GSON.toJson(new DefaultSensorId(id)));
    }

    /** Height of the local keyboard in 1/10000 of the surface height; 0 for none. */
    public void sendKeyBoardHeight(int height) {
        send(Message.MSG_TYPE_MODIFY_KEY_BOARD_HEIGHT_C2S, json("Height", height));
    }

    public void sendKeyBoardData(String text) {
        send(Message.MSG_TYPE_SEND_KEY_BOARD_DATA_C2S, json("Text", text));
    }

    public void sendKeyBoardControlData(int keyCode) {
        send(Message.MSG_TYPE_SEND_CONTROL_BYTE_C2S, json("KeyCode", keyCode));
    }

    public void sendClientCloseKeyBoard() {
        send(Message.MSG_TYPE_HIDE_KEY_BOARD_C2S, null);
    }

    public void sendKeyBoardDelImage(int count) {
        send(Message.MSG_TYPE_DEL_IMAGE_KEY_BOARD_C2S, json("Count", count));
    }

    /** The uploaded picture's address, or null when none was taken. */
    public void sendTakePictureResponse(String url) {
        send(Message.MSG_TYPE_TAKE_PICTURE_RESPONSE, json("Url", url));
    }

    public void sendFileUpload(String url, String fileName) {
        send(Message.MSG_TYPE_FILE_UPLOAD, json("Url", url, "FileName", fileName));
    }

    /** The recorded video's id, or null when none was taken. */
    public void sendTakeVideoResult(String videoId) {
        send(Message.MSG_TYPE_VIDEO_C2S, json("VideoId", videoId));
    }

    public void sendUseCameraResult(int code) {
        send(Message.MSG_TYPE_USE_CAMERA_RESULT_C2S, json("Code", code));
    }

    /** Sends a JPEG in 0x0024 frames of at most 32767 bytes, closed by an empty 0x0024 frame. */
    public void openJpegConnection(byte[] jpeg) {
        if (jpeg == null) {
            return;
        }
        exec(() -> {
            for (int i = 0; i < jpeg.length; i += JPEG_CHUNK) {
                write(BaseMsg.parse(Message.MSG_TYPE_UPLOAD_JPG_PHOTO_C2S,
                        Arrays.copyOfRange(jpeg, i, Math.min(jpeg.length, i + JPEG_CHUNK))));
            }
            write(BaseMsg.parse(Message.MSG_TYPE_UPLOAD_JPG_PHOTO_C2S, null));
        });
    }

    public void sendScanResult(int type, int status, String content, String url) {
        send(Message.MSG_TYPE_SCAN_RESULT, json("Type", type, "Status", status, "Content", content, "Url", url));
    }

    /** A one-off fix goes out as 0x002F, a repeated one as 0x0030. */
    public void sendLocationResult(boolean once, int status, double longitude, double latitude, float accuracy,
                                   double altitude, float speed, String address, String coordType) {
        send(once ? Message.MSG_TYPE_REPORT_LOCATION : Message.MSG_TYPE_REPEAT_LOCATION,
                json("Status", status, "Longitude", longitude, "Latitude", latitude, "Accuracy", accuracy,
                        "Altitude", altitude, "Speed", speed, "Address", address, "CoordType", coordType));
    }

    public void sendSdkPhotoOrVideo(SdkUserCameraResultObj result) {
        send(Message.MSG_TYPE_SDK_USE_CAMERA_C2S, GSON.toJson(result));
    }

    public void sendMapSelectResult(int status, String name, double longitude, double latitude, String title,
                                    String address, String country, String countryCode, String street,
                                    String streetNumber, String province, String city, String cityCode,
                                    String district, String town, int type, double zoom) {
        send(Message.MSG_TYPE_SDK_OPEN_MAP_SELECT_RES, json("Status", status, "Name", name, "Longitude", longitude,
                "Latitude", latitude, "Title", title, "Address", address, "Country", country,
                "CountryCode", countryCode, "Street", street, "StreetNumber", streetNumber, "Province", province,
                "City", city, "CityCode", cityCode, "District", district, "Town", town, "Type", type, "Zoom", zoom));
    }

    public void sendPoiSearchResult(int status, double longitude, double latitude, String address) {
        send(Message.MSG_TYPE_POI_SEARCH_RES, json("Status", status, "Longitude", longitude, "Latitude", latitude,
                "Address", address));
    }

    public void sendMobilePhoneSelectFileResult(int resultCode, String url, String fileName) {
        send(Message.MSG_TYPE_SELECT_FILE_RESPONSE_C2S, GSON.toJson(new OpenMobilePhoneFileManagerObj(resultCode, url, fileName)));
    }

    public void sendUserPushVideo(String videoId) {
        send(Message.MSG_TYPE_USER_PUSH_VIDEO_C2S, json("VideoId", videoId));
    }

    public void sendPhoneContacts(String url, String md5) {
        send(Message.MSG_TYPE_UPLOAD_CONTACTS_C2S, json("Url", url, "MD5", md5));
    }

    public void sendScreenShotRequest() {
        send(Message.MSG_TYPE_SCREENSHOT_C2S, null);
    }

    public void sendShakeIt() {
        exec(() -> write(new ShakeItMsgC2S()));
    }

    public void sendClipboardContentMsg(String content) {
        exec(() -> write(ClipboardMsg.from(new ClipboardContentObj(content))));
    }

    private void connect() {
        drop();
        try {
            Socket s = new Socket();
            s.setTcpNoDelay(true);
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            socket = s;
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            int gen = ++generation;
            new Thread(() -> read(s, gen), TAG).start();
            lastFrameAt = System.currentTimeMillis();
            heartbeat = io.scheduleWithFixedDelay(this::beat, 0, HEARTBEAT_MS, TimeUnit.MILLISECONDS);
            Log.i(TAG, "control channel open: " + ip + ":" + port);
            if (reconnecting) {
                reconnecting = false;
                attempts = 0;
                post(l -> l.onReConnect(0));
            }
            post(SocketLifecycleListener::onConnect);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "control channel connect failed: " + ip + ":" + port + " " + e);
            if (!reconnecting) {
                post(SocketLifecycleListener::onConnectFail);
            } else if (++attempts >= MAX_RECONNECT) {
                reconnecting = false;
                attempts = 0;
                post(l -> l.onReConnect(1));
            } else {
                post(l -> l.onReConnect(2));
                reconnect = io.schedule(this::connect, Math.min(1000L << attempts, 16000L), TimeUnit.MILLISECONDS);
            }
        }
    }

    private void cancelReconnect() {
        reconnecting = false;
        attempts = 0;
        if (reconnect != null) {
            reconnect.cancel(false);
        }
    }

    /** Closes the socket; its reader's end is then ignored. */
    private void drop() {
        generation++;
        heartbeatDelay = -1;
        if (heartbeat != null) {
            heartbeat.cancel(false);
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
    }

    private void lost(int gen) {
        if (gen != generation) {
            return;
        }
        Log.e(TAG, "control channel lost");
        drop();
        post(SocketLifecycleListener::onError);
    }

    private void beat() {
        if (System.currentTimeMillis() - lastFrameAt > HEARTBEAT_TIMEOUT_MS) {
            lost(generation);
            return;
        }
        heartbeatSentAt = System.currentTimeMillis();
        write(BaseMsg.parse(Message.MSG_TYPE_HEARTBEAT_C2S, null));
    }

    private void stopMonitor(int type) {
        SensorEventListener l = sensorListeners.remove(type);
        if (l != null && sensorManager != null) {
            sensorManager.unregisterListener(l);
        }
    }

    private void send(int type, String json) {
        exec(() -> write(BaseMsg.parse(type, json == null ? null : json.getBytes(StandardCharsets.UTF_8))));
    }

    private void write(BaseMsg msg) {
        if (out == null) {
            Log.e(TAG, "control channel closed, dropped message 0x" + Integer.toHexString(msg.getMsgType()));
            return;
        }
        try {
            out.write(msg.toBuff());
            out.flush();
        } catch (IOException e) {
            lost(generation);
        }
    }

    private void read(Socket s, int gen) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                BaseMsg msg = BaseMsg.read(in);
                lastFrameAt = System.currentTimeMillis();
                try {
                    dispatch(msg);
                } catch (RuntimeException e) {
                    Log.e(TAG, "bad message 0x" + Integer.toHexString(msg.getMsgType()) + ": " + e);
                }
            }
        } catch (IOException e) {
            exec(() -> lost(gen));
        }
    }

    private void dispatch(BaseMsg m) {
        switch (m.getMsgType()) {
            case Message.MSG_TYPE_HEARTBEAT_S2C:
                heartbeatDelay = System.currentTimeMillis() - heartbeatSentAt;
                post(SocketLifecycleListener::onHeartbeat);
                break;
            case Message.MSG_TYPE_HANDSHAKE_RESPONSE: {
                HandshakeStatus v = from(m, HandshakeStatus.class);
                post(l -> l.onHandshakeResponse(v));
                break;
            }
            case Message.MSG_TYPE_RUN_APP_RESPONSE: {
                StartAppStatus v = from(m, StartAppStatus.class);
                post(l -> l.onStartAppResponse(v));
                break;
            }
            case Message.MSG_TYPE_SENSOR_MONITOR_REQUEST: {
                MonitorSensor v = from(m, MonitorSensor.class);
                post(l -> l.onMonitorSensor(v));
                break;
            }
            case Message.MSG_TYPE_SENSOR_MONITOR_STOP_REQUEST: {
                StopMonitor v = from(m, StopMonitor.class);
                post(l -> l.onStopMonitorSensor(v));
                break;
            }
            case Message.MSG_TYPE_QUERY_SENSORS_REQUEST:
                post(SocketLifecycleListener::onQuerySensors);
                break;
            case Message.MSG_TYPE_GET_DEFAULT_SENSOR_REQUEST: {
                DefaultSensorType v = DefaultSensorType.fromMsg(m);
                post(l -> l.onGetDefaultSensor(v));
                break;
            }
            case Message.MSG_TYPE_SCREEN_S2C: {
                ScreenChange v = ScreenChange.fromMsg(m);
                post(l -> l.onScreenChange(v));
                break;
            }
            case Message.MSG_TYPE_VIBRATOR: {
                VibratorMsg v = VibratorMsg.parse(m.getMsgType(), m.getLoad());
                mainHandler.post(() -> {
                    VibratorListener l = vibratorListener;
                    if (l != null) {
                        l.onVibrator(v);
                    }
                });
                break;
            }
            case Message.MSG_TYPE_VIBRATOR_CANCEL:
                mainHandler.post(() -> {
                    VibratorListener l = vibratorListener;
                    if (l != null) {
                        l.onVibratorCancel();
                    }
                });
                break;
            case Message.MSG_TYPE_TAKE_PICTURE:
                post(SocketLifecycleListener::onTakePicture);
                break;
            case Message.MSG_TYPE_VIDEO_S2C: {
                TakeVideo v = from(m, TakeVideo.class);
                post(l -> l.onTakeVideo(v));
                break;
            }
            case Message.MSG_TYPE_LOGOUT_S2C:
                post(SocketLifecycleListener::onKickOffLine);
                break;
            case Message.MSG_TYPE_OPEN_CAMERA_S2C: {
                OpenCameraPreview v = from(m, OpenCameraPreview.class);
                post(l -> l.onOpenCameraPreview(v));
                break;
            }
            case Message.MSG_TYPE_CLOSE_CAMERA_S2C:
                post(SocketLifecycleListener::onCloseCamera);
                break;
            case Message.MSG_TYPE_OPEN_KEY_BOARD_S2C: {
                OpenKeyBoard v = OpenKeyBoard.fromMsg(m);
                post(l -> l.onShowKeyBoard(v));
                break;
            }
            case Message.MSG_TYPE_CLOSE_KEY_BOARD_S2C:
                post(SocketLifecycleListener::onHideKeyBoard);
                break;
            case Message.MSG_TYPE_SCAN:
                post(l -> l.onScan(m));
                break;
            case Message.MSG_TYPE_GET_LOCATION:
                post(SocketLifecycleListener::onGetLocation);
                break;
            case Message.MSG_TYPE_OPEN_OR_CLOSE_RECORD_S2C: {
                OpenOrCloseRecordMsg v = OpenOrCloseRecordMsg.fromMsg(m);
                post(l -> l.onOpenOrCloseRecord(v));
                break;
            }
            case Message.MSG_TYPE_SDK_USE_CAMERA_S2C: {
                SdkUseCameraMsg v = SdkUseCameraMsg.fromMsg(m);
                post(l -> l.onSdkUseCamera(v));
                break;
            }
            case Message.MSG_TYPE_SDK_OPEN_MAP_MARKER: {
                OpenMapMsg v = from(m, OpenMapMsg.class);
                post(l -> l.onOpenMapMarker(v));
                break;
            }
            case Message.MSG_TYPE_SDK_OPEN_MAP_SELECT: {
                OpenMapMsg v = from(m, OpenMapMsg.class);
                post(l -> l.onOpenMapSelect(v));
                break;
            }
            case Message.MSG_TYPE_BACK_HOME_S2C:
                post(SocketLifecycleListener::onBackHome);
                break;
            case Message.MSG_TYPE_OPEN_POI_SEARCH:
                post(SocketLifecycleListener::onOpenPoiSearch);
                break;
            case Message.MSG_TYPE_SELECT_MOBILE_PHONE_FILE_S2C:
                post(SocketLifecycleListener::onMobilePhoneFileManager);
                break;
            case Message.MSG_TYPE_PHONE_SMS_S2C: {
                PhoneSmsMsg v = PhoneSmsMsg.fromMsg(m);
                post(l -> l.onOpenPhoneSms(v));
                break;
            }
            case Message.MSG_TYPE_UPLOAD_CONTACTS_S2C: {
                UploadPhoneContactsMessage v = from(m, UploadPhoneContactsMessage.class);
                post(l -> l.onUploadPhoneContacts(v));
                break;
            }
            case Message.MSG_TYPE_UNREAD_MESSAGE: {
                ShowUnreadMessageObj v = from(m, ShowUnreadMessageObj.class);
                post(l -> l.onUnreadMessage(v));
                break;
            }
            case Message.MSG_TYPE_NOTIFICATION_MESSAGE: {
                StateBarUnreadMsgNumObj v = from(m, StateBarUnreadMsgNumObj.class);
                post(l -> l.onShowStateBarUnreadMsgNum(v));
                break;
            }
            case Message.MSG_TYPE_SCREEN_RESOLUTION_S2C: {
                ScreenResolutionMsg v = ScreenResolutionMsg.fromMsg(ScreenResolutionS2C.parse(m.getMsgType(), m.getLoad()));
                post(l -> l.ScreenResolutionChange(v));
                break;
            }
            default:
                Log.i(TAG, "unhandled message 0x" + Integer.toHexString(m.getMsgType()));
        }
    }

    private static <T> T from(Message m, Class<T> cls) {
        return GSON.fromJson(m.getLoadString(), cls);
    }

    private static String json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return GSON.toJson(map);
    }

    private void post(Call<SocketLifecycleListener> call) {
        mainHandler.post(() -> {
            SocketLifecycleListener l = listener;
            if (l != null) {
                call.run(l);
            }
        });
    }

    private void exec(Runnable r) {
        try {
            io.execute(r);
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "control channel destroyed");
        }
    }
}
