package com.belvonor.cloudphone.baidu.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that hands its messages to a MessageHandler held weakly, so a queued message
 * does not keep a finished screen alive.
 */
public class CommonHandler extends Handler {
    private final WeakReference<MessageHandler> mHandler;

    public interface MessageHandler {
        void handleMessage(Message msg);
    }

    public CommonHandler(MessageHandler handler) {
        super(Looper.getMainLooper());
        mHandler = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageHandler handler = mHandler.get();
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }
}
