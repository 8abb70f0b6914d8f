/*
 * Request body that pairs an email address with its verification code. Both public fields are set
 * once by the constructor and can be read through the getters.
 */
package com.belvonor.cloudphone.data;

public class EmailUserReq {

    /**
     * 验证码
     */
    public String validate_code;
    /**
     * 邮箱
     */
    public String email;

    public String getValidate_code() {
        return validate_code;
    }

    public String getEmail() {
        return email;
    }



    /**
     * Argument order is the verification code first, then the email.
     */
    public EmailUserReq(String validate_code, String email) {
        this.validate_code = validate_code;
        this.email = email;
    }

    @Override
    public String toString() {
        return "EmailUserReq{" +
                "validate_code='" + validate_code + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
