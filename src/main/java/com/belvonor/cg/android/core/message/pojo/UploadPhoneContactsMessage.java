package com.belvonor.cg.android.core.message.pojo;

/**
 * The remote phone asks for the contacts; MD5 is that of the copy it already holds, if any.
 */
public class UploadPhoneContactsMessage {
    public String MD5;
}
