/*
 * Gathers the app's shared constants in one place: user-type and phone-status codes, HTTP result
 * codes, web page paths, string keys, activity request and result codes, stream video settings and
 * definition values. Related values sit together in static nested classes, and a few loose ones
 * stay at the top level. Nothing here holds state or runs logic. Other code compares against these
 * values or passes them as keys, so changing a number or string changes what every user of it
 * matches.
 */
package com.belvonor.cloudphone.content;

public class CloudPhoneContents {

    public static final String QQ_OPEN_SDK_API = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D";
    /**
     * Format pattern with two %s slots that String.format fills in order, e.g.
     * format(LOAD_CLOUD_PHONE_UI, "a", "b") gives "/fileserver/screen_monitoring/a/b.png"; passing
     * fewer than two arguments throws MissingFormatArgumentException.
     */
    public static final String LOAD_CLOUD_PHONE_UI = "/fileserver/screen_monitoring/%s/%s.png";


    /**
     * 定义用户类型
     */
    public static class UserType {
        /**
         * -1 sits below the other user types, so it cannot collide with any of the codes 0 through
         * 4.
         */
        public static final int USER_TYPE_NONE = -1; // 未登录用户
        public static final int USER_TYPE_INTERNAL = 0;// 内部OEM用户
        public static final int USER_TYPE_TRIAL = 1; // 试用用户
        public static final int USER_TYPE_OFFICIAL = 2; // 正式用户
        public static final int USER_TYPE_COMPANY = 3; // 公司用户
        public static final int USER_TYPE_NEW_REGISTER = 4;//新注册用户
    }

    /* 定义HandlerEvent的类型 */
    public static class HandlerEventType {
    }

    /**
     * 震动
     */
    public static final int VIBRATION_EFFECT_ONE_SHOT = 1;
    public static final int VIBRATION_EFFECT_WAVE_FORM = 2;

    /**
     * Numeric statuses run from 0 to 16 with no repeats, and three string connection states
     * follow; BaiduPhone.getStatusonline maps its raw value onto 1, 3 or 4 of this set.
     */
    public static class CloudPhoneStatus {

        public static final int CLOUD_PHONE_CREATE = 0;

        public static final int CLOUD_PHONE_RUNNING = 1;

        public static final int CLOUD_PHONE_STOPPED = 2;

        /**
         * 3 is also the fallback BaiduPhone.getStatusonline returns when its raw status is null or
         * is neither 0 nor 11.
         */
        public static final int CLOUD_PHONE_UNKNOWN = 3;

        // 重启中
        public static final int CLOUD_PHONE_RESTART = 4;

        // 打开ROOT
        public static final int CLOUD_PHONE_OPEN_ROOT = 5;

        // 关闭ROOT
        public static final int CLOUD_PHONE_CLOSE_ROOT = 6;

        // 替换镜像
        public static final int CLOUD_PHONE_REPLACE_IMAGE = 7;
        //使用
        public static final int CLOUD_PHONE_USING = 8;
        // 维护
        public static final int CLOUD_PHONE_MAINTAINING = 9;

        //格式化重装系统
        public static final int CLOUD_PHONE_FORMAT = 10;
        //更改机型
        public static final int CLOUD_PHONE_UPDATE = 11;
        //InUse休眠
        public static final int CLOUD_PHONE_SLEEPING = 12;
        //退租
        public static final int CLOUD_PHONE_EXITED = 13;
        //暂停
        public static final int CLOUD_PHONE_PAUSED = 14;

        //备份中
        public static final int CLOUD_PHONE_BACKUP = 15;

        public static final int CLOUD_PHONE_DELETING = 16;

        //设备在线连接状态
        public static final String CLOUD_PHONE_CONNECTED = "connected";
        /**
         * The connection states are Strings, so they must be matched with equals, not ==, and they
         * cannot be mixed with the int codes above; their type matches
         * BelvonorPhone.currentConnectionStatus.
         */
        public static final String CLOUD_PHONE_DISCONNECTED = "disconnected";
        public static final String CLOUD_PHONE_WAITING = "waiting";
    }


    /**
     * 定义OKHttp返回值
     */
    public static class HttpResultCode {
        /**
         * 成功
         */
        public static final int HTTP_RESULT_OK = 200;
        /**
         * token过期
         */
        public static final int HTTP_TOKEN_FAIL = 401;
        public static final int HTTP_NOT_FIND = 404;
        /**
         * 199 lies outside the 2xx range, so any check for equality with HTTP_RESULT_OK treats it
         * as a failure.
         */
        public static final int HTTP_CONNECT_FAIL = 199;
    }


    public static class WebViewConstants {

        /**
         * WEB_URL is a key name, not an address; the constants after it are the values.
         */
        public static final String WEB_URL = "web_url";

        /**
         * Paths that start with "/" have no scheme or host and carry a "#" fragment route, so a
         * caller must prefix a base address before loading them.
         */
        public static final String APPLY_INTERNAL_TEST_URL = "/client/#/apply";

        public static final String SYSTEM_MESSAGE_URL = "/client/#/Announcement";

        public static final String ORDER_URL = "/order/#/";

        public static final String CLOUD_FILES_URL = "/order/#/";

        public static final String USER_URL = "file:///android_asset/UserAgreement.html";

        public static final String PRIVACY_URL = "file:///android_asset/PrivacyProtocol.html";
    }

    /**
     * Sender and receiver must use the same constant for a key to match; the strings are compared
     * exactly, case included.
     */
    public static final String IS_FROM_FLOAT_BUTTON = "is_from_float_button";
    public static final String IS_LIST_OPERATION = "is_from_list";
    public static final String IS_CLICK_NOTIFICATION = "is_click_notification";

    public static class PushMessageType {
        // 系统消息
        public static final int SYSTEM_MESSAGE = 0;
        // 登录消息
        public static final int JUMP_CLOUD_PHONE_MESSAGE = 1;
    }

    /**
     * Event codes occupy 500 to 509, a range that no other int constant in this class uses.
     */
    public static class EventMessageType {
        // 在别的地方登录
        public static final int TOKEN_UN_VALID = 500;
        // 传输文件上传进度
        public static final int TRANSPORT_UPLOAD_PROGRESS = 501;
        // 传输文件上传结果
        public static final int TRANSPORT_UPLOAD_APK_RESULT = 502;
        // 用户正在上传文件
        public static final int TRANSPORT_UPLOAD_CURRENT_UPLOAD = 503;
        // 使用时长结束
        public static final int ON_STOP_USE_TIME_MESSAGE = 504;
        // 微信获取支付类型
        public static final int WX_GET_TYPE = 505;
        // 微信获取支付类型 超时
        public static final int WX_GET_TYPE_TIMEOUT = 506;
        // 微信获取支付类型 支付
        public static final int WX_GET_TYPE_PAY = 507;
        // 微信获取支付类型 取消
        public static final int WX_GET_TYPE_CANCEL = 508;
        // 微信获取支付类型 拒绝微信重绘接口
        public static final int WX_GET_TYPE_DENY = 509;
    }

    /**
     * The request codes 101 and 102 and the result codes 1000, 1001 and 1002 are all different
     * values, so a single switch can tell them apart.
     */
    public static class TakePhotoCode {
        // Take photo
        public static final int JUMP_TAKE_PHOTO_REQUEST_CODE = 101;
        // from custom camera jump take camera result code end
        public static final int JUMP_TAKE_PHOTO_RESULT_CODE = 1001;
        // start custom camera activity
        public static final int JUMP_SCAN_CODE_REQUEST_CODE = 102;
        // video and photo show
        public static final String TAKE_PHOTO_RESULT_DATA = "photo_data";

        /**
         * Three distinct strings with no case overlap, so equals on any one of them never matches
         * another.
         */
        public static final String JUMP_CUSTOM_CAMERA_ACTIVITY = "jump_custom_camera";
        public static final String JUMP_CUSTOM_CAMERA_TAKE_PHOTO = "take_photo";
        public static final String JUMP_CUSTOM_CAMERA_SCAN_CODE = "scan_code";

        /**
         * 打开摄像头的时候请求摄像头的初始化数据超过了规定时间
         */
        public static final int RTMP_CAMERA_DATA_ERROR_CODE = 1002;

        public static final int JUMP_CUSTOM_FINISH_RESULT_CODE = 1000;
    }

    // 导入照片或视频到云端
    public static final int JUMP_SELECT_FILE_REQUEST_CODE = 103;
    // 上传安装包到云端并返回任务
    public static final int JUMP_UPLOAD_FILE_ACT_REQUEST_CODE = 104;
    // 开始使用摄像头
    public static final int JUMP_SDK_USE_CAMERA_REQUEST_CODE = 105;
    // 跳转界面设置参数
    public static final int JUMP_SET_RESOLUTION_REQUEST_CODE = 106;
    // jump from custom camera video back code
    public static final int JUMP_TAKE_VIDEO_BACK_RESULT_CODE = 201;
    // 开始录制视频
    public static final int JUMP_TAKE_VIDEO_REQUEST_CODE = 100;
    public static final int JUMP_BATCH_APP_RESULT_CODE = 202;

    // 获取定位
    public static final int TAG_GET_LOCATION_REQUEST_CODE = 6;
    // 显示定位
    public static final int TAG_GET_LOCATION_SHOW_REQUEST_CODE = 7;
    // POI搜索
    public static final int TAG_POI_SEARCH_REQUEST_CODE = 8;
    // 取消搜索
    public static final int TAG_GET_LOCATION_RESULT_CODE_CANCEL = 9;
    public static final int TAG_SCAN_RESULT_CODE_TIMEOUT = 10;
    public static final int TAG_SCAN_RESULT_INPUT_BACK = 11;
    /**
     * Across the top-level and nested classes, the request codes 3–8, 12, 100–106 and 999 and the
     * result codes 9–11, 201, 202 and 1000–1002 never repeat; keep new codes clear of these so a
     * single switch stays unambiguous.
     */
    public static final int TAG_SELECT_LOCATION_REQUEST_CODE = 12;
    //扫二维码
    public static final int REQUEST_CODE_SCAN_QR_CODE = 4;
    //二维码照片
    public static final int REQUEST_CODE_SCAN_QR_CODE_PIC = 5;
    //拍照开启相机
    public static final int REQUEST_CODE_CAMERA = 3;
    // 参数
    public static final String PACKAGE_NAME = "packageName";

    public static class RtmpVideoPara {
        /**
         * 2 * 1024 * 1024 folds at compile time to 2,097,152, far below the int limit; 1280 by 720
         * is a 16:9 frame.
         */
        public static final int VIDEO_BITRATE = 2 * 1024 * 1024; //2M
        public static final int VIDEO_WIDTH = 1280;
        public static final int VIDEO_HEIGHT = 720;
        public static final int VIDEO_FPS = 30;
        public static final int VIDEO_ROTATION = 90;
        public static final int VIDEO_FRAME_INTERVAL = 2;
    }

    /**
     * 999 sits apart from every other request code here, so a result handler cannot confuse it
     * with one.
     */
    public static final int RTMP_VIDEO_PERMISSION_REQUEST_CODE = 999;
    public static final String RTMP_URL = "rtmp_url";
    public static final String RTMP_UUID = "rtmp_uuid";

    public static final String SELECT_PHONE_TYPE = "select_phone_type";
    public static final String SELECT_PHONE_IDS = "select_phone_ids";

    /**
     * One key with three allowed values; they are case-sensitive, so "hd" would match none of
     * them.
     */
    public static final String PHONE_DEFINITION_KEY = "definition";
    public static final String PHONE_DEFINITION_VALUE_SD = "SD";
    public static final String PHONE_DEFINITION_VALUE_HD = "HD";
    public static final String PHONE_DEFINITION_VALUE_FHD = "FHD";

}
