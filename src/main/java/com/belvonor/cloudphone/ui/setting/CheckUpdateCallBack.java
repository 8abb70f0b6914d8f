package com.belvonor.cloudphone.ui.setting;

import android.app.Activity;

import com.belvonor.cloudphone.utils.ToastUtils;
import com.belvonor.cloudphone.utils.UpdateUtils;

/**
 * Tells the user the outcome of a manual update check; UpdateUtils itself offers a newer version.
 */
public class CheckUpdateCallBack implements UpdateUtils.OnRequestListener {

    private final Activity activity;

    public CheckUpdateCallBack(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFail() {
        if (!activity.isFinishing()) {
            ToastUtils.showToast("检查更新失败，请重试");
        }
    }

    @Override
    public void onLatest() {
        if (!activity.isFinishing()) {
            ToastUtils.showToast("已是最新版");
        }
    }

    @Override
    public void onRequestSuccess() {
    }
}
