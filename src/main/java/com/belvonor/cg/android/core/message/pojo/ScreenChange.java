package com.belvonor.cg.android.core.message.pojo;

import com.belvonor.cg.android.core.message.Message;
import com.google.gson.Gson;

public class ScreenChange  {
    public int screenStatus;

    /**
     * Parses the load string as JSON. A missing screenStatus key leaves it at 0.
     */
    public static ScreenChange fromMsg(Message msg) {
        Gson gson = new Gson();
        return gson.fromJson(msg.getLoadString(), ScreenChange.class);
    }
}
