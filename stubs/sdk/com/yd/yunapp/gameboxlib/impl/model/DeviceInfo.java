// Stand-in for the vendor cloud-phone SDK's DeviceInfo: the applied remote phone, kept as its JSON.
package com.yd.yunapp.gameboxlib.impl.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON names the phone with "padCode"; other fields are kept as they come. */
public class DeviceInfo {
    private JSONObject mJson = new JSONObject();

    /** Returns false (and keeps the earlier fields) when the text is not a JSON object. */
    public boolean parseCloudJson(String json, boolean fromToken) {
        try {
            mJson = new JSONObject(json);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public String buildJson() {
        return mJson.toString();
    }

    public String getMarketingDeviceId() {
        return mJson.optString("padCode");
    }
}
