package com.torrofen.cloudphone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import com.belvonor.cloudphone.content.CloudPhoneContents;

/**
 * Receives WeChat callbacks for requests made through the IWXAPI and passes login results to the
 * rest of the app over EventBus.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;

    private String access_token;
    private String refresh_token;
    private String openid;

    private Thread uploadThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() on the newest callback when the activity
        // is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Starts WeChat login; WeChat returns the state value unchanged in the response.
     */
    private void wxBind() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "belvonor_wx_login";
        api.sendReq(req);
    }

    /**
     * Matches the package name exactly, so only com.tencent.mm counts as installed.
     */
    private boolean isInstallWx() {
        AtomicBoolean installed = new AtomicBoolean(false);
        PackageManager packageManager = this.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            pinfo.forEach(packageInfo -> {
                if (packageInfo.packageName.equals("com.tencent.mm")) {
                    installed.set(true);
                }
            });
        }
        LogUtils.dTag(TAG, "isInstallWx: " + installed.get());
        return installed.get();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i(TAG, "req" + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Share results only close the screen and post nothing.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            this.finish();
        } else if(baseResp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
            // 用户授权响应
            switch (baseResp.errCode){
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.d(TAG, "用户拒绝授权 ");
                    EventBus.getDefault().post(new EventMessageInfo<>(baseResp.errCode, CloudPhoneContents.EventMessageType.WX_GET_TYPE_DENY));
                    this.finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.d(TAG, "用户取消授权 ");
                    EventBus.getDefault().post(new EventMessageInfo<>(baseResp.errCode, CloudPhoneContents.EventMessageType.WX_GET_TYPE_CANCEL));
                    this.finish();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    EventBus.getDefault().post(new EventMessageInfo<>(baseResp.errCode, CloudPhoneContents.EventMessageType.WX_GET_TYPE_TIMEOUT));
                    this.finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // The cast is valid because only COMMAND_SENDAUTH responses reach this branch;
                    // the login code is posted with 505 instead of the error code.
                    String code = ((SendAuth.Resp) baseResp).code;
                    EventBus.getDefault().post(new EventMessageInfo<>(code, CloudPhoneContents.EventMessageType.WX_GET_TYPE));

                    this.finish();
                    break;
                // Any other auth error code is reported as a general failure and closes the activity.
                default:
                    EventBus.getDefault().post(new EventMessageInfo<>(baseResp.errCode, CloudPhoneContents.EventMessageType.WX_GET_TYPE_TIMEOUT));
                    this.finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
