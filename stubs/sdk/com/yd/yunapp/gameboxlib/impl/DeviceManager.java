// Stand-in for the vendor cloud-phone SDK's DeviceManager: turns a device token (or a cached vmcode) into a DeviceInfo.
package com.yd.yunapp.gameboxlib.impl;

import android.content.Context;

import com.yd.yunapp.gameboxlib.impl.model.DeviceInfo;
import com.yd.yunapp.gameboxlib.impl.model.DeviceToken;

public class DeviceManager {
    private final Context mContext;

    public interface DeviceHandleCallback {
        void onSuccess(DeviceInfo info);

        void onQueue(DeviceInfo info);

        void onFail(int code, String reason);
    }

    public DeviceManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Only a device cached under this vmcode (CloudPhoneManager's useCache) is known. */
    public void acquireMarketingDevice(String vmcode, DeviceHandleCallback callback) {
        acquire(AppConfigMgr.getAccessToken(mContext, vmcode), callback);
    }

    public void acquireMarketingWithTokenDevice(String deviceToken, DeviceHandleCallback callback) {
        DeviceToken token = DeviceToken.parsePasToken(deviceToken);
        acquire(token == null ? null : token.getToken(), callback);
    }

    private void acquire(String json, DeviceHandleCallback callback) {
        DeviceInfo info = new DeviceInfo();
        if (json != null && info.parseCloudJson(json, true)) {
            callback.onSuccess(info);
        } else {
            callback.onFail(-1010, "设备信息无效");
        }
    }
}
