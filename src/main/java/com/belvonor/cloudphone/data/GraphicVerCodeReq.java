/*
 * Holds an image captcha response: Gson reads path from image_path and uuid from captcha_uuid. The
 * class offers only getters.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

public class GraphicVerCodeReq {

    @SerializedName("image_path")
    String path;

     @SerializedName("captcha_uuid")
    String uuid;


    public String getPath() {
        return path;
    }

    public String getUuid() {
        return uuid;
    }


    @Override
    public String toString() {
        return "ImageReq{" +
                "path='" + path + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
