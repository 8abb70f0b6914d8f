/*
 * Builds the About screen on BaseActivity: the overrides ask for a toolbar, a non-full-screen
 * window and the activity_about layout, and initData fills it in. initData paints the status and
 * navigation bars white, sets the title, shows the app version, and wires three rows. The update
 * row hands off to UpdateUtils with a CheckUpdateCallBack; the privacy and agreement rows open
 * bundled HTML pages in WebViewActivity through the "web_url" extra. FastClickUtils.isFastClick
 * lets those two page rows ignore rapid repeat taps.
 */
package com.belvonor.cloudphone.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.webview.WebViewActivity;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.UpdateUtils;
import com.blankj.utilcode.util.AppUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class AboutActivity extends BaseActivity {

    private static final String TAG = "AboutActivity";
    private IWXAPI api;

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Window window = this.getWindow ();
        window.setStatusBarColor(getResources ().getColor (R.color.white ));
        window.setNavigationBarColor (getResources ().getColor (R.color.white ));

        setTitleText (R.string.about_activity_toolbar_title);

        TextView textView = findViewById (R.id.about_app_v);
        RelativeLayout checkUpdate = findViewById (R.id.about_check_update);
        ImageView imageView = findViewById (R.id.image_right);
        imageView.setVisibility (View.VISIBLE);
        checkUpdate.setOnClickListener (v -> {
            UpdateUtils.checkUpdate (AboutActivity.this, new CheckUpdateCallBack (AboutActivity.this));
        });

        findViewById (R.id.privacy_protocol).setOnClickListener (v -> {
            // A tap judged too soon after the previous one by FastClickUtils is dropped, so a
            // double tap opens one page rather than two.
            if(!FastClickUtils.isFastClick ()){
                Intent intent = new Intent();
                intent.setClass (AboutActivity.this, WebViewActivity.class);
                intent.putExtra ("web_url","file:///android_asset/PrivacyProtocol.html");
                startActivity (intent);
            }

        });

        findViewById (R.id.user_agreement).setOnClickListener (v -> {
            if(!FastClickUtils.isFastClick ()){
                Intent intent = new Intent();
                intent.setClass (AboutActivity.this, WebViewActivity.class);
                intent.putExtra ("web_url","file:///android_asset/UserAgreement.html");
                startActivity (intent);
            }
        });

        // The description string resource is used as a format pattern, and
        // AppUtils.getAppVersionName() fills its placeholder.
        textView.setText (String.format (getResources ().getString (R.string.about_activity_app_description), AppUtils.getAppVersionName ()));
    }


}
