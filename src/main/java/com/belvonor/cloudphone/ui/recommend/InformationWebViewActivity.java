/*
 * Shows a web page in a WebView under a toolbar, taking the toolbar title and the address from the
 * starting Intent's TITLE_CONTENT and LOAD_URL extras. onCreate sets the layout and then calls
 * initData, which binds the views, wires the toolbar's navigation button to back navigation,
 * configures the WebView and its clients, and finally loads the address. MyClient keeps http and
 * https navigation inside the WebView and hands any other scheme to the system as a view intent.
 * RecommendFragment.jumpWebView fills both extras with these same constants.
 */
package com.belvonor.cloudphone.ui.recommend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvonor.cloudphone.R;

public class InformationWebViewActivity extends AppCompatActivity {

    private final String TAG = InformationWebViewActivity.class.getSimpleName();

    private TextView titleView;

    private WebView webView;

    private Toolbar mToolbar;

    private String loadUrl;

    /**
     * Intent extra key for the toolbar text; callers must use this constant so initData reads back
     * the same value.
     */
    public static final String TITLE_CONTENT = "title_content";

    /**
     * Intent extra key for the address passed to webView.loadUrl in initData.
     */
    public static final String LOAD_URL = "load_url";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_web_view);
        initData();
    }

    protected void initData() {
        webView = findViewById(R.id.main_webview);
        titleView = findViewById(R.id.toolbar_title);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

        Intent intent = getIntent ();
        String title = intent.getStringExtra (TITLE_CONTENT);
        titleView.setText (title);
        loadUrl = intent.getStringExtra (LOAD_URL);
        webView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Both clients are installed before loadUrl, so the very first navigation already goes
        // through MyClient.
        webView.setWebViewClient(new MyClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        webView.loadUrl(loadUrl);
    }

    /**
     * 继承WebViewClient类用来相应各种通知和请求
     */
    class MyClient extends WebViewClient {
        // 决定是否处理URL加载
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView load http and https links itself, so ordinary page
            // links stay inside this screen.
            if (request.getUrl().toString().startsWith("http://") || request.getUrl().toString().startsWith("https://")) {
                return false;
            }
            try {
                // Any other scheme is parsed into an ACTION_VIEW intent for another app; if none
                // can handle it, the exception is caught and only printed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                InformationWebViewActivity.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true tells the WebView not to load the non-web URL itself, whether or not
            // the intent started.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e(TAG, "onPageStarted: " );
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e(TAG, "onPageFinished: " );

        }


    }

    /**
     * 继承WebChromeClient类用来监听web界面的标题、进度等变化
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }
}
