/*
 * Launch screen that decides where the app goes next. onCreate sets orientation and full-screen
 * flags and creates the global float button and its task listener service. It then either calls
 * redirect at once (consent stored and not a first start) or shows the privacy dialog. Consent
 * leads to an overlay-permission prompt; its outcome, through onActivityResult or the negative
 * button, calls redirect after a 2000 ms delay on mHandler. redirect initializes crash reporting,
 * maps and push, sets the server host, and opens a login, internal or personal phone screen from
 * stored login state; the caller then finishes this activity.
 */
package com.belvonor.cloudphone;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.belvonor.cloudphone.collect.GpuInfoUtil;
import com.belvonor.cloudphone.collect.LocationInfoUtil;
import com.belvonor.cloudphone.collect.UploadDeviceInfo;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.ui.login.LoginActivity;
import com.belvonor.cloudphone.ui.login.SmsLoginActivity;
import com.belvonor.cloudphone.ui.phone.IndividualPhoneActivity;
import com.belvonor.cloudphone.ui.phone.SelectPhoneActivity;
import com.belvonor.cloudphone.ui.webview.WebViewActivity;
import com.belvonor.cloudphone.ui.widget.FloatButtonView;
import com.belvonor.cloudphone.service.AppTaskListenerService;
import com.belvonor.cloudphone.ui.widget.FloatWindowManager;
import com.belvonor.cloudphone.utils.BadgeUtils;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.HWPushUtils;
import com.belvonor.cloudphone.utils.MyActivityManager;
import com.belvonor.cloudphone.utils.MyNotificationUtils;
import com.belvonor.cloudphone.utils.PackageUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Paths that leave this screen call finish right after redirect, so the launch screen is not left
 * underneath the next one.
 */
public class StartActivity extends AppCompatActivity {
    private final static String TAG = StartActivity.class.getName();
    /**
     * Request code shared by permissionDlg, which starts the overlay settings screen with it, and
     * onActivityResult, which matches it. It is public, static and not final, so both sides read
     * whatever value it holds at the time.
     */
    public static int APPLICATION_OVERLAY_PERMISSION_REQ_CODE = 100;

    /**
     * Set only in startCollect, which binds it to the GL view in the layout.
     */
    GLSurfaceView glSurfaceView;

    /**
     * 权限添加
     */
    String[] permission = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Created in onCreate on the main thread's looper; it delays redirect and finish by 2000 ms
     * after the overlay prompt.
     */
    private Handler mHandler;
    /**
     * Read once in onCreate from preference key privacy_protocol; that key is written true by
     * onClickAgree and false by onClickRefuse in showPrivacy.
     */
    private boolean isPrivacyAgree;
    /**
     * Created in showPrivacy and released in onDestroy; addHyperlinks writes its text, so it must
     * exist before that call.
     */
    private PrivacyProtocolDialog privacyDialog;
    /**
     * Passed to the push registration call in redirect together with the key below.
     */
    public static final String APP_ID_XIAOMI = "YOUR_XIAOMI_APP_ID";
    public static final String APP_KEY_XIAOMI = "YOUR_XIAOMI_APP_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("testLY", "StartActivity onCreate start.");
        // Orientation is requested before super.onCreate and before any layout. A tablet (large or
        // xlarge screen) is locked to landscape and everything else to portrait.
        if (isTablet(this)){
            //设置平板电脑上的横竖方向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            //设置手机上的横竖方向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        /* 页面被带到前台时直接结束*/
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            LogUtils.iTag(TAG, "onCreate FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            finish();
            return;
        }
        setContentView(R.layout.activity_start);
        LogUtils.iTag(TAG, "onCreate");

        //取消顶部状态栏
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        //透明状态栏，并使用浅色状态栏样式
        window.setStatusBarColor(Color.TRANSPARENT);
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option| decorView.getSystemUiVisibility());
        //全屏显示
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sticky immersive mode hides the navigation bar and lets it reappear briefly on a swipe,
        // hiding again afterwards.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        mHandler =  new Handler();
        // The stored value defaults to false, so a fresh install or a refused consent leads to
        // showPrivacy below.
        isPrivacyAgree = (Boolean) PreferenceUtil.get(getApplicationContext(),"privacy_protocol", false);
        Log.d("testLY", "start initFloatButton.");
        initFloatButton();
        Log.d("testLY", "end initFloatButton.");
        // Both conditions are needed for the fast path: a returning user who once refused consent
        // still sees the dialog, and so does a first start even with consent stored.
        if(!(PreferenceUtil.isFirstStart(this)) && isPrivacyAgree){
            redirect();
            finish();
        }else {
            showPrivacy();
        }
        Log.d("testLY", "onCreate end.");
    }

    /**
     * Creates the floating button through the FloatWindowManager singleton, starts
     * AppTaskListenerService and installs the button's menu handler. It runs on each launch that
     * is not a brought-to-front duplicate, before the consent check.
     */
    private void initFloatButton(){
        FloatWindowManager.getInstance().createFloatButton(this);
        // Shows the button while another app is on top, and hides it in this app's task.
        startService(new Intent(this, AppTaskListenerService.class));
        FloatWindowManager.getInstance().setFloatMenuClickListener(new FloatButtonView.OnFloatViewClickListener() {
            @Override
            public void onclick(View view, int parm) {
                // Enter item: PackageUtils.setTopApp is called with the application context.
                if (view.getId() == R.id.global_float_button_mean_enter){
                    LogUtils.iTag(TAG, "进入云手机");
                    PackageUtils.setTopApp(getApplicationContext());
                }else if (view.getId() == R.id.global_float_button_mean_exit){
                    // Exit item: notifications, badge count, the application's service and the
                    // activity stack are cleared first, because killProcess ends the process and
                    // nothing after it runs.
                    LogUtils.iTag(TAG, "关闭");
                    MyNotificationUtils.getInstance().clearCloudNotification();
                    BadgeUtils.setBadgeCount(StartActivity.this, 0,"");
                    PhoneApp phoneApp = (PhoneApp) getApplication();
                    phoneApp.stopCurrentService();
                    MyActivityManager.getInstance().popAllActivity();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    /**
     * Masks the size bits of screenLayout. LARGE and XLARGE compare greater or equal, so both
     * count as tablets, while SMALL, NORMAL and undefined (0) count as phones.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Configures crash reporting as the first step of redirect. The strategy carries a fixed
     * version string and package name, the device is marked as not a development device, and
     * Bugly.init runs with the application context and debug output off.
     */
    private void initBugly(){
        //创建用户策略
        Context context = this;
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        //设置用户策略
        strategy.setAppVersion("1.8.040");
        strategy.setAppPackageName("com.example.cloudphone");

        //初始化开发者服务  用户策略
        //AppID平台注册时得到,注意替换
        final String APP_ID = "YOUR_BUGLY_APP_ID";
        CrashReport.setIsDevelopmentDevice(context, false);
        Bugly.init(PhoneApp.getAppContext(), APP_ID, false, strategy);
    }

    /**
     * Delegates map SDK setup to the PhoneApp application object; the cast throws if the running
     * Application is another class.
     */
    private void initBaiduMap(){
        PhoneApp phoneApp = (PhoneApp) getApplication();
        phoneApp.initBaiduMap();
    }

    /**
     * Builds the consent text and turns two 6-character ranges into clickable links that open
     * bundled HTML pages in WebViewActivity. Offsets are fixed counts from the start of the text
     * plus twice the app name length, because the name is inserted twice before the links. For a
     * 4-character name, the first link covers 104 to 110 and the second 111 to 117, with one
     * character between them.
     */
    private void addHyperlinks(){
        SpannableStringBuilder ssb = new SpannableStringBuilder(
                "我们根据最新的法律要求，更新了隐私协议相应内容，特地向您展示此提示。\n"
                        +getString(R.string.app_name)
                        +"非常重视您的隐私和个人信息方面的保护。为了更好的提供服务，可能会涉及到第三方获取相应用户信息，在您使用"
                        +getString(R.string.app_name)
                        +"之前，请事先认真阅读《用户协议》及《隐私政策》，您同意并接受全部条款后方可开始使用"+getString(R.string.app_name)+"。"
        );
        //设置前景色，就是字体颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#009cff"));
        // The color span and the clickable span share the same range; the clickable span's
        // updateDrawState also sets the color and removes the underline.
        ssb.setSpan(colorSpan, 96 + getString(R.string.app_name).length()*2,102+ getString(R.string.app_name).length()*2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickClause1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Returns without opening a page when FastClickUtils.isFastClick reports true, so
                // quick repeated taps do not stack WebView screens.
                if(FastClickUtils.isFastClick()){
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("web_url","file:///android_asset/UserAgreement.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#337DFF"));
            }
        };
        ssb.setSpan(clickClause1, 96 + getString(R.string.app_name).length()*2,102 + getString(R.string.app_name).length()*2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#009cff"));
        ssb.setSpan(colorSpan1, 103 + getString(R.string.app_name).length()*2,109+ getString(R.string.app_name).length()*2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickClause2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if(FastClickUtils.isFastClick()){
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("web_url","file:///android_asset/PrivacyProtocol.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#337DFF"));
            }
        };
        ssb.setSpan(clickClause2, 103 + getString(R.string.app_name).length()*2,109+ getString(R.string.app_name).length()*2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Requires privacyDialog to be assigned already, which showPrivacy does before calling
        // this method.
        privacyDialog.SetPrivacyText(ssb);
    }

    /**
     * Common exit from this screen: initializes SDKs, restores the server address, registers for
     * push and starts the next activity chosen from stored login data. It does not finish this
     * activity itself; each caller calls finish right after.
     */
    private void redirect(){
        initBugly();
        initBaiduMap();
        Boolean hasLoggedIn = (Boolean) PreferenceUtil.get(this,"login_status", false);
        String pwd = PreferenceUtil.getPassword(PhoneApp.getAppContext());
        String userName = PreferenceUtil.getUsername(PhoneApp.getAppContext());
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        // Host and port fall back to these values when the keys are absent. The else branch below
        // also covers empty or null stored strings, so BaseHost never receives an empty host or
        // port.
        String ip =  (String) PreferenceUtil.get(this, "current_http_ip", "cloudphone.example");
        String port = (String) PreferenceUtil.get(this, "current_http_PORT", ":8443");
        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
            BaseHost.setDynamicHostIp(ip);
            BaseHost.setDynamicHttpPort(port);
        } else {
            BaseHost.setDynamicHostIp("cloudphone.example");
            BaseHost.setDynamicHttpPort(":8443");
        }

        String manufacturer = Build.BRAND;
        LogUtils.iTag(TAG, "brand=" + manufacturer);

        // Brand comparison is case-insensitive through toLowerCase. Devices reporting huawei or
        // honor fetch a token through HWPushUtils; all others use the MiPush client.
        if (manufacturer.toLowerCase().equals("huawei") || manufacturer.toLowerCase().equals("honor")) {
            //获取华为推送token
            HWPushUtils.getToken(StartActivity.this);
        } else {
            // 小米推送初始化
            if (shouldInit()) {
                // Registration runs only in the main process. The logger hookup below runs
                // regardless and routes the push SDK's log lines into LogUtils under this class's
                // tag.
                MiPushClient.registerPush(this, APP_ID_XIAOMI, APP_KEY_XIAOMI);
            }
            Logger.setLogger(this, new LoggerInterface() {
                @Override
                public void setTag(String tag) {

                }

                @Override
                public void log(String content, Throwable t) {
                    LogUtils.iTag(TAG, content, t);
                }

                @Override
                public void log(String content) {
                    LogUtils.iTag(TAG, content);
                }
            });

        }

        // -1 marks an unknown user type; together with the login type it decides the branch below.
        int userType = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_type", -1);
        LogUtils.iTag(TAG, "username=" + userName + ", userType = " + userType);
        // Login type 1 is the password path and needs a stored password, a username and a known
        // user type. Any other value, including the default 2, is the code path and needs a stored
        // token and a username. Either way login_status must be true.
        int cachedLoginType = (int) PreferenceUtil.get(this,"pref_last_login_type", 2);
        boolean hasInvalidInMsgLogin = (cachedLoginType == 1) && (!hasLoggedIn || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(userName) || userType == -1);
        boolean hasInvalidCheckCodeLogin = (cachedLoginType != 1) && (!hasLoggedIn || token == null || TextUtils.isEmpty(userName));
        // Worked case: login type 2, login_status true, username stored but token null makes
        // hasInvalidCheckCodeLogin true, so login_status is reset to false and SmsLoginActivity
        // opens. With a complete record, userType 0 or 3 opens IndividualPhoneActivity, and any
        // other value, including -1 under type 2, opens SelectPhoneActivity.
        if (hasInvalidInMsgLogin || hasInvalidCheckCodeLogin) {
            PreferenceUtil.put(this,"login_status", false);
            if (cachedLoginType == 1) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, SmsLoginActivity.class);
                startActivity(intent);
            }
        } else if (userType == 3 || userType == 0){
            LogUtils.iTag(TAG, "内部用户");
            Intent intent = new Intent(this, IndividualPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else {
            LogUtils.iTag(TAG, "个人用户");
            Intent intent = new Intent(this, SelectPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 判断当前是否运行在应用主进程中
     */
    private boolean shouldInit() {
        // Walks the running processes for the entry with this process's pid and the application's
        // main process name. It returns true only when this code runs in the main process and
        // false in secondary processes.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        String mainProcessName = getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the overlay settings screen returns here, and the grant is read with
        // canDrawOverlays, not from resultCode. Either outcome reaches redirect and finish after
        // 2000 ms; a denial first shows a non-cancelable notice and starts the delay only once OK
        // is tapped.
        if (requestCode == APPLICATION_OVERLAY_PERMISSION_REQ_CODE) {
            if (!Settings.canDrawOverlays(StartActivity.this)) {
                // You don't have permission
                AlertDialog dialog = new AlertDialog.Builder(StartActivity.this)
                        .setTitle("未开启悬浮导航")
                        .setMessage("以后可以在设置中打开该功能")
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            mHandler.postDelayed(() -> {
                                redirect();
                                finish();
                            },2000);

                        }).create();
                dialog.show();
                // The dialog's buttons exist only after show, so their color is set afterwards.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.click_text_ro_bg_orange));
            } else {
                mHandler.postDelayed(() -> {
                    redirect();
                    finish();
                },2000);
            }
        }
    }

    /**
     * Android 6.0以上版本需要用户手动授权所需要的权限
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1000 is the request issued by startCollect.
        if(1000 == requestCode) {
            // Set true when any entry is -1, the value of PERMISSION_DENIED. An empty result array
            // leaves it false and takes the continue path.
            boolean isAllGranted = false;
            for(int i = 0; i< grantResults.length; ++i) {
                if(grantResults[i] == -1){
                    //若当中有一个itemValue为-1，则表示有权限没有被允许
                    isAllGranted = true;
                }
            }
            // A denial shows a toast and finishes without redirect; the toast stays on screen
            // after the activity is gone. On success, location updates start, device info is
            // uploaded and redirect runs. finish runs in both cases.
            if (isAllGranted) {
                Toast.makeText(this,"请确定所有权限被授权才能继续使用", Toast.LENGTH_LONG).show();
            }
            else {
                openLocation();
                UploadDeviceInfo.upload(getApplicationContext());
                redirect();
            }
            finish();
        }
    }

    /**
     * Builds the non-cancelable overlay prompt, anchored to the bottom of the screen, without
     * showing it. The positive button opens the system overlay settings for this package, whose
     * return lands in onActivityResult. The negative button skips the permission and redirects
     * after 2000 ms. Callers show it and color its buttons.
     */
    private AlertDialog permissionDlg() {
        AlertDialog dialog = new AlertDialog.Builder(StartActivity.this)
                .setTitle("开启悬浮导航")
                .setMessage("允许在其他应用的上层显示")
                .setCancelable(false)
                .setPositiveButton("立即设置", (dialog1, which) -> {
                    dialog1.dismiss();
                    Uri packageUri = Uri.parse("package:" + getPackageName());
                    //需要startActivityForResult返回主页判断权限
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri),
                            APPLICATION_OVERLAY_PERMISSION_REQ_CODE);
                }).setNegativeButton("以后再说", (dialog1, which) -> {
                    dialog1.dismiss();
                    mHandler.postDelayed(() -> {
                        redirect();
                        finish();
                    },2000);
                }).create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        return dialog;
    }

    /**
     * Shows the consent dialog with the linked text, a custom animation, a transparent background
     * and no dismissal by outside touch. Agree stores consent, then redirects directly when
     * overlays are already allowed or shows the overlay prompt otherwise. Refuse stores false and
     * finishes, so the next launch shows the dialog again.
     */
    private void showPrivacy(){
        privacyDialog = new PrivacyProtocolDialog(this);
        addHyperlinks();
        Window dialogWindow = privacyDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.take_photo_anim); //设置窗口弹出动画
        dialogWindow.setBackgroundDrawableResource(R.color.zxing_transparent);
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.show();

        privacyDialog.setListener(new PrivacyProtocolDialog.OnAgreeDialogClickListener() {
            @Override
            public void onClickAgree() {
                PreferenceUtil.put(getApplicationContext(), "privacy_protocol",true);
                privacyDialog.dismiss();

                if (Settings.canDrawOverlays(PhoneApp.getAppContext())) {
                    redirect();
                    finish();
                } else {
                    AlertDialog dialog = permissionDlg();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.click_text_ro_bg_orange));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.click_text_ro_bg_orange));
                }
            }

            @Override
            public void onClickRefuse() {
                PreferenceUtil.put(getApplicationContext(), "privacy_protocol",false);
                finish();
            }
        });
    }

    /**
     * Reads an asset file as UTF-8 line by line, appending a newline after each line, so the
     * result ends with a newline even if the file did not. An empty file gives an empty string.
     * The result is null when opening or reading fails, and try-with-resources closes all three
     * streams.
     */
    public String initAssets(String fileName){
        String result = null;
        try (InputStream in = getAssets().open(fileName);
             InputStreamReader inputReader = new InputStreamReader(in, "UTF-8");
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line="";
            StringBuffer sb = new StringBuffer("");
            while((line = bufReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            result = sb.toString();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Opens this app's system details screen from a package: URI; any exception from the start
     * call is printed and swallowed.
     */
    private void goIntentSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        try {
            getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("testLY", "StartActivity onStop.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing consent dialog so its window does not outlive the activity,
        // then drops the reference.
        if(privacyDialog != null){
            if(privacyDialog.isShowing()){
                privacyDialog.dismiss();
            }
        }
        privacyDialog = null;
        Log.d("testLY", "StartActivity onDestroy.");
    }

    /**
     * Attaches GpuInfoUtil as renderer to the layout's GL surface, using an OpenGL ES 1 context
     * with 8-bit RGBA and no depth or stencil buffer. It then requests the permission list with
     * code 1000. If every permission is already granted, it instead starts location updates,
     * uploads device info and redirects at once.
     */
    private void startCollect() {
        glSurfaceView = findViewById(R.id.gl_surface_view);
        glSurfaceView.setEGLContextClientVersion(1);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        glSurfaceView.setRenderer(new GpuInfoUtil());

        if (!hasPermissions(this, permission)) {
            ActivityCompat.requestPermissions(
                    this,
                    permission,
                    1000);
        } else {
            openLocation();
            UploadDeviceInfo.upload(getApplicationContext());
            redirect();
            finish();
        }
    }


    /**
     * Returns false at the first permission not granted. Below Android 6.0, where runtime grants
     * do not exist, and with a null context or array, it returns true without checking.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        // just for android 6.0 +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Keeps the latest fix in LocationInfoUtil and logs its fields; a null fix is ignored. The
     * status and provider callbacks do nothing.
     */
    LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            } else {
                LocationInfoUtil.setLocation(location);
                Log.i("ToyVpnClient",
                        "精度:" + location.getAccuracy() + "\r\n" +
                                "纬度:" + location.getLatitude() + "\r\n" +
                                "经度:" + location.getLongitude() + "\r\n" +
                                "角度:" + location.getBearing() + "\r\n" +
                                "海拔高度:" + location.getAltitude() + "\r\n" +
                                "速度:" + location.getSpeed() + "\r\n" +
                                "getProvider:" + location.getProvider() + "\r\n" +
                                "getElapsedRealtimeNanos:" + location.getElapsedRealtimeNanos() + "\r\n" +
                                "getTime:" + location.getTime() + "\r\n"
                );
            }
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
        @Override
        public void onProviderEnabled(String provider) {

        }
        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Registers mLocationListener with a minimum interval of 2000 ms and no minimum distance, on
     * the provider picked by getProvider. Both callers reach it only after the permissions in the
     * list are granted.
     */
    private void openLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(getApplicationContext().LOCATION_SERVICE);
        locationManager.requestLocationUpdates(getProvider(locationManager), 2000, 0, mLocationListener);
    }

    /**
     * get a LocationProvider
     *
     * @param locationManager locationManager
     * @return String
     */
    private static String getProvider(LocationManager locationManager) {
        // Prefers the enabled network provider, then enabled GPS. When neither is enabled it still
        // returns GPS, so requestLocationUpdates gets a provider name in every case.
        List<String> provider = locationManager.getProviders(true);
        if (provider.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (provider.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return LocationManager.GPS_PROVIDER;
    }
}
