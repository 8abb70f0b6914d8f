/*
 * Carries sign-up data: username, password, mobile, user type and verification code, with
 * organisation fixed at one by the constructor. The fields are public, and the getters return them
 * unchanged.
 */
package com.belvonor.cloudphone.data;

public class RegisterUser {
    public String username;
    public String password;
    public String mobile;
    public int orgnization;
    public int user_type;
    public String validate_code;
    public String email;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getMobile() {
        return mobile;
    }

    public int getOrgnization() {
        return orgnization;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getValidate_code() {
        return validate_code;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Parameter order is username, mobile, password, so swapping the mobile and password arguments
     * compiles without error. email is not a parameter and stays null.
     */
    public RegisterUser(String username, String mobile, String password, int user_type, String validate_code) {
        this.username = username;
        this.mobile = mobile;
        this.password = password;
        this.user_type = user_type;
        this.validate_code = validate_code;
        this.orgnization = 1;
    }

    @Override
    public String toString() {
        // The output starts with NewUser rather than the class name and includes every field's
        // value.
        return "NewUser{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", mobile='" + mobile + '\'' +
                ", orgnization=" + orgnization +
                ", user_type=" + user_type +
                ", validate_code='" + validate_code + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
