/*
 * Receives a user's account record from JSON: identity, names, contact details, account flags,
 * trial dates, authentication state, roles and permissions. Gson fills the private fields
 * directly, and SerializedName maps the keys whose names differ from the fields. The getters hand
 * values back unchanged, and password_reset is the one field with a setter.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Business description:用户信息类
 */
public class UserInfoRes implements Serializable {
    /**
     * Most fields here have no annotation, so their JSON key is the field name; a missing key
     * leaves 0, false or null.
     */
    private int flag;
    private int id;
    private String password;
    private String last_login;
    private boolean is_superuser;
    @SerializedName("username")
    private String userName;
    private String first_name;
    private String last_name;
    private String email;
    private boolean is_staff;
    private boolean is_active;
    private String date_joined;
    private String description;
    private String extra;
    private String backend;
    private String formerly_name;
    private String object_guid;
    @SerializedName("nickname")
    private String nickName;
    private String profile_picture;
    private String fingerprint_state;
    private String face_state;
    /**
     * Typed Object, so Gson keeps whatever JSON value arrives in generic form, such as a String, a
     * Double or a map. Callers must check its type before using it.
     */
    private Object auth_failed_at;
    private int auth_failed_times;
    private int orgnization;
    @SerializedName("user_type")
    private int userType;
    /**
     * groups and user_permissions hold untyped elements that Gson fills with generic values,
     * whereas roles are parsed into RolesBean objects.
     */
    private List<Object> groups;
    private List<RolesBean> roles;
    private List<Object> user_permissions;
    private boolean password_reset;
    @SerializedName("idcard")
    private boolean idCard;
    @SerializedName("trial_start_date")
    private String trialStartDate;
    @SerializedName("trial_end_date")
    private String trialEndDate;
    private String uuid;
    private String upn;
    private String mobile;
    private String telephone;
    private String department;
    @SerializedName("auth_time_window")
    private String authTimeWindow;
    private String position;

    public int getFlag() {
        return flag;
    }

    public int getId() {
        return id;
    }

    public String getUpn() {
        return upn;
    }

    public String getDepartment() {
        return department;
    }

    /**
     * Returned as raw text; interpreting the time window is left to the caller.
     */
    public String getAuthTimeWindow() {
        return authTimeWindow;
    }

    public String getPassword() {
        return password;
    }

    public boolean isPassword_reset() {
        return password_reset;
    }

    /**
     * This is the class's only setter; every other field keeps the value it was parsed with.
     */
    public void setPassword_reset(boolean password_reset) {
        this.password_reset = password_reset;
    }

    public String getLast_login() {
        return last_login;
    }

    public boolean isIs_superuser() {
        return is_superuser;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * id and name are private and have no accessors, so code outside UserInfoRes cannot read a
     * role's values through this class.
     */
    public static class RolesBean implements Serializable {
        private int id;
        private String name;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getMobile() {
        return mobile;
    }

    public int getUserType() {
        return userType;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Returns false both when idcard was false and when it was missing from the response.
     */
    public boolean isIdCard() {
        return idCard;
    }

    public boolean isIs_staff() {
        return is_staff;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public String getDate_joined() {
        return date_joined;
    }

    public String getDescription() {
        return description;
    }

    public String getExtra() {
        return extra;
    }

    public String getBackend() {
        return backend;
    }

    public String getFormerly_name() {
        return formerly_name;
    }

    public String getObject_guid() {
        return object_guid;
    }

    public String getFingerprint_state() {
        return fingerprint_state;
    }

    public String getFace_state() {
        return face_state;
    }

    public Object getAuth_failed_at() {
        return auth_failed_at;
    }

    public int getAuth_failed_times() {
        return auth_failed_times;
    }

    public int getOrgnization() {
        return orgnization;
    }

    public String getTrialStartDate() {
        return trialStartDate;
    }

    public String getTrialEndDate() {
        return trialEndDate;
    }

    /**
     * The list getters return the parsed list objects themselves, not copies, and return null when
     * the key was absent.
     */
    public List<Object> getGroups() {
        return groups;
    }

    public List<RolesBean> getRoles() {
        return roles;
    }

    public List<Object> getUser_permissions() {
        return user_permissions;
    }
}
