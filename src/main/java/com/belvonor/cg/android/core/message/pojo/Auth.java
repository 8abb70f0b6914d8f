package com.belvonor.cg.android.core.message.pojo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Keys are the field names except Pwd, which is written under "Token".
 */
public class Auth {

    /**
     * Field names are the JSON keys, so they must not be renamed.
     */
    String UserId;
    @SerializedName("Token")
    String Pwd;
    int Width;
    int Height;
    int Density;

    public Auth(String userId, String pwd, int width, int height, int density) {
        UserId = userId;
        Pwd = pwd;
        Width = width;
        Height = height;
        Density = density;
    }

    public String toJSON(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
