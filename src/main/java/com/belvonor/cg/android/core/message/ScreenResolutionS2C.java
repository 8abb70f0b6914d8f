package com.belvonor.cg.android.core.message;

/**
 * Wraps the raw payload unchanged. Parsing it into a width and height is left to
 * ScreenResolutionMsg.
 */
public class ScreenResolutionS2C extends BaseEvent {
    public ScreenResolutionS2C(byte[] load) {
        type = Message.MSG_TYPE_SCREEN_RESOLUTION_S2C;
        this.load = load;
        loadLength = (short) load.length;
    }

    /**
     * msgType is ignored. A null load throws NullPointerException when its length is read.
     */
    public static ScreenResolutionS2C parse(int msgType, byte[] load) {
        return new ScreenResolutionS2C(load);
    }
}
