package com.belvonor.cg.android.core.message.pojo;

import com.belvonor.cg.android.core.message.Message;
import com.google.gson.Gson;

/**
 * All three fields are strings, Type included. Keys are the capitalized field names.
 */
public  class  PhoneSmsMsg {
    public String Type;
    public String Tel;
    public String Sms;

    public PhoneSmsMsg(String type,String tel, String sms ) {
        Type = type;
        Tel = tel;
        this.Sms = sms;
    }

    /**
     * Parses the load string as JSON. A missing key leaves its field null.
     */
    public static PhoneSmsMsg fromMsg(Message msg) {
        Gson gson = new  Gson();
        return gson.fromJson(msg.getLoadString(), PhoneSmsMsg.class);
    }

    @Override
    public String toString() {
        return "PhoneSmsMsg{" +
                "type=" + this.Type +
                ", Tel=" + Tel +
                ", Sms=" + Sms +
                '}';
    }
}
