// Stand-in for the Baidu location SDK's LocationClientOption; only the scan span changes what the stand-in client does.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    /** 0 asks for one fix; 1000 ms or more asks for a fix every span. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setLocationMode(LocationMode mode) { }
    public void setCoorType(String type) { }
    public void setOpenGps(boolean open) { }
    public void setIsNeedAddress(boolean need) { }
    public void setIsNeedLocationPoiList(boolean need) { }
}
