// Stand-in for XPopup (com.lxj.xpopup), a popup library no registry here serves: the confirm popup,
// a view (built in code, or inflated from the caller's layout) shown in a plain Dialog.
package com.lxj.xpopup.impl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.cloudphone.R;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends FrameLayout {
    private Dialog dialog;

    public ConfirmPopupView(Context context, int layoutId, CharSequence title, CharSequence content,
                            CharSequence cancelText, CharSequence confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel) {
        super(context);
        TextView titleTv, contentTv, cancelTv, confirmTv;
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
            titleTv = findViewById(R.id.tv_title);
            contentTv = findViewById(R.id.tv_content);
            cancelTv = findViewById(R.id.tv_cancel);
            confirmTv = findViewById(R.id.tv_confirm);
        } else {
            float dp = getResources().getDisplayMetrics().density;
            int pad = (int) (20 * dp);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(pad, pad, pad, pad / 2);
            titleTv = text(box, 18, Color.BLACK);
            titleTv.setTypeface(Typeface.DEFAULT_BOLD);
            contentTv = text(box, 15, Color.DKGRAY);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            box.addView(buttons);
            cancelTv = text(buttons, 15, Color.GRAY);
            cancelTv.setText(android.R.string.cancel);
            confirmTv = text(buttons, 15, Color.rgb(0x1E, 0x6F, 0xE8));
            confirmTv.setText(android.R.string.ok);
            addView(box);
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(12 * getResources().getDisplayMetrics().density);
        setBackground(bg);
        bind(titleTv, title, true);
        bind(contentTv, content, true);
        bind(cancelTv, cancelText, false);
        bind(confirmTv, confirmText, false);
        if (cancelTv != null) {
            cancelTv.setVisibility(isHideCancel ? GONE : VISIBLE);
            cancelTv.setOnClickListener(v -> {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            });
        }
        if (confirmTv != null) {
            confirmTv.setOnClickListener(v -> {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            });
        }
    }

    private TextView text(LinearLayout parent, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(sp);
        tv.setTextColor(color);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        parent.addView(tv);
        return tv;
    }

    /** Empty title/content hides its view; an empty button text keeps the view's own word. */
    private static void bind(TextView tv, CharSequence text, boolean hideWhenEmpty) {
        if (tv == null) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        } else if (hideWhenEmpty) {
            tv.setVisibility(GONE);
        }
    }

    public ConfirmPopupView show() {
        if (dialog == null) {
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8f),
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return this;
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
