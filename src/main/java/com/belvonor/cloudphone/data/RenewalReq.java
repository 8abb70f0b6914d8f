/*
 * Pairs a user id with the phone ids to renew. The ids travel as one string, so a list of ids must
 * be joined before it is passed in.
 */
package com.belvonor.cloudphone.data;

public class RenewalReq {
    private int userid;
    private String phoneids;

    public RenewalReq(int userid, String phoneids) {
        this.userid = userid;
        this.phoneids = phoneids;
    }

    @Override
    public String toString() {
        return "RenewalReq{" +
                "userid=" + userid +
                ", phoneids='" + phoneids + '\'' +
                '}';
    }
}
