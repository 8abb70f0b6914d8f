// Stand-in for the yasea RTMP library's SrsEncodeHandler (the stand-in encoder reports no encoder events).
package net.ossrs.yasea;

public class SrsEncodeHandler {
    public interface SrsEncodeListener {
        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }

    public SrsEncodeHandler(SrsEncodeListener listener) {
    }
}
