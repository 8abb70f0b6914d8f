package com.belvonor.cloudphone.net;

/**
 * The answer of the partner phone console calls: a code and, for connectToken, the token text.
 */
public class ConnectTokenObj {
    private int code;
    private String resultInfo;

    public int getCode() {
        return code;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
