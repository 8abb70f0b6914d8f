package com.belvonor.cloudphone.data.upload;

public class IdNumberReq {
    private String idcard;

    public IdNumberReq(String idcard) {
        this.idcard = idcard;
    }
}
