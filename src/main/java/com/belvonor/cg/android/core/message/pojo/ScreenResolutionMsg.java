package com.belvonor.cg.android.core.message.pojo;

import com.belvonor.cg.android.core.message.Message;
import com.google.gson.Gson;

/**
 * Keys are "Width" and "Height" exactly as the fields are named.
 */
public  class  ScreenResolutionMsg  {
    public int Width;
    public int Height;

    public ScreenResolutionMsg(int Width, int Height) {
        this.Width = Width;
        this.Height = Height;
    }

    /**
     * Parses the load string as JSON. A missing key leaves that dimension at 0.
     */
    public static ScreenResolutionMsg fromMsg(Message msg) {
        Gson gson = new  Gson();
        return gson.fromJson(msg.getLoadString(), ScreenResolutionMsg.class);
    }

    @Override
    public String toString() {
        return "ScreenResolutionMsg{" +
                "Width=" + Width +
                ", Height=" + Height +
                '}';
    }
}
