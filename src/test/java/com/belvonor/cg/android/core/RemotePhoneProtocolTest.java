package com.belvonor.cg.android.core;

import static org.junit.Assert.assertEquals;

import com.belvonor.cg.android.core.message.BaseMsg;
import com.belvonor.cg.android.core.message.ClipboardMsg;
import com.belvonor.cg.android.core.message.Message;
import com.belvonor.cg.android.core.message.pojo.ClipboardContentObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

@RunWith(RobolectricTestRunner.class)
public class RemotePhoneProtocolTest {

    /** The length counts the payload's UTF-8 bytes, not its characters: the session tests send ASCII only. */
    @Test
    public void frameIsBigEndianTypeLengthAndUtf8Json() throws Exception {
        byte[] frame = ClipboardMsg.from(new ClipboardContentObj("剪贴板")).toBuff();
        assertEquals(0x00, frame[0]);
        assertEquals(0x4D, frame[1]);
        assertEquals(frame.length - 4, ((frame[2] & 0xff) << 8) | (frame[3] & 0xff));
        BaseMsg back = BaseMsg.read(new DataInputStream(new ByteArrayInputStream(frame)));
        assertEquals(Message.MSG_TYPE_CLIPBOARD_CONTENT_C2S, back.getMsgType());
        assertEquals("{\"Clipboard\":\"剪贴板\"}", back.getLoadString());
    }
}
