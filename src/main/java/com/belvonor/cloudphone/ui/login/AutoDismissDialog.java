/*
 * Shows a short tip in a centred dialog that closes itself one second after each start, and also
 * when the tip text is tapped while isNeedDismiss is set. The constructor builds the view and
 * sizes the window, so setText can be called right after construction. onStart re-arms the
 * one-second timer each time the dialog is shown.
 */
package com.belvonor.cloudphone.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvonor.cloudphone.R;

public class AutoDismissDialog extends Dialog {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so the
     * dialog must be constructed on a thread with a looper, such as the main thread.
     */
    private final Handler handler = new Handler();
    private TextView tipsTextView;
    //触摸dialog是否消失，默认消失
    private boolean isNeedDismiss = true;
    private Runnable dismissRunnable;//运行时消失

    public AutoDismissDialog(@NonNull Context context, WindowManager windowManager) {
        super(context, R.style.TipsDialog);
        initView(windowManager);
    }

    public void setText(String tips){
        tipsTextView.setText(tips);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null) {
            // Removing the pending callback first means a dialog shown again before the delay
            // fires gets a full new second, not two queued dismissals.
            handler.removeCallbacks(dismissRunnable);
            handler.postDelayed(dismissRunnable, 1000);
        }
    }

    private void initView(WindowManager windowManager) {
        setContentView(R.layout.dialog_auto_dismiss);
        tipsTextView = findViewById(R.id.show_tips);
        // The runnable is kept as one stored instance so removeCallbacks can match the exact
        // object that was posted.
        dismissRunnable = this::dismiss;
        tipsTextView.setOnClickListener(view -> {
            if (isNeedDismiss) {
                dismiss();
            }
        });
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        Display d = windowManager.getDefaultDisplay();
        // 对话框居中显示
        lp.gravity = Gravity.CENTER;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;// 高度自适应
        // On a 1080-pixel-wide display this gives (int)(1080 * 0.65) = 702 pixels.
        lp.width = (int) (d.getWidth() * 0.65); // 宽度为屏幕宽度的65%
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
