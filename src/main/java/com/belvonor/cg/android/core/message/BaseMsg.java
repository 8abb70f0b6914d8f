package com.belvonor.cg.android.core.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * One frame of the remote-phone protocol: big-endian short type, big-endian short load length,
 * then the load (UTF-8 JSON or empty). Subclasses set the three fields.
 */
public abstract class BaseMsg implements Message {
    protected short type;
    protected short loadLength;
    protected byte[] load;

    @Override
    public short getMsgType() {
        return type;
    }

    @Override
    public short getLoadLength() {
        return loadLength;
    }

    @Override
    public byte[] getLoad() {
        return load;
    }

    @Override
    public String getLoadString() {
        return load == null ? "" : new String(load, StandardCharsets.UTF_8);
    }

    /** The frame as sent: header and load. */
    public byte[] toBuff() {
        byte[] data = load == null ? new byte[0] : load;
        return ByteBuffer.allocate(data.length + 4).order(ByteOrder.BIG_ENDIAN)
                .putShort(type).putShort((short) data.length).put(data).array();
    }

    /** A message of any type holding the load as given. */
    public static BaseMsg parse(int msgType, byte[] load) {
        BaseMsg msg = new BaseMsg() {
        };
        msg.type = (short) msgType;
        msg.load = load == null ? new byte[0] : load;
        msg.loadLength = (short) msg.load.length;
        return msg;
    }

    /** Reads one whole frame; the length is read unsigned. */
    public static BaseMsg read(DataInputStream in) throws IOException {
        short msgType = in.readShort();
        byte[] data = new byte[in.readUnsignedShort()];
        in.readFully(data);
        return parse(msgType, data);
    }
}
