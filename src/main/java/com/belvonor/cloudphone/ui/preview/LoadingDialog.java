package com.belvonor.cloudphone.ui.preview;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvonor.cloudphone.R;

/**
 * Progress dialog of an upload: a message, a progress text and a cancel button. Cancelling (the
 * button or the back key) closes it and tells the OnDialogDismissListener.
 */
public class LoadingDialog extends Dialog {

    public interface OnDialogDismissListener {
        void onDialogDismiss();
    }

    private final TextView tvDialogLoadingContent;
    private final TextView tvDialogLoadingProgress;
    private OnDialogDismissListener onDialogDismissListener;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.TipsDialog);
        setContentView(R.layout.dialog_loading);
        tvDialogLoadingContent = findViewById(R.id.tv_dialog_loading_content);
        tvDialogLoadingProgress = findViewById(R.id.tv_dialog_loading_progress);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tv_dialog_loading_cancel).setOnClickListener(v -> cancel());
        setOnCancelListener(dialog -> {
            if (onDialogDismissListener != null) {
                onDialogDismissListener.onDialogDismiss();
            }
        });
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        onDialogDismissListener = listener;
    }

    public TextView getTvDialogLoadingContent() {
        return tvDialogLoadingContent;
    }

    public TextView getTvDialogLoadingProgress() {
        return tvDialogLoadingProgress;
    }
}
