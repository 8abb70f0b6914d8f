package com.belvonor.cg.android.core.message.pojo;

import android.view.MotionEvent;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * No annotations, so these short field names are the JSON keys themselves.
 */
public class MotionEventObj {
    long dt;
    long et;
    /**
     * Raw getAction value. For a pointer down or up, the pointer index is packed into the high
     * bits alongside the action.
     */
    int act;
    int ptc;
    /**
     * pps and pts both have length ptc. Entry i of each describes the same pointer index i.
     */
    PointerProperties[] pps ;
    PointerCoordObj[] pts;
    int mst;
    float xp;
    float yp;
    int dev;
    int ef;
    int src;
    int flg;
    int bs;

    public MotionEventObj(MotionEvent event) {
        this.dt = event.getDownTime();
        this.et = event.getEventTime();
        this.act = event.getAction();
        this.ptc = event.getPointerCount();
        this.pps = new PointerProperties[ptc];
        this.pts = new PointerCoordObj[ptc];
        // Only the current sample is copied for each pointer. Historical samples batched in the
        // event are dropped.
        for (int i =0;i<ptc;i++){
            // Fresh objects each pass. The getters fill them in place, and their values are copied
            // into this class's own types.
            MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
            event.getPointerProperties(i,pp);
            this.pps[i] = new PointerProperties(pp);
            MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
            event.getPointerCoords(i,pc);
            this.pts[i] = new PointerCoordObj(pc);
        }
        this.mst = event.getMetaState();
        this.xp = event.getXPrecision();
        this.yp = event.getYPrecision();
        this.dev = event.getDeviceId();
        this.ef = event.getEdgeFlags();
        this.src = event.getSource();
        this.flg = event.getFlags();
        this.bs = event.getButtonState();
    }

    /**
     * The pointer id stays stable across events, while the index i can change between events.
     */
    static class PointerProperties {
        @SerializedName("id")
        public int id;
        @SerializedName("tt")
        public int toolType;

        public PointerProperties(MotionEvent.PointerProperties props) {
            this.id = props.id;
            this.toolType = props.toolType;
        }

        @Override
        public String toString() {
            return "PointerProperties{" +
                    "id=" + id +
                    ", toolType=" + toolType +
                    '}';
        }
    }

    /**
     * No annotations, so these abbreviated field names are the JSON keys.
     */
    static class PointerCoordObj {
        float x;
        float y;
        float pr;
        float sz;
        float tua;
        float tui;
        float tla;
        float tli;
        float ori;

        public PointerCoordObj(MotionEvent.PointerCoords pc) {
            this.x = pc.x;
            this.y = pc.y;
            this.pr = pc.pressure;
            this.sz = pc.size;
            this.tua = pc.touchMajor;
            this.tui = pc.touchMinor;
            this.tla = pc.toolMajor;
            this.tli = pc.toolMinor;
            this.ori = pc.orientation;
        }

        @Override
        public String toString() {
            return "PointerCoordObj{" +
                    "x=" + x +
                    ", y=" + y +
                    ", pr=" + pr +
                    ", sz=" + sz +
                    ", tua=" + tua +
                    ", tui=" + tui +
                    ", tla=" + tla +
                    ", tli=" + tli +
                    ", ori=" + ori +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MotionEventObj{" +
                "dt=" + dt +
                ", et=" + et +
                ", act=" + act +
                ", ptc=" + ptc +
                ", pps=" + Arrays.toString(pps) +
                ", pts=" + Arrays.toString(pts) +
                ", mst=" + mst +
                ", xp=" + xp +
                ", yp=" + yp +
                ", dev=" + dev +
                ", ef=" + ef +
                ", src=" + src +
                ", flg=" + flg +
                ", bs=" + bs +
                '}';
    }
}
