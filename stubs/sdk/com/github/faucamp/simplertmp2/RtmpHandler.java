// Stand-in for the RTMP library's RtmpHandler: hands the publisher's RTMP events to the listener on the main thread.
package com.github.faucamp.simplertmp2;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketException;

public class RtmpHandler extends Handler {
    private final RtmpListener mListener;

    public interface RtmpListener {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming();

        void onRtmpAudioStreaming();

        void onRtmpStopped();

        void onRtmpDisconnected();

        void onRtmpVideoFpsChanged(double fps);

        void onRtmpVideoBitrateChanged(double bitrate);

        void onRtmpAudioBitrateChanged(double bitrate);

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);
    }

    public RtmpHandler(RtmpListener listener) {
        super(Looper.getMainLooper());
        mListener = listener;
    }

    public void notifyRtmpConnecting(final String msg) {
        post(() -> mListener.onRtmpConnecting(msg));
    }

    public void notifyRtmpConnected(final String msg) {
        post(() -> mListener.onRtmpConnected(msg));
    }

    public void notifyRtmpStopped() {
        post(() -> mListener.onRtmpStopped());
    }
}
