package com.belvonor.cg.android.core.message;

/**
 * Stores the payload as given. A null load throws NullPointerException.
 */
public class VibratorCancelMsg extends BaseMsg {
    public VibratorCancelMsg(byte[] load) {
        type = Message.MSG_TYPE_VIBRATOR_CANCEL;
        loadLength = (short) load.length;
        this.load = load;
    }
    /**
     * msgType is ignored. The type is always MSG_TYPE_VIBRATOR_CANCEL.
     */
    public static VibratorCancelMsg parse(int msgType, byte[] load) {
        return new VibratorCancelMsg(load);
    }
}
