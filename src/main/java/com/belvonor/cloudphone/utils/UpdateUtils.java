package com.belvonor.cloudphone.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.VersionUpdateReq;
import com.belvonor.cloudphone.data.VersionUpdateRes;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.XPopup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks check_version for the latest version. When it is newer than this app, the listener hears
 * onRequestSuccess and a dialog offers the download; otherwise onLatest, or onRequestFail.
 */
public class UpdateUtils {

    private static final String TAG = "UpdateUtils";

    public interface OnRequestListener {
        void onRequestFail();

        void onRequestSuccess();

        void onLatest();
    }

    public static void checkUpdate(Activity activity, OnRequestListener listener) {
        Token token = PreferenceUtil.getPrefToken(activity.getApplicationContext());
        if (token == null) {
            listener.onRequestFail();
            return;
        }
        int versionCode = AppUtils.getAppVersionCode();
        ApiClient.getClient().create(PhoneService.class)
                .versionUpdate(token.getJWT(), new VersionUpdateReq(versionCode, AppUtils.getAppVersionName()))
                .enqueue(new Callback<VersionUpdateRes>() {
                    @Override
                    public void onResponse(Call<VersionUpdateRes> call, Response<VersionUpdateRes> response) {
                        VersionUpdateRes res = response.body();
                        if (!response.isSuccessful() || res == null) {
                            LogUtils.eTag(TAG, "check_version: " + response.code());
                            listener.onRequestFail();
                        } else if (res.getVersionCode() > versionCode && !TextUtils.isEmpty(res.getUrl())) {
                            listener.onRequestSuccess();
                            if (!activity.isFinishing()) {
                                new XPopup.Builder(activity).asConfirm(
                                        activity.getString(R.string.update_title, res.getVersionName()),
                                        res.getContent(), activity.getString(R.string.cancel),
                                        activity.getString(R.string.update_download),
                                        () -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(res.getUrl()))),
                                        null, false).show();
                            }
                        } else {
                            listener.onLatest();
                        }
                    }

                    @Override
                    public void onFailure(Call<VersionUpdateRes> call, Throwable t) {
                        LogUtils.eTag(TAG, "check_version: " + t.getMessage());
                        listener.onRequestFail();
                    }
                });
    }
}
