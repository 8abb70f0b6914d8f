package com.belvonor.cloudphone.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.belvonor.cloudphone.PhoneApp;

/**
 * Toasts on the application context. Callable from any thread: the toast is shown on the main
 * thread.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(String text) {
        show(text, false);
    }

    public static void showToast(int resId) {
        show(PhoneApp.getAppContext().getString(resId), false);
    }

    /**
     * A toast in the middle of the screen.
     */
    public static void showCustomToast(String text) {
        show(text, true);
    }

    private static void show(String text, boolean center) {
        Runnable r = () -> {
            Toast toast = Toast.makeText(PhoneApp.getAppContext(), text, Toast.LENGTH_SHORT);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
