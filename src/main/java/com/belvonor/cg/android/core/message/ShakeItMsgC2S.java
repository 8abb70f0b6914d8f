package com.belvonor.cg.android.core.message;

/**
 * Carries no payload. The type code alone is the whole message, so the length is 0.
 */
public class ShakeItMsgC2S extends BaseMsg {
    public ShakeItMsgC2S() {
        type = Message.MSG_TYPE_SHAKE_IT_C2S;
        load = new byte[0];
        loadLength = (short) load.length;
    }
}
