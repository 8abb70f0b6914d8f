/*
 * Holds a receiver through a weak reference, so the wrapper does not keep it alive.
 */
package com.belvonor.cloudphone.baidu.permission;

import java.lang.ref.WeakReference;

/**
 * Callback wrapper (for storing the callback into a WeakReference)
 */

public class CallbackWrapper<T> {
    private WeakReference<T> mReceiver;

    public CallbackWrapper(T receiver) {
        mReceiver = new WeakReference<>(receiver);
    }

    /**
     * Returns null once the receiver is collected, so callers must null-check.
     */
    protected T fetchReceiver() {
        if (mReceiver != null && mReceiver.get() != null) {
            return mReceiver.get();
        }

        return null;
    }
}
