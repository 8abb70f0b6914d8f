package com.belvonor.cg.android.core.message.pojo;

import com.belvonor.cg.android.core.message.Message;
import com.google.gson.Gson;

public class OpenOrCloseRecordMsg  {
    public int type;

    public OpenOrCloseRecordMsg(int type) {
        this.type = type;
    }

    /**
     * Parses the load string as JSON. A missing "type" key leaves type at 0.
     */
    public static OpenOrCloseRecordMsg fromMsg(Message msg) {
 Gson gson = new Gson();
        return gson.fromJson(msg.getLoadString(), OpenOrCloseRecordMsg.class);
    }
}
