package com.belvonor.cg.android.core.channel.combination;

import com.belvonor.cg.android.core.message.pojo.VideoHandshakeMsg;

/**
 * Video and audio channel state, called on the main thread.
 */
public interface ChannelStatusListener {
    void videoError(int errorCode);

    void audioError(int errorCode);

    void onVideoOpen();

    void onVideoClose();

    void onAudioOpen();

    void onAudioClose();

    void onVideoHandshake(VideoHandshakeMsg videoHandshakeMsg);

    /** The first video frame is on the surface. */
    void onShowCloudUi();
}
