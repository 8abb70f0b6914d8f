package com.belvonor.cg.android.core.channel.combination;

import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Negotiation message for the audio channel, sent as JSON behind a type and length header.
 */
public class AudioNegotiationMessage {

    public static final int  TYPE_AUDIO = 2;

    /**
     * Gson writes these field names as the JSON keys, so renaming one changes the message.
     */
    private String UserId;
    private int ChannelType;
    private String Token;
    private String PhoneName;

    public AudioNegotiationMessage(String useId, String token, String phoneName) {
        this.UserId = useId;
        this.ChannelType = TYPE_AUDIO;
        this.Token = token;
        this.PhoneName = phoneName;
    }

    public byte[] toBuff() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        byte[] data = json.getBytes();

        // The header type is 0x01 even though ChannelType is 2; e.g. 60 bytes of JSON give 64
        // bytes starting 00 01 00 3C.
        return ByteBuffer.allocate(data.length + 4)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort((short) 0x01) // type
                .putShort((short) data.length) // length
                .put(data) // data
                .array();
    }
}
