package com.belvonor.cg.android.core.message.pojo;

/**
 * Every field is a String, including Width and Height. Callers must convert them before doing
 * arithmetic.
 */
public class HandshakeStatus {
    public String Code;
    public String Dscr;
    public String UserId;
    public String SessionId;
    public String Width;
    public String Height;

    @Override
    public String toString() {
        return "HandshakeStatus{" +
                "Code='" + Code + '\'' +
                ", Dscr='" + Dscr + '\'' +
                ", UserId='" + UserId + '\'' +
                ", SessionId='" + SessionId + '\'' +
                ", Width='" + Width + '\'' +
                ", Height='" + Height + '\'' +
                '}';
    }
}
