package com.belvonor.cg.android.core.message.pojo;

import com.belvonor.cg.android.core.message.Message;
import com.google.gson.Gson;

/**
 * Three ints and one string. Field names are the JSON keys, so renaming one breaks parsing.
 */
public  class  SdkUseCameraMsg {
    public int type;
    public int edit;
    public int savelocal;
    public String rtmpSvr;

    public SdkUseCameraMsg(int type, int edit, int savelocal,String rtmpSvr) {
        this.type = type;
        this.edit = edit;
        this.savelocal= savelocal;
        this.rtmpSvr = rtmpSvr;
    }

    /**
     * Parses the load string as JSON. Missing ints stay 0, and a missing rtmpSvr stays null.
     */
    public static SdkUseCameraMsg fromMsg(Message msg) {
        Gson gson = new  Gson();
        return gson.fromJson(msg.getLoadString(), SdkUseCameraMsg.class);
    }

    @Override
    public String toString() {
        return "SdkUseCameraMsg{" +
                "type=" + type +
                ", edit=" + edit +
                ", savelocal=" + savelocal +
                ", rtmpSvr='" + rtmpSvr + '\'' +
                '}';
    }
}
