package com.belvonor.cg.android.core.message.pojo;

import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Short JSON keys come from the annotations. Renaming the Java fields keeps the JSON the same, but
 * changing an annotation changes the JSON.
 */
public class KeyEventObj {
    @SerializedName("dev")
    public int DeviceId ;
    @SerializedName("src")
    public int Source ;
    @SerializedName("act")
    public int Action ;
    @SerializedName("key")
    public int KeyCode ;
    @SerializedName("rc")
    public int RepeatCount ;
    @SerializedName("mst")
    public int MetaState ;
    @SerializedName("sc")
    public int ScanCode ;
    @SerializedName("flg")
    public int Flags;
    @SerializedName("dt")
    public long DownTime;
    @SerializedName("et")
    public long EventTime;


    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Copies every value out of the event, so the event can be reused or recycled after this
     * returns.
     */
    public KeyEventObj(KeyEvent event) {
        this.DeviceId = event.getDeviceId();
        this.Source = event.getSource();
        this.Action = event.getAction();
        this.KeyCode = event.getKeyCode();
        this.RepeatCount = event.getRepeatCount();
        this.MetaState = event.getMetaState();
        this.ScanCode = event.getScanCode();
        this.Flags = event.getFlags();
        this.DownTime = event.getDownTime();
        this.EventTime = event.getEventTime();
    }

    @Override
    public String toString() {
        return "KeyEventObj{" +
                "DeviceId=" + DeviceId +
                ", Source=" + Source +
                ", Action=" + Action +
                ", KeyCode=" + KeyCode +
                ", RepeatCount=" + RepeatCount +
                ", MetaState=" + MetaState +
                ", ScanCode=" + ScanCode +
                ", Flags=" + Flags +
                ", DownTime=" + DownTime +
                ", mEventTime=" + EventTime +
                '}';
    }
}
