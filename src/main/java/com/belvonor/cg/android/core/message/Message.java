package com.belvonor.cg.android.core.message;

/**
 * Every message type shares this one code space. Each code must stay unique and fit in a short.
 */
public interface Message {
    /**
     * An int, not a short, and outside the positive codes below. It marks "no type" rather than a
     * wire code.
     */
    int MSG_TYPE_NONE = -1;
    //加入系统消息类型
    short MSG_TYPE_HANDSHAKE_REQUEST =  0x0001;
    short MSG_TYPE_HANDSHAKE_RESPONSE = 0x0002;
    short MSG_TYPE_RUN_APP_REQUEST =  0x0003;
    short MSG_TYPE_RUN_APP_RESPONSE =  0x0004;

    short MSG_TYPE_SENSOR_MONITOR_REQUEST =  0x0005;
    short MSG_TYPE_SENSOR_MONITOR_RESPONSE =  0x0006;
    short MSG_TYPE_SENSOR_MONITOR_STOP_REQUEST =  0x0007;
    short MSG_TYPE_QUERY_SENSORS_REQUEST =  0x0008;
    short MSG_TYPE_QUERY_SENSORS_RESPONSE =  0x0009;


    short MSG_TYPE_GET_DEFAULT_SENSOR_REQUEST =  0x000A; // sensorType
    short MSG_TYPE_GET_DEFAULT_SENSOR_RESPONSE =  0x000B;

    short EVT_TYPE_SENSOR_ACCURACY_CHANGE =  0x000C;
    short EVT_TYPE_SENSOR_DATA_CHANGE =  0x000D;

    short EVT_TYPE_KEYCODE =  0x000E;
    short EVT_TYPE_MOTION =  0x000F;

    short MSG_TYPE_HEARTBEAT_C2S = 0x0010;
    short MSG_TYPE_HEARTBEAT_S2C = 0x0011;
    short MSG_TYPE_SCREEN_S2C = 0x0012;
    /**
     * Codes 0x0013–0x0019 are not skipped. They are declared in the vibrator, picture and file
     * upload groups at the end of this interface.
     */
    short MSG_TYPE_VIDEO_S2C = 0x001C;
    short MSG_TYPE_VIDEO_C2S = 0x001D;
    short MSG_TYPE_BACKGROUND = 0x001E;
    short MSG_TYPE_FOREGROUND = 0x001F;
    short MSG_TYPE_LOGOUT_S2C = 0x0020;
    short MSG_TYPE_OPEN_CAMERA_S2C = 0x0021;
    short MSG_TYPE_CLOSE_CAMERA_S2C = 0x0022;

    short MSG_TYPE_USE_CAMERA_RESULT_C2S = 0x0023;
    short MSG_TYPE_OPEN_KEY_BOARD_S2C = 0x0025;
    short MSG_TYPE_CLOSE_KEY_BOARD_S2C = 0x0026;
    short MSG_TYPE_MODIFY_KEY_BOARD_HEIGHT_C2S = 0x0027;
    short MSG_TYPE_SEND_KEY_BOARD_DATA_C2S = 0x0028;
    short MSG_TYPE_SEND_CONTROL_BYTE_C2S = 0x0029;
    short MSG_TYPE_HIDE_KEY_BOARD_C2S = 0x002A;
    short MSG_TYPE_DEL_IMAGE_KEY_BOARD_C2S = 0x002B;
    short MSG_TYPE_SCAN = 0x002C;
    short MSG_TYPE_SCAN_RESULT = 0x002D;
    short MSG_TYPE_GET_LOCATION = 0x002E;
    short MSG_TYPE_REPORT_LOCATION = 0x002F;

    short MSG_TYPE_REPEAT_LOCATION = 0x0030;
    short MSG_TYPE_OPEN_OR_CLOSE_RECORD_S2C = 0x0031;

    short MSG_TYPE_SDK_USE_CAMERA_S2C = 0x0032;
    short MSG_TYPE_SDK_USE_CAMERA_C2S = 0x0033;
    short MSG_TYPE_SDK_OPEN_MAP_MARKER = 0x0034;
    short MSG_TYPE_SDK_OPEN_MAP_SELECT = 0x0035;
    short MSG_TYPE_SDK_OPEN_MAP_SELECT_RES = 0x0036;
    short MSG_TYPE_SDK_SEND_PUSH_TOKEN = 0x0037;
    short MSG_TYPE_BACK_HOME_S2C = 0x0038;
    short MSG_TYPE_OPEN_POI_SEARCH = 0x0039;
    short MSG_TYPE_POI_SEARCH_RES = 0x003A;
    short MSG_TYPE_SELECT_MOBILE_PHONE_FILE_S2C = 0x003B;
    short MSG_TYPE_SELECT_FILE_RESPONSE_C2S = 0x003C;
    short MSG_TYPE_PHONE_SMS_S2C = 0x003D;
    short MSG_TYPE_USER_PUSH_VIDEO_C2S = 0x003E;
    short MSG_TYPE_UPLOAD_CONTACTS_S2C = 0x003F;
    short MSG_TYPE_UPLOAD_CONTACTS_C2S = 0x0040;

    /**
     * Declaration order here is not numeric: 0x004A–0x004E are listed out of order, and
     * 0x0043–0x0049 are not declared in this interface. Check the whole interface before picking a
     * new code.
     */
    short MSG_TYPE_UNREAD_MESSAGE = 0x0041;
    short MSG_TYPE_NOTIFICATION_MESSAGE = 0x0042;
    short MSG_TYPE_CLIPBOARD_CONTENT_C2S = 0x004D;
    short MSG_TYPE_SHAKE_IT_C2S = 0x004C;
    short MSG_TYPE_UPLOAD_APK_C2S = 0x004A;
    short MSG_TYPE_SCREENSHOT_C2S = 0x004B;
    short MSG_TYPE_SCREEN_RESOLUTION_S2C = 0x004E;

    //Vibrator
    short MSG_TYPE_HAS_VIBRATOR = 0x0013;
    short MSG_TYPE_HAS_AMPLITUDE_CONTROL = 0x0014;
    short MSG_TYPE_VIBRATOR = 0x0015;
    short MSG_TYPE_VIBRATOR_CANCEL = 0x0016;

    // Take Picture
    short MSG_TYPE_TAKE_PICTURE = 0x0017;
    short MSG_TYPE_TAKE_PICTURE_RESPONSE = 0x0018;
    /**
     * Declared beside the picture codes but numbered between 0x0023 and 0x0025.
     */
    short MSG_TYPE_UPLOAD_JPG_PHOTO_C2S = 0x0024;
    // File Upload
    short MSG_TYPE_FILE_UPLOAD = 0x0019;

    /**
     * In the messages shown, the load length is the payload byte count stored as a short.
     */
    short getMsgType();

    short getLoadLength();

    byte[] getLoad();

    /***
     * @return load as string
     */
    String getLoadString();

}
