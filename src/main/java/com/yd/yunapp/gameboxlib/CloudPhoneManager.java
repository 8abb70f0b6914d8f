/*
 * Entry point to a cloud phone SDK: a lazily created singleton holds the application context, a
 * DeviceManager, the last acquired DeviceInfo and the DeviceControl built from it. An init
 * overload must run first, because the apply and reapply methods call checkInit, which throws
 * IllegalStateException otherwise. Acquisition checks connectivity, asks DeviceManager for a
 * device, stores the result and hands a new DeviceControlImpl to the caller's APICallback with
 * code 1000, while failures pass through DeviceManager's code and reason. Disconnect, reboot,
 * restart and token refresh run their requests as tasks on DxOptThreadPool and return at once.
 */
package com.yd.yunapp.gameboxlib;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.yd.yunapp.gameboxlib.impl.AppConfigMgr;
import com.yd.yunapp.gameboxlib.impl.DeviceManager;
import com.yd.yunapp.gameboxlib.impl.model.BaseDataInfo;
import com.yd.yunapp.gameboxlib.impl.model.DeviceInfo;
import com.yd.yunapp.gameboxlib.impl.model.DeviceToken;
import com.yd.yunapp.gameboxlib.impl.net.MarketingRequest;
import com.yd.yunapp.gameboxlib.impl.net.ServerUrl;
import com.yd.yunapp.gameboxlib.impl.threadpool.DxOptThreadPool;
import com.yd.yunapp.gameboxlib.utils.FeatureConfig;
import com.yd.yunapp.gameboxlib.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Description:
 * <p/>
 * 云手机SDK管理，可以在应用启动时调用 init 初始化相关配置，获取云手机之后可以通过 getDeviceControl 获取云手机相关的控制接口
 * <p/>
 */
public class CloudPhoneManager {
    private static final String TAG = "GameBoxManager";
    /**
     * Read once when the class is initialised, so a later setDebug call changes
     * FeatureConfig.DEBUG_LOG but not this copy.
     */
    private static final boolean DEBUG = FeatureConfig.DEBUG_LOG;
    private Context mContext;
    private DeviceManager mDeviceManager;


    /**
     * checkInit reads this flag, while mInit guards the one-time steps in init; both are set
     * together on the first init call.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);
    private boolean mInit = false;
    private DeviceInfo mDeviceInfo;
    private DeviceControl mDeviceControl;
    private String mLogFilePath;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile CloudPhoneManager sInstance = null;
    private Map<String, String> mMockInfo;
    /**
     * Volatile because it is set in init and read inside the DeviceManager success callback.
     */
    private volatile boolean mUseCache;

    private CloudPhoneManager(Context context) {
        // The singleton keeps the application context, but DeviceManager receives the context
        // exactly as passed.
        mContext = context.getApplicationContext();
        mDeviceManager = new DeviceManager(context);
        mMockInfo = new HashMap<>();
    }

    private void checkInit() {
        if (!isInit.get()) {
            throw new IllegalStateException("SDK not initialized, please call 'init' method first");
        }
    }

    /**
     * 返回单例对象
     *
     * @param context
     * @return
     */
    public static CloudPhoneManager getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance and
        // ignore their argument.
        if (sInstance == null) {
            synchronized (CloudPhoneManager.class) {
                if (sInstance == null) {
                    sInstance = new CloudPhoneManager(context);
                }
            }
        }
        return sInstance;
    }

    public void addDeviceMockInfo(String key, String value) {
        mMockInfo.put(key, value);
    }

    /**
     * 获取营销设备
     *
     * @param vmcode
     * @param callback
     */
    public void applyMarketingDevice(final String vmcode, final APICallback callback) {
        checkInit();
        // Code -1002 is reported on the caller's thread before any request is made.
        if (!NetworkUtils.isNetworkAvaialble(mContext)) {
            callback.onAPICallback(null, -1002);
            return;
        }
        mDeviceManager.acquireMarketingDevice(vmcode, new DeviceManager.DeviceHandleCallback() {

            @Override
            public void onSuccess(DeviceInfo token) {
                mDeviceInfo = token;
                // Only when init was called with useCache true is the device JSON stored, keyed by
                // vmcode.
                if (mUseCache) {
                    AppConfigMgr.setAccessToken(mContext, vmcode, mDeviceInfo.buildJson());
                }
                // Each success replaces mDeviceControl with a new instance; the previous one is
                // not released here.
                mDeviceControl = new DeviceControlImpl(mContext, mDeviceInfo);
                callback.onAPICallback(mDeviceControl, 1000);
            }

            // Queue updates are ignored, so the caller hears nothing until onSuccess or onFail.
            @Override
            public void onQueue(DeviceInfo queueInfo) {

            }

            @Override
            public void onFail(int failCode, String reason) {
                callback.onAPICallback(reason, failCode);
            }
        });
    }

    /**
     * Same flow as applyMarketingDevice, but the device is acquired by token and the result is
     * never written to the cache.
     */
    public void applyMarketingDeviceWithToken(final String deviceToken, final APICallback callback) {
        checkInit();
        if (!NetworkUtils.isNetworkAvaialble(mContext)) {
            callback.onAPICallback(null, -1002);
            return;
        }
        mDeviceManager.acquireMarketingWithTokenDevice(deviceToken, new DeviceManager.DeviceHandleCallback() {
            @Override
            public void onSuccess(DeviceInfo token) {
                mDeviceInfo = token;
                mDeviceControl = new DeviceControlImpl(mContext, mDeviceInfo);
                callback.onAPICallback(mDeviceControl, 1000);
            }

            @Override
            public void onQueue(DeviceInfo queueInfo) {

            }

            @Override
            public void onFail(int failCode, String reason) {
                callback.onAPICallback(reason, failCode);
            }
        });
    }

    public void disconnect(final String padcode, APICallback<String> callback) {
        // Queued on the pool as a UI task; the method returns before the request runs.
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                MarketingRequest.disconnect(mContext, padcode);
            }
        });
    }

    public DeviceControl getDeviceControl() {

        // Rebuilds the control only when a device was acquired and there is no live control;
        // returns null if no device was ever acquired.
        if (mDeviceInfo != null&&( mDeviceControl == null || mDeviceControl.isReleased() )) {
            mDeviceControl = new DeviceControlImpl(mContext, mDeviceInfo);
        }
        return mDeviceControl;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * Returns an empty string when no device is held, otherwise the same JSON that
     * applyMarketingDevice caches.
     */
    public String getDeviceInfoToken() {
        if (mDeviceInfo == null) {
            return "";
        }
        return mDeviceInfo.buildJson();
    }

    public Map<String, String> getDeviceMockInfo() {
        return mMockInfo;

    }

    public String getLogFilePath() {
        return mLogFilePath;
    }

    public void init(String host, String lcCode, String productCode, boolean isDebug) {
        // Delegates with useCache false.
        init(host, lcCode, productCode, isDebug, false);
    }

    public void reApplyCloudDeviceWithToken(final String deviceToken, final APICallback<DeviceControl> callback) {
        checkInit();
        if (!NetworkUtils.isNetworkAvaialble(mContext)) {
            callback.onAPICallback(null, -1002);
            return;
        }
        // Parsed before the branch so an unusable token can be reported with -1010.
        final DeviceToken token = DeviceToken.parsePasToken(deviceToken);
        // A live control wins: it is returned with -1005 and no new control is built; only a
        // missing or released control leads to reconnection.
        if (mDeviceControl == null||mDeviceControl.isReleased()) {
            if (token == null) {
                callback.onAPICallback(null, -1010);
            } else {
                DxOptThreadPool.getInstance().addUiTask(new Runnable() {
                    @Override
                    public void run() {
                        // The DeviceInfo is built from the token's payload and only passed to the
                        // new control; mDeviceInfo keeps its earlier value, so getDeviceInfo does
                        // not reflect it.
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.parseCloudJson(token.getToken(), true);
                        mDeviceControl = new DeviceControlImpl(mContext, null, deviceInfo, deviceToken);
                        callback.onAPICallback(mDeviceControl, 1000);
                    }
                });
            }
        } else {
            callback.onAPICallback(mDeviceControl, -1005);
        }
    }

    public void rebootPhone(final String deviceIp, APICallback<String> callback) {
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                MarketingRequest.rebootPhone(mContext, deviceIp);
            }
        });
    }

    public void refreshToken(final String rootGroupCode, final APICallback<String> callback) {
        AppConfigMgr.getAccessToken(mContext);
        // Read on the caller's thread so the request uses the refresh token stored at call time.
        final String refreshTokenSave = AppConfigMgr.getRefreshToken(mContext);
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                BaseDataInfo baseDataInfo = MarketingRequest.refreshToken(mContext, refreshTokenSave, rootGroupCode);
                Message message = Message.obtain();
                try {
                    // Success requires a response, non-empty data and code 0.
                    if (baseDataInfo != null && !TextUtils.isEmpty(baseDataInfo.getData()) && baseDataInfo.getCode() == 0) {
                        JSONObject data = new JSONObject(baseDataInfo.getData());
                        String accessToken = data.optString("accessToken");
                        String refreshTokenNew = data.optString("refreshToken");
                        if (!TextUtils.isEmpty(accessToken)) {
                            // Both tokens are persisted and the access token becomes the bearer
                            // token for later ServerUrl requests, then the callback gets code 0.
                            AppConfigMgr.setAccessToken(mContext, accessToken);
                            AppConfigMgr.setRefreshToken(mContext, refreshTokenNew);
                            ServerUrl.setBearerToken(accessToken);
                            callback.onAPICallback("token获取成功", 0);
                        }
                    } else {
                        if (baseDataInfo != null && !TextUtils.isEmpty(baseDataInfo.getMessage())) {
                            message.obj = baseDataInfo.getMessage();
                        }
                        // Any failed response clears the stored access token before reporting -1.
                        AppConfigMgr.setAccessToken(mContext, "");
                        callback.onAPICallback("token获取失败", -1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed response JSON also reports -1, with its own message.
                    callback.onAPICallback("token失效", -1);

                }
            }
        });
    }

    public void removeDeviceMockInfo(String key) {
        mMockInfo.remove(key);
    }

    public void restartVm(final String padcode, APICallback<String> callback) {
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                MarketingRequest.restartVm(mContext, padcode);
            }
        });
    }

    public void setDebug(boolean debug) {
        FeatureConfig.DEBUG_LOG = debug;
    }

    public void setLogFilePath(String logFilePath) {
        mLogFilePath = logFilePath;
    }

    /**
     * SDK 初始化，可以在 Application 类中调用
     *
     * @param host
     * @param appKey
     * @param productCode 产品名称，为空时使用 bdwm
     * @param isDebug     是否是调试包
     * @param useCache    是否使用缓存token
     */
    public void init(String host, String appKey, String productCode, boolean isDebug, boolean useCache) {
        // An empty or null productCode falls back to "bdwm".
        if (TextUtils.isEmpty(productCode)) {
            productCode = "bdwm";
        }
        // Cache mode and ServerUrl.init are applied on every call, so repeated calls can change
        // host, key and debug mode.
        mUseCache = useCache;
        ServerUrl.init(host, appKey, isDebug);
        // Only the first init call sets the product code and enlarges the pool; productCode from
        // later calls has no effect.
        if (!mInit) {
            ServerUrl.initLc(productCode);
            DxOptThreadPool.getInstance().enlargePoolSize();
            mInit = true;
            isInit.set(true);
        }
    }

    /**
     * SDK 初始化，通用接口，可以在 Application 类中调用
     *
     * @param lcCode  为空时使用 bdwm
     * @param isDebug 是否是调试包
     */

    public void init(String lcCode, boolean isDebug) {
        if (TextUtils.isEmpty(lcCode)) {
            lcCode = "bdwm";
        }
        // This overload always turns token caching off.
        mUseCache = false;
        ServerUrl.init(isDebug);
        if (!mInit) {
            ServerUrl.initLc(lcCode);
            DxOptThreadPool.getInstance().enlargePoolSize();
            isInit.set(true);
            mInit = true;
        }
    }

    /**
     * SDK 初始化，通用接口，可以在 Application 类中调用
     *
     * @param isDebug 是否是调试包
     */
    public void init(boolean isDebug) {
        // Same as init("bdwm", isDebug).
        init("bdwm", isDebug);
    }
}
