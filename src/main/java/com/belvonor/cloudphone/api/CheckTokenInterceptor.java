/*
 * Resends a request once after a 401 by logging in again with the username and password stored in
 * preferences. The login runs synchronously on a fresh Retrofit from ApiClient.getNewClient(),
 * which lacks this interceptor and also clears the shared client. On success the token is saved
 * and the original request is resent with its Authorization header replaced. If the credentials
 * are missing or the login does not return 200, a TOKEN_UN_VALID event is posted on EventBus and
 * the caller gets the original 401.
 */
package com.belvonor.cloudphone.api;

import android.text.TextUtils;
import android.util.Log;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.LoginReq;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.blankj.utilcode.util.LogUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class CheckTokenInterceptor implements Interceptor {

    private static final String TAG = "OkHttpClient_Interceptor";


    @Override
    public Response intercept(Chain chain) throws IOException {
        //原始请求数据
        Request request = chain.request();
        Request newRequest;

        HttpUrl oldHttpUrl = request.url();

        //发送网络请求
        Response response = chain.proceed(request);
        // Any other status goes back unchanged. The retry's response is returned straight from
        // chain.proceed and is never checked, so a second 401 reaches the caller as is.
        if (response != null && response.code() == 401) {
            LogUtils.eTag(TAG, "url: " + oldHttpUrl + ", token 超时");
            //重新获取token
            String username = PreferenceUtil.getUsername(PhoneApp.getAppContext());
            String pwd = PreferenceUtil.getPassword(PhoneApp.getAppContext());
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
                LogUtils.eTag(TAG, "用户名为空，跳转登录界面。");
                EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
                return response;
            }
            Call<Token> tokenCall = ApiClient.getNewClient().create(PhoneService.class).login(new LoginReq(username, pwd));

            retrofit2.Response<Token> tokenResponse;
            try {
                tokenResponse = tokenCall.execute();
            } catch (IOException e) {
                // Closing the 401 before rethrowing frees its connection, since the caller never
                // receives that response.
                response.close();
                throw e;
            }
            // Only exactly 200 counts; any other status, including other 2xx codes, keeps the
            // original 401.
            if (tokenResponse.code() != 200) {
                LogUtils.eTag(TAG, "接口数据异常，重新登录获取的token为空。检查域名解析是否出错。code == " + tokenResponse.code());
                EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
                return response;
            }

            try {
                Token token = tokenResponse.body();

                PreferenceUtil.savePreToken(PhoneApp.getAppContext(), token);

                //创建一个新的请求对象, 将token设置到header中,  然后重新请求接口
                newRequest = request.newBuilder()
                        .header("Authorization", token.getJWT())
                        .build();

                LogUtils.iTag(TAG, "token超时重新发送请求，Request:" + newRequest.url());

                //重新请求
                response.body().close();
                return chain.proceed(newRequest);

            } catch (Exception e) {
                // Exceptions that are not IOExceptions, such as one raised when the login body is
                // null, are logged and swallowed. The original 401 is then returned by the final
                // line.
                LogUtils.eTag(TAG, Log.getStackTraceString(e));
                e.printStackTrace();
                if (e instanceof IOException) {
                    throw (IOException) e;
                }
            }
        }

        return response;
    }


}
