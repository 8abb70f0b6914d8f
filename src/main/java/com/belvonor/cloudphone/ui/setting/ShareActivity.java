/*
 * Shares a bundled QR-code image to a WeChat chat through the WeChat Open SDK. initData registers
 * with the SDK through regToWx before it wires the share button, so api is set before any click
 * can reach sendRequestToWx. Each click first scans the installed packages for the WeChat package.
 * If WeChat is found, an image message is built with a description chosen by channel name;
 * otherwise a toast is shown.
 */
package com.belvonor.cloudphone.ui.setting;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.utils.PackageUtils;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareActivity extends BaseActivity {

    private static final String TAG = ShareActivity.class.getName();

    /**
     * Created and registered in regToWx; sendRequestToWx dereferences it without a null check.
     */
    private IWXAPI api;

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.setNavigationBarColor(getResources().getColor(R.color.white));
        setTitleText(R.string.share_wx);
        regToWx();
        findViewById(R.id.share_btn).setOnClickListener(v ->{
            if(isInstallWx()){
                // WXSceneSession sends the image to a single chat, not to moments or favorites.
                sendRequestToWx(SendMessageToWX.Req.WXSceneSession);
            }else{
                ToastUtils.showToast(R.string.about_un_install_wx);
            }
        });
    }

    public void sendRequestToWx(int scene) {
        // The drawable is decoded again on every click and wrapped as the message's media object.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_wx_qrcode);
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The channel name picks the description. Each of the two named channels gets its own
        // label, and any other name gets the default; a null name also gets the default, since
        // TextUtils.equals then returns false.
        if (TextUtils.equals(PackageUtils.getChannelName(this), "chuangli")) {
            msg.description = "NBPhone";
        } else if (TextUtils.equals(PackageUtils.getChannelName(this), "torrofen")) {
            msg.description = "AkaPhone";
        } else {
            msg.description = "\u673a\u654f\u4e91\u624b\u673a";
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives each send its own transaction id.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // The result is only logged, so a false return gives the user no feedback.
        boolean sendReq = api.sendReq(req);
        LogUtils.iTag(TAG, "sendRequestToWx: sendReq:" + sendReq);
    }

    private void regToWx() {
        // The third argument enables signature checking of the installed WeChat app; the same id
        // is then passed to registerApp.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);

        boolean registerApp = api.registerApp("YOUR_WX_APP_ID");
        LogUtils.iTag(TAG, "regToWx: " + registerApp);
    }

    private boolean isInstallWx(){
        final AtomicBoolean ab = new AtomicBoolean(false);
        // Flag 0 requests only basic package info, which is enough to compare package names.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        if(packages != null){
            // AtomicBoolean lets the lambda record a match. The loop does not stop at the first
            // hit, so it always walks every installed package.
            packages.forEach(info -> {
                if(info.packageName.equals("com.tencent.mm")){
                    ab.set(true);
                }
            });
        }
        LogUtils.dTag(TAG, "isInstallWx: " + ab.get());
        return ab.get();
    }
}
