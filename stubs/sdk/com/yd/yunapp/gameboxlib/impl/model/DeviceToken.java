// Stand-in for the vendor cloud-phone SDK's DeviceToken: the device token that the app's API gives for a phone.
package com.yd.yunapp.gameboxlib.impl.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceToken {
    private final String token;

    private DeviceToken(String token) {
        this.token = token;
    }

    /** The token is a JSON object describing the device (see DeviceInfo); anything else gives null. */
    public static DeviceToken parsePasToken(String text) {
        try {
            return text == null ? null : new DeviceToken(new JSONObject(text).toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public String getToken() {
        return token;
    }
}
