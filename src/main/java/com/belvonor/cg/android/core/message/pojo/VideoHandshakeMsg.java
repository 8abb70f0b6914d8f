package com.belvonor.cg.android.core.message.pojo;

/**
 * The video channel's handshake reply: the stream size, as strings.
 */
public class VideoHandshakeMsg {
    public String Width;
    public String Height;

    @Override
    public String toString() {
        return "VideoHandshakeMsg{Width='" + Width + "', Height='" + Height + "'}";
    }
}
