package com.belvonor.cg.android.core.message;

import com.belvonor.cg.android.core.message.pojo.ClipboardContentObj;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;

/**
 * Outgoing message whose payload is the UTF-8 bytes of a JSON string. A null string is rejected
 * here and not passed on to the payload.
 */
public class ClipboardMsg extends BaseMsg {
    public ClipboardMsg(String jsonString) {
        if (jsonString == null) {
            throw new InvalidParameterException("jsonString can't be null.");
        }

        type = Message.MSG_TYPE_CLIPBOARD_CONTENT_C2S;
        load = jsonString.getBytes(StandardCharsets.UTF_8);
        // loadLength is a short, so it equals the byte count only for payloads up to 32767 bytes.
        loadLength = (short) load.length;
    }

    public static ClipboardMsg from(ClipboardContentObj clipboardContentObj) {
        Gson gson = new Gson();
        // Gson writes the object's "Clipboard" key.
        String jsonString = gson.toJson(clipboardContentObj);
        return new ClipboardMsg(jsonString);
    }
}
