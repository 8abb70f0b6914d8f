package com.belvonor.cloudphone.net;

/**
 * The {"code": ..., "data": ...} envelope of the astutephone and partnerphone answers.
 */
public class BaseObj<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
