package com.belvonor.cg.android.core.message.pojo;

import com.belvonor.cg.android.core.message.Message;
import com.google.gson.Gson;

public class DefaultSensorId  {
    public int DefaultSensorId;

    public DefaultSensorId(int defaultSensorId) {
        DefaultSensorId = defaultSensorId;
    }

    /**
     * Parses the load string as JSON. A missing key leaves DefaultSensorId at 0.
     */
    public static DefaultSensorId fromMsg(Message msg) {
        Gson gson = new Gson();
        return gson.fromJson(msg.getLoadString(), DefaultSensorId.class);
    }
}
