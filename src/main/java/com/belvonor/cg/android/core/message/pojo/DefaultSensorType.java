package com.belvonor.cg.android.core.message.pojo;

import com.belvonor.cg.android.core.message.Message;
import com.google.gson.Gson;

public class DefaultSensorType  {
    public int SensorType;

    /**
     * Parses the load string as JSON. A missing SensorType key leaves it at 0.
     */
    public static DefaultSensorType fromMsg(Message msg) {
        Gson gson = new Gson();
        return gson.fromJson(msg.getLoadString(), DefaultSensorType.class);
    }

}
