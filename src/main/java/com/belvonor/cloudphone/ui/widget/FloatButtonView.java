package com.belvonor.cloudphone.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.cloudphone.R;

/**
 * The button that floats over other apps while this app is in the background. A tap opens its
 * menu (enter, exit), a drag moves it; menu clicks go to the OnFloatViewClickListener.
 */
@SuppressLint("ViewConstructor")
public class FloatButtonView extends LinearLayout {

    public interface OnFloatViewClickListener {
        void onclick(View view, int parm);
    }

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final View menu;
    private final TextView badge;
    private OnFloatViewClickListener listener;
    private float downX, downY;
    private int startX, startY;
    private boolean moved;

    public FloatButtonView(Context context, WindowManager windowManager, WindowManager.LayoutParams params) {
        super(context);
        this.windowManager = windowManager;
        this.params = params;
        LayoutInflater.from(context).inflate(R.layout.float_button_view, this, true);
        menu = findViewById(R.id.global_float_button_menu);
        badge = findViewById(R.id.global_float_button_badge);
        View.OnClickListener menuClick = v -> {
            menu.setVisibility(GONE);
            if (listener != null) {
                listener.onclick(v, 0);
            }
        };
        findViewById(R.id.global_float_button_mean_enter).setOnClickListener(menuClick);
        findViewById(R.id.global_float_button_mean_exit).setOnClickListener(menuClick);
        findViewById(R.id.global_float_button_icon).setOnTouchListener(this::onIconTouch);
    }

    public void setOnFloatViewClickListener(OnFloatViewClickListener listener) {
        this.listener = listener;
    }

    public void setBadgeNum(int num) {
        badge.setText(String.valueOf(num));
        badge.setVisibility(num > 0 ? VISIBLE : GONE);
    }

    private boolean onIconTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                if (moved || Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                    moved = true;
                    params.x = startX + dx;
                    params.y = startY + dy;
                    if (isAttachedToWindow()) {
                        windowManager.updateViewLayout(this, params);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    menu.setVisibility(menu.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
                return true;
            default:
                return false;
        }
    }
}
