/*
 * Password-reset request holding a mobile number, a verification code and optionally a new
 * password.
 */
package com.belvonor.cloudphone.data;

public class ForgetPwdReq {
    @Override
    public String toString() {
        return "ForgetPwdReq{" +
                "mobile='" + mobile + '\'' +
                ", validate_code='" + validate_code + '\'' +
                ", new_password='" + new_password + '\'' +
                '}';
    }

    private String mobile;

    private String validate_code;

    private String new_password;

    /**
     * Parameter order is mobile, new_password, validate_code, which differs from the field order.
     * Swapping the last two still compiles, because both are String.
     */
    public ForgetPwdReq(String mobile, String new_password, String validate_code) {
        this.mobile = mobile;
        this.new_password = new_password;
        this.validate_code = validate_code;
    }

    /**
     * Leaves new_password null, which Gson omits by default.
     */
    public ForgetPwdReq(String mobile, String validate_code) {
        this.mobile = mobile;
        this.validate_code = validate_code;
    }
}
