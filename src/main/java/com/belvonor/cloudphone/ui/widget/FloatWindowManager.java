package com.belvonor.cloudphone.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Owns the one FloatButtonView: created at start-up, shown over other apps while the app is in
 * the background (it needs the overlay permission), removed when the app comes back.
 */
public class FloatWindowManager {

    private static final FloatWindowManager INSTANCE = new FloatWindowManager();
    private FloatButtonView floatButton;
    private WindowManager.LayoutParams params;
    private FloatButtonView.OnFloatViewClickListener listener;
    private int badgeNum;
    private boolean showing;

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    public void createFloatButton(Context context) {
        if (floatButton != null) {
            return;
        }
        Context app = context.getApplicationContext();
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        params.y = 300;
        floatButton = new FloatButtonView(app, (WindowManager) app.getSystemService(Context.WINDOW_SERVICE), params);
        floatButton.setOnFloatViewClickListener(listener);
        floatButton.setBadgeNum(badgeNum);
    }

    public void setFloatMenuClickListener(FloatButtonView.OnFloatViewClickListener listener) {
        this.listener = listener;
        if (floatButton != null) {
            floatButton.setOnFloatViewClickListener(listener);
        }
    }

    public boolean isButtonShowing() {
        return showing;
    }

    public void showFloatButton(Context context) {
        if (showing || !Settings.canDrawOverlays(context)) {
            return;
        }
        createFloatButton(context);
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).addView(floatButton, params);
        showing = true;
    }

    public void dismissFloatButton(Context context) {
        if (showing) {
            ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(floatButton);
            showing = false;
        }
    }

    public void setBadgeNum(int num) {
        badgeNum = num;
        if (floatButton != null) {
            floatButton.setBadgeNum(num);
        }
    }
}
