/*
 * Serves as the base of the app's activities: it fixes orientation, sets the window style and
 * offers shared toolbar, dialog and status bar helpers. onCreate registers the activity with
 * MyActivityManager and locks tablets to landscape and phones to portrait. initView then sets the
 * layout from setLayoutId, applies one of three window styles chosen by isFullScreen, hasToolbar
 * and isNeedNavigation, and finally calls initData. The tips and auto-dismiss dialogs are made in
 * onStart and dismissed in finish and onDestroy. The activity is removed from MyActivityManager in
 * onDestroy.
 */
package com.belvonor.cloudphone.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.baidu.phone.PhoneRunningActivity;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.ui.login.AutoDismissDialog;
import com.belvonor.cloudphone.ui.login.LoginActivity;
import com.belvonor.cloudphone.ui.login.SmsLoginActivity;
import com.belvonor.cloudphone.ui.widget.TipsErrorDialog;
import com.belvonor.cloudphone.utils.MyActivityManager;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.blankj.utilcode.util.LogUtils;

import java.util.Optional;

public abstract class BaseActivity extends AppCompatActivity {

    private final static String TAG = "BaseActivity";
    private Context mContext;
    private Toolbar mToolbar;
    private TextView toolTitle;
    private ImageView imageRightButton;
    private TextView mTextRightButton;
    private TipsErrorDialog tipsErrorDialog;
    private AutoDismissDialog autoDismissDialog;
    //按两次返回键退出应用：
    private long lastBackPressTime = -1;

    private long show_time;
    private long dismiss_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept on the MyActivityManager stack from here until onDestroy pops it.
        MyActivityManager.getInstance().pushActivity(this);

        // 平板横屏，手机竖屏
        if (isTablet(this)) {
            // On tablets, PhoneRunningActivity gets no orientation request here.
            if (!(this instanceof PhoneRunningActivity)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            initView(savedInstanceState);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            initView(savedInstanceState);
        }


    }


    private void initView(Bundle savedInstanceState) {
        int id = setLayoutId();//初始化构造此类布局
        if (id != 0) {
            setContentView(id);
        }

        mContext = this;

        // Full screen wins over hasToolbar. The toolbar fields stay null in the full-screen and
        // no-toolbar styles, so helpers that check them for null do nothing there.
        if(isFullScreen()){
            fullScreen();
            //无任何控制条
        }else if (hasToolbar()) {
            // Needs a layout with toolbar, toolbar_title, image_right and text_right views.
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            toolTitle = (TextView) findViewById(R.id.toolbar_title);
            imageRightButton = findViewById(R.id.image_right);
            mTextRightButton = findViewById(R.id.text_right);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The navigation icon acts like the back key.
                    onBackPressed();
                }
            });
            //设置导航条颜色
            Window window = getWindow();
            // White status and navigation bars; the call below gives dark status icons on them.
            window.setStatusBarColor(getResources().getColor(R.color.white));
            window.setNavigationBarColor(getResources().getColor(R.color.white));
            //状态栏字色
            setAndroidNativeLightStatusBar(true);
        } else {
            Window window = getWindow();
            View decorView = window.getDecorView();
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
            // Content draws under a transparent status bar with dark icons.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            //隐藏虚拟按键，系统栏变化后重新隐藏
            if (!isNeedNavigation()) {
                // The navigation bar is hidden unless a subclass returns true from
                // isNeedNavigation. The listener reapplies the flags because user interaction that
                // brings the bars back clears the hide flags.
                setHideVirtualKey(window);
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        setHideVirtualKey(window);
                    }
                });
            }

        }

        // Runs last, once the window style and toolbar fields are in place.
        initData(savedInstanceState);
    }

    public static boolean isTablet(Context context) {
        // True for the large and xlarge size classes in the screenLayout size bits.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * A null resId or missing image view leaves the icon unchanged, but the listener is set either
     * way. The icon is sized to 24 dp square, for example 72 px at density 3.
     */
    protected void setToolbarRightImageView(Integer resId, View.OnClickListener listener) {
        if (resId != null && imageRightButton != null) {
            imageRightButton.setVisibility(View.VISIBLE);
            imageRightButton.setBackgroundResource(resId);
            ViewGroup.LayoutParams layoutParams = imageRightButton.getLayoutParams();
            layoutParams.height = dp2px(24);
            layoutParams.width = dp2px(24);
            imageRightButton.setLayoutParams(layoutParams);
        }
        imageRightButton.setOnClickListener(listener);
    }


    /**
     * A resId of 0 or a missing text view skips everything, including the listener. A color of 0
     * keeps the current text color.
     */
    protected void setToolbarRightTextView(int resId, int color, View.OnClickListener listener) {
        if (resId != 0 && mTextRightButton != null) {
            mTextRightButton.setVisibility(View.VISIBLE);
            mTextRightButton.setText(resId);
            if (color != 0) {
                mTextRightButton.setTextColor(color);
            }
            mTextRightButton.setOnClickListener(listener);
        }
    }


    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 10 dp at density
     * 2.75 is 27.5 + 0.5 = 28.0, giving 28 rather than 27.
     */
    protected int dp2px(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    /**
     * Called from inside BaseActivity.onCreate, so it must not rely on fields a subclass sets
     * after calling super.onCreate.
     */
    protected abstract int setLayoutId();

    /**
     * Also called inside BaseActivity.onCreate, after the layout and window style are set.
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Ignored when isFullScreen returns true.
     */
    protected abstract boolean hasToolbar();

    protected abstract boolean isFullScreen();

    /**
     * Override to return true to keep the navigation bar in the no-toolbar style.
     */
    protected boolean isNeedNavigation() {
        return false;
    }

    public void getEventMessage(EventMessageInfo event) {
        // 500: the login is no longer valid. The first screen to get it clears the stored login,
        // closes all screens and opens the login screen of the last login type, as StartActivity
        // does; the others are finishing by then.
        if (event != null && event.getType() == CloudPhoneContents.EventMessageType.TOKEN_UN_VALID && !isFinishing()) {
            PreferenceUtil.put(this, "login_status", false);
            PreferenceUtil.deleteToken(this);
            MyActivityManager.getInstance().popAllActivity();
            // Type 1 opens LoginActivity. Any other value, including the default 2 when none is
            // stored, opens SmsLoginActivity.
            int loginType = (int) PreferenceUtil.get(this, "pref_last_login_type", 2);
            Intent intent = new Intent(this, loginType == 1 ? LoginActivity.class : SmsLoginActivity.class);
            // NEW_TASK with CLEAR_TASK starts the login screen as the only activity of a fresh
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each dialog is built once per instance. The show methods do nothing until the first
        // onStart has run.
        if (tipsErrorDialog == null) {
            tipsErrorDialog = new TipsErrorDialog(this, this.getWindowManager());
        }
        if (autoDismissDialog == null) {
            autoDismissDialog = new AutoDismissDialog(this, this.getWindowManager());
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only the auto-dismiss dialog is closed here; the tips dialog is closed in finish. The
        // activity is popped from MyActivityManager after super.onDestroy.
        dismissAutoDialog();
        super.onDestroy();
        MyActivityManager.getInstance().popActivity(this);
    }

    /**
     * 设置状态栏文字颜色模式(android原生)
     *
     * @param lightStatusBar 是否亮色状态栏
     */
    public void setAndroidNativeLightStatusBar(boolean lightStatusBar) {
        // Replaces every system UI flag. true gives dark status icons over a layout-fullscreen
        // window. false drops the light flag, so the icons are light, and adds LAYOUT_STABLE.
        View decor = getWindow().getDecorView();
        if (lightStatusBar) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

    }

    /**
     * 设置 Toolbar 标题
     *
     * @param textId 标题资源
     */
    public void setTitleText(Integer textId) {
        // Looks up the string resource. A textId of 0 or no title view leaves the title as it is.
        if (textId != 0 && toolTitle != null) {
            toolTitle.setText(mContext.getResources().getString(textId));
        }
    }


    /**
     * 设置Toolbar背景颜色
     *
     * @param bgroudId Toolbar背景颜色资源
     */
    public void setTitleBackgroundColor(Integer bgroudId) {
        // Applies one color resource to the toolbar, its title and the status bar; 0 means no
        // change.
        if (bgroudId != 0 && mToolbar != null) {
            mToolbar.setBackgroundColor(mContext.getResources().getColor(bgroudId));
            toolTitle.setBackgroundColor(mContext.getResources().getColor(bgroudId));
            getWindow().setStatusBarColor(getResources().getColor(bgroudId));
        }
    }


    public void showTipsDialog(String text) {
        // A call with empty text, or while the dialog is showing, is dropped rather than queued.
        if (tipsErrorDialog != null && !TextUtils.isEmpty(text) && !tipsErrorDialog.isShowing()) {
            tipsErrorDialog.setTipsText(text);
            tipsErrorDialog.show();//显示对话框的时候一定要写在最后，不然容易出现元素空指针异常。
        }

    }

    public void showAutoDismissDialog(String text) {
        // Same rules as showTipsDialog; touching outside does not close this dialog.
        if (autoDismissDialog != null && !TextUtils.isEmpty(text) && !autoDismissDialog.isShowing()) {
            autoDismissDialog.setText(text);
            autoDismissDialog.setCanceledOnTouchOutside(false);
            autoDismissDialog.show();//显示对话框的时候一定要写在最后，不然容易出现元素空指针异常。
        }

    }


    public void showErrorDialog(String text) {
        if (tipsErrorDialog != null && !TextUtils.isEmpty(text) && !tipsErrorDialog.isShowing()) {
            tipsErrorDialog.setTipsText(text);
            //设置居于视图顶端 居中
            WindowManager.LayoutParams layoutParams = tipsErrorDialog.getWindow().getAttributes();
            this.getWindowManager().getDefaultDisplay();
            // This shares tipsErrorDialog, and its window attributes persist. After this call,
            // showTipsDialog also shows the dialog at the top, 30 px down.
            layoutParams.gravity = Gravity.TOP;
            layoutParams.y = 30;
            tipsErrorDialog.getWindow().setAttributes(layoutParams);
            tipsErrorDialog.show();//显示对话框的时候一定要写在最后，不然容易出现元素空指针异常。
        }
    }


    @Override
    public void finish() {

        LogUtils.iTag(TAG, "关闭界面: " + this.getLocalClassName());
        // Dismissed before finishing so the dialog windows do not outlive the activity.
        dismissTipDialog();
        // Tip dialog first, then auto dialog, both before the activity finishes.
        dismissAutoDialog();
        super.finish();
    }

    public void dismissTipDialog() {

        if (tipsErrorDialog != null && tipsErrorDialog.isShowing()) {
            tipsErrorDialog.dismiss();
        }
    }

    public void dismissAutoDialog() {

        if (autoDismissDialog != null && autoDismissDialog.isShowing()) {
            autoDismissDialog.dismiss();
        }
    }


    /**
     * Has the same effect as dismissTipDialog.
     */
    public void dismissDialog() {

        if (tipsErrorDialog != null && tipsErrorDialog.isShowing()) {
            tipsErrorDialog.dismiss();
        }
    }



    /**
     * Empty Optional when there is no title view, as in the full-screen and no-toolbar styles.
     * Otherwise it holds the current title text, which may be empty.
     */
    protected Optional<String> getTitleText() {
        String text = "";
        if (toolTitle != null) {
            text = toolTitle.getText().toString();
            return Optional.ofNullable(text);
        }
        return Optional.empty();
    }



    /**
     * 为某一个View（也可能是ViewGroup）构建一个自定义的状态栏。
     *
     * @param viewGroup 需要设置沉浸式状态栏的 View
     * @return 状态栏 View
     */
    public View initStatusBar(@NonNull ViewGroup viewGroup ) {
        // A null viewGroup is logged and null is returned.
        if (viewGroup == null) {
            LogUtils.eTag(TAG, "initStatusBar: viewGroup == null");
            return null;
        }

        // Inserts a black bar as the first child, as tall as the system status bar, so the rest of
        // the group starts below it.
        View statusBarView = new View(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
        statusBarView.setBackgroundColor(getResources().getColor(R.color.black));
        viewGroup.addView(statusBarView, 0, layoutParams);
        return statusBarView;
    }


    protected void backClick() {
        // Exits only on a second press within 2000 ms of the last toast. Presses at 0 and 1500 ms
        // exit. Presses at 0 and 2500 ms show the toast again and restart the window. The exit
        // calls AppCompatActivity's onBackPressed, so a subclass override of onBackPressed is not
        // used on that path.
        long currentBackPressTime = System.currentTimeMillis();
        if (lastBackPressTime == -1 || currentBackPressTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentBackPressTime;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Reads the platform status_bar_height dimension; returns 0 when it is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    protected void fullScreen() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        window.setStatusBarColor(Color.TRANSPARENT);
        // The setSystemUiVisibility call that follows replaces this flag set in full.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // FLAG_FULLSCREEN hides the status bar. IMMERSIVE_STICKY below lets a swipe bring the bars
        // back briefly before they hide again.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //沉浸式全屏，隐藏虚拟按键
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        //内容延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }


    }

    public void setHideVirtualKey(Window window) {
        // Both branches hide the navigation bar under a light status bar and replace all other
        // decor flags. From KitKat they add IMMERSIVE_STICKY; before KitKat, LOW_PROFILE dims the
        // bars instead.
        int systemUiVisibility = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }
}
