package com.belvonor.cg.android.core.channel.combination;

import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Negotiation message for the video channel, sent as JSON behind a type and length header.
 */
public class VideoNegotiationMessage {
    public static final int TYPE_VIDEO = 1;

    /**
     * Gson uses these field names as JSON keys, so renaming one changes the wire format.
     */
    private String UserId;
    private String Token;
    private int Width;
    private int Height;
    private String Resolution;
    private int Density;
    private int ChannelType;
    private String PhoneName;

    public String getResolution() {
        return Resolution;
    }

    public VideoNegotiationMessage(String useId, String token, int width, int height, String resolution, int density, String phoneName) {
        this.UserId = useId;
        this.Token = token;
        this.Width = width;
        this.Height = height;
        this.Resolution = resolution;
        this.Density = density;
        this.ChannelType = TYPE_VIDEO;
        this.PhoneName = phoneName;
    }

    public byte[] toBuff() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] data = json.getBytes();

        // Uses the same header as the audio message; e.g. 300 bytes of JSON give 304 bytes
        // starting 00 01 01 2C.
        return ByteBuffer.allocate(data.length + 4)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort((short) 0x01)
                .putShort((short) data.length)
                .put(data)
                .array();
    }
}
