package com.torrofen.cloudphone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent passes the WeChat result to onReq or onResp below.
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i(TAG, "baseReq getType:" + baseReq.getType());
        Log.i(TAG, "baseReq openId:" + baseReq.openId);
        Log.i(TAG, "baseReq transaction:" + baseReq.transaction);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(TAG, "getType:" + baseResp.getType());
        Log.i(TAG, "errCode:" + baseResp.errCode);
        Log.i(TAG, "errStr:" + baseResp.errStr);

        // Every payment outcome, success or failure, is posted with 507 and the raw errCode, so
        // subscribers must check the code; other response types leave the activity open.
        if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.i(TAG, "支付");
            EventBus.getDefault().post(new EventMessageInfo<>(baseResp.errCode, 507));
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
