/*
 * Builds and caches the Retrofit instance that talks to the host from BaseHost, with Gson bodies,
 * synchronous RxJava3 call adapters and a five-minute read and write timeout on its OkHttp client.
 * getClient() returns one shared instance that carries CheckTokenInterceptor. getNewClient()
 * clears that cache and returns a separate, uncached instance without the interceptor, so the next
 * getClient() call rebuilds the shared one. Both entry points lock on the class, so building and
 * clearing never interleave.
 */
package com.belvonor.cloudphone.api;

import android.util.Log;

import com.belvonor.cloudphone.net.BaseHost;
import com.blankj.utilcode.util.LogUtils;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static final String TAG = "ApiClient";

    /**
     * Shared instance; it is null until the first getClient() call and again after each
     * getNewClient() call.
     */
    private static Retrofit mRetrofit;

    /**
     * CheckTokenInterceptor uses this for its re-login call. The instance it returns has no
     * CheckTokenInterceptor, so a 401 from the login request cannot start another refresh. Nulling
     * the field first is what makes getClient(true) build a new instance instead of returning the
     * cached one.
     */
    public static synchronized Retrofit getNewClient() {
        mRetrofit = null;
        return getClient(true);
    }

    public static Retrofit getClient() {
        return getClient(false);
    }

    /**
     * With newClient true, the built instance goes straight back to the caller and the field stays
     * null. With false, it is stored and reused until cleared.
     */
    private static synchronized Retrofit getClient(boolean newClient) {
        if (mRetrofit == null) {
            // Minutes, used for both the read and write timeouts below; the connect timeout stays
            // at OkHttp's default.
            int readTimeOut = 5;// 读写超时（分钟）
            final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {

                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {

                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new java.security.cert.X509Certificate[0];
                }
            }};

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            try {
                SSLContext sslContext = SSLContext.getInstance("SSL");
                // Trust all certificates
                sslContext.init(null, trustAllCerts, new SecureRandom());
                // Create an ssl socket factory with our all-trusting manager
                final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_0, TlsVersion.TLS_1_1, TlsVersion.TLS_1_2, TlsVersion.TLS_1_3)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0])
                        .hostnameVerifier((hostname, session) -> true)
                        .connectionSpecs(Collections.singletonList(spec));

            } catch (Exception e) {
                // If getting or initialising the SSL context throws, no TLS settings reach the
                // builder, and the client is still built with OkHttp's defaults.
                LogUtils.eTag(TAG, "SSLContext error, impossible!");
                LogUtils.eTag(TAG, Log.getStackTraceString(e));
            }

            // BASIC logs only the request line and the response status line with timing, not
            // headers or bodies. Because it is added before CheckTokenInterceptor, it sits outside
            // it: it logs the caller's request and the final response, but not the 401 or the
            // retry on their own.
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            builder.addInterceptor(interceptor)
                    .readTimeout(readTimeOut, TimeUnit.MINUTES)
                    .writeTimeout(readTimeOut, TimeUnit.MINUTES);

            // Left off the re-login client so that its login call cannot recurse into the token
            // refresh.
            if(!newClient){
                builder.addInterceptor(new CheckTokenInterceptor());
            }


            // The host is read when the instance is built, so a changed host only takes effect
            // once the cached instance is cleared and rebuilt.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseHost.getHttpHostUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
                    .client(builder.build())
                    .build();

            if (newClient) {
                return retrofit;
            }

            mRetrofit = retrofit;
        }

        return mRetrofit;
    }

}
