/*
 * Wraps one mobile number string in a holder with no getters.
 */
package com.belvonor.cloudphone.data;

public class Mobile {
    private String mobile;

    public Mobile(String mobile) {
        this.mobile = mobile;
    }
}
