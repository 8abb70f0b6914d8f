package com.belvonor.cloudphone.ui.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.belvonor.cloudphone.R;

/**
 * Waiting indicator shown over a screen while a request runs; the back key does not close it.
 */
public class DefaultWaitDialog extends Dialog {

    private final AVLoadingIndicatorView indicator;

    public DefaultWaitDialog(@NonNull Context context, WindowManager windowManager) {
        super(context, R.style.TipsDialog);
        setContentView(R.layout.dialog_default_wait);
        indicator = findViewById(R.id.wait_indicator);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void show() {
        super.show();
        indicator.show();
    }

    @Override
    public void dismiss() {
        indicator.hide();
        super.dismiss();
    }
}
