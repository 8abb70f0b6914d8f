package com.belvonor.cloudphone.wxapi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests to the WeChat and Baidu open APIs. The callback runs on OkHttp's worker thread.
 */
public class OkhttpClientUtils {

    private final OkHttpClient client = new OkHttpClient();

    public interface ApiCallback<T> {
        void onSuccess(T response);

        void onError(int code, String msg);

        void onFailure(IOException e);
    }

    public void httpClient(String url, ApiCallback<String> callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    callback.onError(response.code(), body);
                }
            }
        });
    }
}
