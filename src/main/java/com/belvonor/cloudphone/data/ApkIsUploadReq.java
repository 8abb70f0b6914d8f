/*
 * Request pairing an md5 with a user id; both fields are unannotated, so Gson sends them under
 * their own names.
 */
package com.belvonor.cloudphone.data;

public class ApkIsUploadReq {
    String md5;
    int userid;

    public ApkIsUploadReq(String md5, int userid) {
        this.md5 = md5;
        this.userid = userid;
    }
}
