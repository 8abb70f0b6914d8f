package com.belvonor.cloudphone.collect;

import android.content.Context;
import android.os.Build;

import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.blankj.utilcode.util.LogUtils;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends this device's build, GPU and location details through PhoneService.save_info.
 */
public class UploadDeviceInfo {
    private static final String TAG = "UploadDeviceInfo";

    public static void upload(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("model", Build.MODEL);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("brand", Build.BRAND);
        params.put("system_version", Build.VERSION.RELEASE);
        params.put("package_name", context.getPackageName());
        params.put("gpu_renderer", GpuInfoUtil.renderer);
        params.put("gpu_vendor", GpuInfoUtil.vendor);
        params.put("gpu_version", GpuInfoUtil.version);
        if (LocationInfoUtil.location != null) {
            params.put("latitude", LocationInfoUtil.location.getLatitude());
            params.put("longitude", LocationInfoUtil.location.getLongitude());
        }
        ApiClient.getNewClient().create(PhoneService.class).save_info(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtils.iTag(TAG, "设备信息上传返回码：" + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.eTag(TAG, "设备信息上传失败：" + t.getMessage());
            }
        });
    }
}
