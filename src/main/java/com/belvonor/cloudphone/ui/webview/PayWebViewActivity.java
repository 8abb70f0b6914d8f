/*
 * Hosts a payment web page in a BridgeWebView and relays data between that page and native code.
 * onCreate reads the pay type and phone ids from the intent, styles the system bars, registers
 * with EventBus and calls initData. initData loads the web_url page and registers the bridge
 * handlers. When the page calls init, it gets back a Base64-encoded JSON of user id, JWT, pay
 * type, status-bar height in dp and, depending on the type, the phone ids. When it calls pay, the
 * decoded order goes to wxPay; an EventBus event of type 507 later carries the outcome, which is
 * pushed back to the page through pay_result together with the order's out_trade_no.
 */
package com.belvonor.cloudphone.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.WxPayReq;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.AndroidBug5497Workaround;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ScreenUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.belvonor.cloudphone.utils.keyboard.PreventKeyboardBlockUtil;
import com.blankj.utilcode.util.LogUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayWebViewActivity extends AppCompatActivity {

    private static final String TAG = "PayWebViewActivity";
    /**
     * Intent extra key for the String array of phone ids; it is read only when the pay type is
     * upgrade, renewal or files.
     */
    public static final String PHONE_IDS = "phone_id";
    private BridgeWebView contentWebView;
    private String url;
    /**
     * Integer copy of array, built only for the upgrade type; only its first element is sent to
     * the page.
     */
    private int[] arr;
    /**
     * Phone ids from the intent; stays null for any pay type other than upgrade, renewal or files.
     */
    private String[] array;
    private View view;
    private DefaultWaitDialog waitDialog;
    /**
     * Value of the pay_type extra; it decides which extras are read and which keys the init JSON
     * carries.
     */
    private String type;
    /**
     * Read only for the files type, defaulting to 1 when the select_phone_type extra is absent.
     */
    private int phoneType;
    /**
     * Set by onReceivedError; onBackPressed checks it before walking the page history.
     */
    private boolean isError;
    /**
     * Most recently parsed order from the pay handler; getEventMessage adds its outTradeNo to the
     * result sent to the page.
     */
    private WxPayReq wxPayReq = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isError = false;
        Intent intent = getIntent();
        type = intent.getStringExtra("pay_type");
        // The pay_type extra must be supplied, since equals is called on it without a null check.
        if (type.equals("upgrade") || type.equals("renewal")) {
            array = intent.getStringArrayExtra(PHONE_IDS);
        }
        if (type.equals("files")) {
            array = intent.getStringArrayExtra(PHONE_IDS);
            phoneType = intent.getIntExtra("select_phone_type", 1);
        }
        setContentView(R.layout.activity_pay);
        view = findViewById(R.id.em_web);
        waitDialog = new DefaultWaitDialog(this, getWindowManager());

        Window w = getWindow();
        // Registration lets getEventMessage receive the payment outcome; onDestroy undoes it.
        EventBus.getDefault().register(this);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Lets content lay out behind the status and navigation bars, and the light-status-bar
        // flag draws dark icons over the white status bar set below.
        w.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setNavigationBarColor(Color.TRANSPARENT);
        w.setStatusBarColor(getResources().getColor(R.color.white));
        initData();

        AndroidBug5497Workaround.assistActivity(this);

    }

    private void initData() {
        Intent intent = getIntent();
        // The local variable shadows the field, so the field is assigned as well; getEventMessage,
        // refreshToken and onBackPressed all use the field.
        BridgeWebView contentWebView = findViewById(R.id.pay_web_view);
        this.contentWebView = contentWebView;

        contentWebView.getSettings().setJavaScriptEnabled(true);
        // The client is installed before loadUrl, so the first load already triggers its
        // page-start wait dialog and its error handling.
        contentWebView.setWebViewClient(new MyBridgeWebViewClient(contentWebView));
        if (intent != null) {
            url = intent.getStringExtra("web_url");
        }

        contentWebView.loadUrl(url);
        // Remote debugging of the page is enabled only when the app is built with the debuggable
        // flag.
        BridgeWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG, "onConsoleMessage: " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Replies "finish" and then closes the screen. Data "6" sets RESULT_OK for the caller; any
        // other value leaves the default result.
        contentWebView.registerHandler("finish", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.iTag(TAG, "指定接收到js的数据：" + data);
                function.onCallBack("finish");
                //标记已经升级成功
                if ("6".equals(data)) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });

        // The page sends the order JSON Base64-encoded; it is decoded with the platform default
        // charset. The reply is "data" followed by the still-encoded value (value "abc" gives
        // "dataabc"), and it is sent whether or not a payment was started.
        contentWebView.registerHandler("pay", (value, callback) -> {
            String data = new String(Base64.decode(value, Base64.NO_WRAP));
            if (isInstallWx()) {
                wxPay(getApplicationContext(), data);
            } else {
                ToastUtils.showToast(R.string.about_un_install_wx);
            }
            callback.onCallBack("data" + value);
        });

        contentWebView.registerHandler("showDialog", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Showing a dialog must happen on the UI thread; runOnUiThread runs the task at
                // once if the caller is already on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != waitDialog) {
                            waitDialog.show();
                        }
                    }
                });


            }
        });

        contentWebView.registerHandler("hideDialog", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != waitDialog) {
                            waitDialog.dismiss();
                        }
                    }
                });
            }
        });

        // Hands the page its login state. It returns without replying when no token is stored or
        // when the current page's origin differs from web_url, so the page only gets the JWT while
        // it is still on the origin that was loaded.
        contentWebView.registerHandler("init", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "onConsoleMessage: " + data);
                waitDialog.dismiss();
                int statusBarHeight = getStatusBarHeight(PayWebViewActivity.this);
                int dp = ScreenUtil.px2dip(PhoneApp.getAppContext(), statusBarHeight);
                // The stored user_id is cast to Integer, falling back to 0 when nothing is saved.
                int userId = (Integer) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
                Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
                if (token == null) {
                    LogUtils.eTag(TAG, "刷新token时，旧token为空。");
                    return;
                }
                if (!WebViewActivity.isSameOrigin(contentWebView.getUrl(), url)) {
                    return;
                }
                // Parses every id even though only the first is sent. This loop is outside the try
                // below, so a non-numeric id is not caught there.
                if (type.equals("upgrade")) {
                    arr = new int[array.length];
                    for (int i = 0; i < array.length; i++) {
                        arr[i] = Integer.parseInt(array[i]);
                    }
                }
                try {
                    String jsonData;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userid", userId);
                    jsonObject.put("token", token.getJWT());
                    jsonObject.put("type", type);
                    jsonObject.put("statusBarHeight", dp);
                    if (type.equals("upgrade")) {
                        // An empty id array makes arr[0] throw; the catch below logs it and the
                        // page gets no reply.
                        jsonObject.put("phone_ids", arr[0]);
                    }
                    // For renewal with no ids the phone_ids key is left out. For files the key is
                    // always written; Gson renders a null array as the string "null".
                    if (type.equals("renewal") && array != null) {
                        jsonObject.put("phone_ids", new Gson().toJson(array));
                    }
                    if (type.equals("files")) {
                        jsonObject.put("phone_ids", new Gson().toJson(array));
                        jsonObject.put("phone_type", phoneType);
                    }
                    // NO_WRAP keeps the Base64 text on one line, so the page receives a single
                    // unbroken string.
                    jsonData = new String(Base64.encode(jsonObject.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "UTF-8");
                    LogUtils.iTag(TAG, "init data length: " + jsonData.length());
                    function.onCallBack(jsonData);
                } catch (Exception e) {
                    LogUtils.eTag(TAG, "error " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scans every installed package for the name com.tencent.mm. An AtomicBoolean is used because
     * the lambda cannot assign a local variable.
     */
    private boolean isInstallWx() {
        AtomicBoolean ab = new AtomicBoolean(false);
        List<PackageInfo> installedPackages = getPackageManager()
                .getInstalledPackages(0);
        if (installedPackages != null) {
            installedPackages.forEach(info -> {
                if (info.packageName.equals("com.tencent.mm")) {
                    ab.set(true);
                }
            });
        }
        LogUtils.dTag(TAG, "isInstallWx: " + ab.get());
        return ab.get();
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the system dimension status_bar_height and returns it in pixels, truncated by
        // getDimensionPixelOffset; it returns 0 when the resource id is not found.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    /**
     * Holds the same four values as the init JSON; toString renders them as brace-wrapped
     * key=value pairs, which is not JSON.
     */
    class LoginData {
        private int userid;
        private String token;
        private String type;
        private int statusBarHeight;

        public LoginData(int userid, String token, String type, int statusBarHeight) {
            this.userid = userid;
            this.token = token;
            this.type = type;
            this.statusBarHeight = statusBarHeight;
        }

        @Override
        public String toString() {
            return "{" +
                    "userid=" + userid +
                    ", token='" + token + '\'' +
                    ", type='" + type + '\'' +
                    ", statusBarHeight=" + statusBarHeight +
                    '}';
        }
    }

    /**
     * 订阅方法，当接收到事件的时候，会调用该方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventMessage(EventMessageInfo message) {
        // Only type 507 is handled here. The status is the message object's toString, and
        // out_trade_no comes from the last order that parsed in wxPay. MAIN thread mode keeps
        // callHandler on the UI thread.
        if (message.getType() == 507) {
            String messageString = message.getMessage().toString();
            //传递json给h5
            try {
                JSONObject payResult = new JSONObject();
                payResult.put("status", messageString);
                if (wxPayReq != null){
                    payResult.put("out_trade_no", wxPayReq.outTradeNo);
                }
                String jsonResult = new String(Base64.encode(payResult.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "UTF-8");
                contentWebView.callHandler("pay_result", jsonResult, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        LogUtils.i(TAG, "支付 回传" + data);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the stored token to the refresh endpoint. On a 200 with a body, it saves the new token
     * and pushes init data to the page with callHandler instead of replying to a request. userId
     * and dp are captured before the asynchronous call.
     */
    private void refreshToken() {
        int statusBarHeight = getStatusBarHeight(PayWebViewActivity.this);
        int dp = ScreenUtil.px2dip(PhoneApp.getAppContext(), statusBarHeight);
        int userId = (Integer) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null) {
            LogUtils.eTag(TAG, "刷新token时，旧token为空。");
            return;
        }

        PhoneService phoneService = ApiClient.getClient()
                .create(PhoneService.class);

        LogUtils.dTag(TAG, "refreshToken: start");
        // On Android, Retrofit delivers enqueue callbacks on the main thread, so the dialog and
        // toasts can be touched directly in them.
        phoneService.refreshToken(token.getJWT(), token).enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                Token token = response.body();
                int code = response.code();
                if (code == 200 && token != null) {
                    LogUtils.iTag(TAG, "刷新token code: " + code);
                    PreferenceUtil.savePreToken(PhoneApp.getAppContext(), token);
                    waitDialog.dismiss();
                    if (type.equals("upgrade")) {
                        arr = new int[array.length];
                        for (int i = 0; i < array.length; i++) {
                            arr[i] = Integer.parseInt(array[i]);
                        }
                    }
                    try {
                        String jsonData;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("userid", userId);
                        jsonObject.put("token", token.getJWT());
                        jsonObject.put("type", type);
                        jsonObject.put("statusBarHeight", dp);

                        // This payload carries phone_ids only for upgrade; renewal and files ids
                        // are not added here.
                        if (type.equals("upgrade")) {
                            jsonObject.put("phone_ids", arr[0]);
                        }

                        jsonData = new String(Base64.encode(jsonObject.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "UTF-8");
                        LogUtils.iTag(TAG, "init data length: " + jsonData.length());
                        contentWebView.callHandler("init", jsonData, new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                                LogUtils.iTag(TAG, "js回传");
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "error " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.eTag(TAG, "刷新token失败。code: " + code);
                    waitDialog.dismiss();
                    ToastUtils.showCustomToast("服务器异常");
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                LogUtils.eTag(TAG, "刷新token请求失败，onError: " + t.getMessage());
                waitDialog.dismiss();
                ToastUtils.showCustomToast("网络异常，请检查网络");
                finish();
            }
        });
    }

    class MyBridgeWebViewClient extends BridgeWebViewClient {

        public MyBridgeWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.iTag(TAG, "onPageFinished: url == " + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, so the page is never shown over a failing
            // certificate.
            handler.cancel();
            Log.d(TAG, "网页加载报错 onReceivedSslError: " + error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogUtils.eTag(TAG, "网页加载报错 onReceivedError" + error.getDescription());
            waitDialog.dismiss();
            isError = true;


        }

        //页面开始加载时的回调
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the wait dialog. onPageFinished does not hide it; the init or
            // hideDialog handlers, or a load error, do.
            super.onPageStarted(view, url, favicon);
            waitDialog.show();
            LogUtils.iTag(TAG, "onPageStarted: url == " + url);
        }
    }

    /**
     * Parses the decoded order with Gson, copies its fields into a PayReq with the fixed package
     * value Sign=WXPay, and sends it through IWXAPI. A parse error is logged and no request is
     * sent. If parsing throws, wxPayReq keeps the previous order.
     */
    public void wxPay(Context appContext, String data) {
        IWXAPI api = WXAPIFactory.createWXAPI(appContext, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // Removes non-breaking space characters (U+00A0) from the JSON text before Gson parses it.
        String wx_sign = data.replaceAll("\u00a0", "");
        try {
            wxPayReq = new Gson().fromJson(wx_sign, WxPayReq.class);
            PayReq payReq = new PayReq();
            payReq.appId = "YOUR_WX_APP_ID";
            payReq.partnerId = wxPayReq.mchId;
            payReq.prepayId = wxPayReq.prepayId;
            payReq.packageValue = "Sign=WXPay";
            payReq.nonceStr = wxPayReq.randomStr;
            payReq.timeStamp = wxPayReq.timesTamp;
            payReq.sign = wxPayReq.sign;
            api.sendReq(payReq);
        } catch (Exception e) {
            LogUtils.eTag(TAG, "wx_sign: " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        Log.i(TAG, "back");
        // After a load error, finish is requested here, and the history check below still runs.
        if (isError) {
            finish();
        }
        if (contentWebView.canGoBack()) {
            contentWebView.goBack();
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the keyboard helper bound to the em_web view and removes the EventBus
        // registration made in onCreate.
        PreventKeyboardBlockUtil.getInstance(this).setBtnView(view).unRegister();
        EventBus.getDefault().unregister(this);
    }
}
