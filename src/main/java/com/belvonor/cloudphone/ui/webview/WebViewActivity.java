/*
 * Shows the page named by the web_url extra in a BridgeWebView under a toolbar. The title is
 * chosen by whether the URL is the bundled privacy or user-agreement asset, and the internal-test
 * title is used otherwise. The page can close the screen, ask for the saved JWT, or ask for a
 * login; the last two post a TOKEN_UN_VALID event through EventBus and finish when no valid token
 * exists. isSameOrigin is shared with PayWebViewActivity, which checks it before handing
 * credentials to its page.
 */
package com.belvonor.cloudphone.ui.webview;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import org.greenrobot.eventbus.EventBus;

public class WebViewActivity extends BaseActivity {

    private static final String TAG = "WebViewActivity";

    private BridgeWebView contentWebView;
    private String url;
    /**
     * Set from the is_click_notification extra; when true, the header view is hidden.
     */
    private boolean isClickNotification = false;
    @Override
    protected void initData(Bundle savedInstanceState) {
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.head_bg));

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("web_url");
            isClickNotification = intent.getBooleanExtra("is_click_notification", false);
        }
        // web_url must be present, because equals is called on it directly; only these two exact
        // asset URLs get their own titles.
        if (url.equals("file:///android_asset/PrivacyProtocol.html")) {
            setTitleText(R.string.privacy_protocol);
        } else if (url.equals("file:///android_asset/UserAgreement.html")) {
            setTitleText(R.string.user_agreement);
        }else {
            setTitleText(R.string.apply_for_internal_test);
        }
        if (isClickNotification) {
            findViewById(R.id.header).setVisibility(View.GONE);
        }

        LogUtils.iTag(TAG, "url = " + url);

        BridgeWebView contentWebView = findViewById(R.id.content_web_view);
        this.contentWebView = contentWebView;

        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setWebViewClient(new MyBridgeWebViewClient(contentWebView));

        // Closes the screen whatever the page sends and never replies.
        contentWebView.registerHandler("finish", (value, callback) -> {
            LogUtils.iTag(TAG, "finish");
            finish();
        });

        // Replies with the JWT only when the value contains "Announcement" and the current page
        // shares web_url's origin; otherwise no reply is sent. A missing or invalid token instead
        // signals TOKEN_UN_VALID and closes the screen.
        contentWebView.registerHandler("getApplicationInfo", (value, callback) -> {
            LogUtils.iTag(TAG, "web 传递过来: data == " + value);
            if (!TextUtils.isEmpty(value) && value.contains("Announcement")
                    && isSameOrigin(contentWebView.getUrl(), url)) {
                Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
                if (token != null && token.isValid()) {
                    callback.onCallBack(token.getJWT());
                } else {
                    EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
                    finish();
                }
            }
        });

        // JavaScript in the page reaches this object under the name android.
        contentWebView.addJavascriptInterface(new JsTokenInteration(), "android");

        contentWebView.registerHandler("jumpLogin", (value, callback) -> {
            //跳转登录界面
            LogUtils.iTag(TAG, "web 调用跳转登录界面。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            finish();
        });

        contentWebView.loadUrl(url);
    }

    /** Whether the page has the scheme, host and port of the URL the screen started on. */
    static boolean isSameOrigin(String pageUrl, String startUrl) {
        if (pageUrl == null || startUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri start = Uri.parse(startUrl);
        return TextUtils.equals(page.getScheme(), start.getScheme())
                && TextUtils.equals(page.getHost(), start.getHost())
                && page.getPort() == start.getPort();
    }

    public class JsTokenInteration {
        @JavascriptInterface
        public Token back() {
            return PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        }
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
            // Any SSL error cancels the request instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogUtils.eTag(TAG, "网页加载报错" + error.getDescription());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and closes the screen only when no earlier page
        // remains.
        if (contentWebView.canGoBack()) {
            contentWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * BaseActivity hooks: a toolbar is shown, activity_webview is the layout, and the screen is
     * not fullscreen.
     */
    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }
}
