package com.belvonor.cg.android.core.message.pojo;

import com.belvonor.cg.android.core.message.Message;
import com.google.gson.Gson;

public class OpenKeyBoard {
    public int type;

    public int getType() {
        return type;
    }

    /**
     * Returns null when the load string is empty. Otherwise the "type" key fills type, with 0 if
     * it is absent.
     */
    public static OpenKeyBoard fromMsg(Message msg) {
        Gson gson = new Gson();
        return gson.fromJson(msg.getLoadString(), OpenKeyBoard.class);
    }
}
