package com.belvonor.cloudphone.utils.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a screen's content up while the soft keyboard is open, so that the registered views
 * (set with setBtnView, then register) stay above the keyboard.
 */
public class PreventKeyboardBlockUtil {

    private static PreventKeyboardBlockUtil instance;
    private final Activity activity;
    private final View content;
    private final List<View> views = new ArrayList<>();
    private View btnView;
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    private PreventKeyboardBlockUtil(Activity activity) {
        this.activity = activity;
        this.content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static PreventKeyboardBlockUtil getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new PreventKeyboardBlockUtil(activity);
        }
        return instance;
    }

    public PreventKeyboardBlockUtil setBtnView(View view) {
        btnView = view;
        return this;
    }

    public PreventKeyboardBlockUtil register() {
        if (btnView != null && !views.contains(btnView)) {
            views.add(btnView);
        }
        if (listener == null && content != null) {
            listener = this::onLayout;
            content.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
        return this;
    }

    public void unRegister() {
        if (listener != null) {
            content.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            listener = null;
            content.setTranslationY(0);
        }
        views.clear();
        if (instance == this) {
            instance = null;
        }
    }

    private void onLayout() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int keyboard = content.getRootView().getHeight() - visible.bottom;
        float shift = 0;
        if (keyboard > content.getRootView().getHeight() / 4) {
            int lowest = 0;
            for (View v : views) {
                int[] loc = new int[2];
                v.getLocationOnScreen(loc);
                lowest = Math.max(lowest, loc[1] - (int) content.getTranslationY() + v.getHeight());
            }
            shift = Math.min(0, visible.bottom - lowest);
        }
        if (content.getTranslationY() != shift) {
            content.setTranslationY(shift);
        }
    }
}
