package com.belvonor.cloudphone.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvonor.cloudphone.R;

/**
 * Banner over the session screen while the connection is lost: "connecting" with a time-out that
 * turns into the time-out text, or a given message. A touch is reported to the listener.
 */
public class NetWorkConnectView extends FrameLayout {

    private static final long CONNECT_TIMEOUT = 15000;

    public interface OnTouchViewListener {
        void onTouchView();
    }

    private final TextView netWorkText;
    private Handler handler;
    private OnTouchViewListener listener;
    private final Runnable timeOutRunnable = () ->
            setNetWorkText(getResources().getString(R.string.net_work_connect_time_out));

    public NetWorkConnectView(Context context) {
        this(context, null);
    }

    public NetWorkConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_net_work_connect, this, true);
        netWorkText = findViewById(R.id.net_work_text);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setListener(OnTouchViewListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setNetWorkText(String text) {
        netWorkText.setText(text);
        setVisibility(VISIBLE);
    }

    /**
     * Shows "connecting" and starts the time-out.
     */
    public void setConnectTimeout() {
        releaseTimeOut();
        setNetWorkText(getResources().getString(R.string.net_work_connecting));
        if (handler != null) {
            handler.postDelayed(timeOutRunnable, CONNECT_TIMEOUT);
        }
    }

    public void releaseTimeOut() {
        if (handler != null) {
            handler.removeCallbacks(timeOutRunnable);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onTouchView();
        }
        return true;
    }
}
