package com.belvonor.cloudphone.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvonor.cloudphone.R;

/**
 * Centered tip or error message. A tap on it closes it unless isNeedDismiss(false) was set.
 */
public class TipsErrorDialog extends Dialog {

    private TextView tipsTextView;
    private boolean isNeedDismiss = true;

    public TipsErrorDialog(@NonNull Context context, WindowManager windowManager) {
        super(context, R.style.TipsDialog);
        setContentView(R.layout.dialog_tips_error);
        tipsTextView = findViewById(R.id.tips_text);
        tipsTextView.setOnClickListener(view -> {
            if (isNeedDismiss) {
                dismiss();
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (windowManager.getDefaultDisplay().getWidth() * 0.65);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void setTipsText(String text) {
        tipsTextView.setText(text);
    }

    public void isNeedDismiss(boolean needDismiss) {
        isNeedDismiss = needDismiss;
        setCanceledOnTouchOutside(needDismiss);
    }
}
