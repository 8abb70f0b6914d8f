package com.belvonor.cloudphone.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.VersionUpdateReq;
import com.belvonor.cloudphone.data.VersionUpdateRes;
import com.belvonor.cloudphone.service.DownloadService;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.XPopup;

import java.io.File;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks check_version for the latest version. When it is newer than this app, the listener hears
 * onRequestSuccess and a dialog offers the download and install; otherwise onLatest, or onRequestFail.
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
                                        () -> download(activity.getApplicationContext(), res.getUrl()),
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

    /**
     * Downloads the installer with the app's client while DownloadService shows its notification,
     * then opens the package installer on the file.
     */
    private static void download(Context context, String url) {
        Intent service = new Intent(context, DownloadService.class);
        ContextCompat.startForegroundService(context, service);
        ApiClient.getClient().create(PhoneService.class).downloadApk(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is streamed, so it is read off the main thread; the rest runs on it again.
                new Thread(() -> {
                    File apk = new File(context.getFilesDir(), "update.apk");
                    boolean saved = response.isSuccessful() && response.body() != null
                            && FileIOUtils.writeFileFromIS(apk, response.body().byteStream());
                    new Handler(Looper.getMainLooper()).post(() -> install(response, apk, saved));
                }).start();
            }

            private void install(Response<ResponseBody> response, File apk, boolean saved) {
                context.stopService(service);
                if (!saved) {
                    LogUtils.eTag(TAG, "download: " + response.code());
                    ToastUtils.showCustomToast("下载失败，请重试");
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk),
                                "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.eTag(TAG, "download: " + t.getMessage());
                context.stopService(service);
                ToastUtils.showCustomToast("下载失败，请重试");
            }
        });
    }
}
