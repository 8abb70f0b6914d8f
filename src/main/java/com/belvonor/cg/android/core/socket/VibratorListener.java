package com.belvonor.cg.android.core.socket;

import com.belvonor.cg.android.core.message.Message;

/**
 * The remote phone's vibrator requests, called on the main thread.
 */
public interface VibratorListener {
    /** The load is a VibratorMsgObj in JSON. */
    void onVibrator(Message message);

    void onVibratorCancel();
}
