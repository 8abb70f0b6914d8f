package com.belvonor.cloudphone.net;

/**
 * The {"code", "message", "data"} envelope of the phone group answers.
 */
public class GroupingBaseObj<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
