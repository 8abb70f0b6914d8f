package com.belvonor.cg.android.core.socket;

import com.belvonor.cg.android.core.message.Message;
import com.belvonor.cg.android.core.message.pojo.DefaultSensorType;
import com.belvonor.cg.android.core.message.pojo.HandshakeStatus;
import com.belvonor.cg.android.core.message.pojo.MonitorSensor;
import com.belvonor.cg.android.core.message.pojo.OpenCameraPreview;
import com.belvonor.cg.android.core.message.pojo.OpenKeyBoard;
import com.belvonor.cg.android.core.message.pojo.OpenMapMsg;
import com.belvonor.cg.android.core.message.pojo.OpenOrCloseRecordMsg;
import com.belvonor.cg.android.core.message.pojo.PhoneSmsMsg;
import com.belvonor.cg.android.core.message.pojo.ScreenChange;
import com.belvonor.cg.android.core.message.pojo.ScreenResolutionMsg;
import com.belvonor.cg.android.core.message.pojo.SdkUseCameraMsg;
import com.belvonor.cg.android.core.message.pojo.ShowUnreadMessageObj;
import com.belvonor.cg.android.core.message.pojo.StartAppStatus;
import com.belvonor.cg.android.core.message.pojo.StateBarUnreadMsgNumObj;
import com.belvonor.cg.android.core.message.pojo.StopMonitor;
import com.belvonor.cg.android.core.message.pojo.TakeVideo;
import com.belvonor.cg.android.core.message.pojo.UploadPhoneContactsMessage;

/**
 * Control channel state and the remote phone's requests, called on the main thread.
 */
public interface SocketLifecycleListener {
    void onConnect();

    void onConnectFail();

    void onClose();

    void onError();

    /** 0 reconnected, 2 one attempt failed (more follow), anything else: gave up. */
    void onReConnect(int result);

    void onHeartbeat();

    void onHandshakeResponse(HandshakeStatus handshakeStatus);

    void onStartAppResponse(StartAppStatus status);

    void onMonitorSensor(MonitorSensor monitorSensor);

    void onStopMonitorSensor(StopMonitor stopMonitor);

    void onQuerySensors();

    void onGetDefaultSensor(DefaultSensorType defaultSensorType);

    void onScreenChange(ScreenChange screenChange);

    void onTakePicture();

    void onTakeVideo(TakeVideo takeVideo);

    void onKickOffLine();

    void onOpenCameraPreview(OpenCameraPreview openCameraPreview);

    void onCloseCamera();

    void onShowKeyBoard(OpenKeyBoard openKeyBoard);

    void onHideKeyBoard();

    void onScan(Message message);

    void onGetLocation();

    void onOpenOrCloseRecord(OpenOrCloseRecordMsg openOrCloseRecordMsg);

    void onSdkUseCamera(SdkUseCameraMsg sdkUseCameraMsg);

    void onOpenMapMarker(OpenMapMsg openMapMsg);

    void onOpenMapSelect(OpenMapMsg openMapMsg);

    void onBackHome();

    void onOpenPoiSearch();

    void onMobilePhoneFileManager();

    void onOpenPhoneSms(PhoneSmsMsg phoneSmsMsg);

    void onUploadPhoneContacts(UploadPhoneContactsMessage message);

    void onUnreadMessage(ShowUnreadMessageObj showUnreadMessageObj);

    void onShowStateBarUnreadMsgNum(StateBarUnreadMsgNumObj stateBarUnreadMsgNumObj);

    void ScreenResolutionChange(ScreenResolutionMsg msg);
}
