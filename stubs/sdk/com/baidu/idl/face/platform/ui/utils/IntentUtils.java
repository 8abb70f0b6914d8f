// Stand-in for the Baidu face UI's IntentUtils: hands the chosen face image (Base64) from the liveness screen to its caller.
package com.baidu.idl.face.platform.ui.utils;

public class IntentUtils {
    private static final IntentUtils INSTANCE = new IntentUtils();
    private String mBitmap;

    public static IntentUtils getInstance() {
        return INSTANCE;
    }

    public void setBitmap(String base64) {
        mBitmap = base64;
    }

    public String getBitmap() {
        return mBitmap;
    }
}
