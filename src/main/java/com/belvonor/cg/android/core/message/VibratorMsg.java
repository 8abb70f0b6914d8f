package com.belvonor.cg.android.core.message;

public class VibratorMsg extends BaseMsg {
    public VibratorMsg(byte[] load) {
        type = Message.MSG_TYPE_VIBRATOR;
        loadLength = (short) load.length;
        this.load = load;
    }
    /**
     * msgType is ignored. The type is always MSG_TYPE_VIBRATOR.
     */
    public static VibratorMsg parse(int msgType, byte[] load) {
        return new VibratorMsg(load);
    }
}
