package com.belvonor.cg.android.core.message.pojo;

/**
 * Scan request: type 1 is a bar/QR code; reportPic 1 asks for the scanned picture too.
 */
public class ScanMsgObj {
    int type;
    int reportPic;

    public int getType() {
        return type;
    }

    public int getReportPic() {
        return reportPic;
    }
}
