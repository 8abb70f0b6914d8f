package com.belvonor.cg.android.core.message.pojo;

public class OpenMobilePhoneFileManagerObj {
    int resultCode;
    String url;
    String filename;

    /**
     * Leaves url and filename null. Gson omits null fields by default, so only resultCode is
     * written.
     */
    public OpenMobilePhoneFileManagerObj(int resultCode) {
        this.resultCode = resultCode;
    }

    public OpenMobilePhoneFileManagerObj(int resultCode, String url, String filename) {
        this.resultCode = resultCode;
        this.url = url;
        this.filename = filename;
    }
}
