// Stand-in for the vendor cloud-phone SDK's BaseDataInfo: a service answer {"code", "message", "data"}.
package com.yd.yunapp.gameboxlib.impl.model;

import org.json.JSONObject;

public class BaseDataInfo {
    private final int code;
    private final String message;
    private final String data;

    /** data may be a JSON object or a string; it is kept as text. */
    public BaseDataInfo(JSONObject json) {
        code = json.optInt("code", -1);
        message = json.optString("message");
        data = json.isNull("data") ? "" : String.valueOf(json.opt("data"));
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
