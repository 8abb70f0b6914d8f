/*
 * Describes one cloud phone as Gson maps it from JSON keys that start with an underscore, plus a
 * local isSelect selection flag. The fields are public, and each serialized field also has a void
 * setter.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Business description:Phone info
 */
public class Phone implements Serializable {
    /**
     * phoneType values declared here; setPhoneType accepts any int, not just these two.
     */
    public static final int PHONE_BELVONOR = 1;
    public static final int PHONE_BAIDU = 2; //百度

    @SerializedName("_phoneType")
    public int phoneType;
    @SerializedName("_vm_id")
    public String vm_id;
    @SerializedName("_vm_info")
    public String vm_info;
    @SerializedName("_trialEndDate")
    public String trialEndDate;
    @SerializedName("_lastTrialEndTime")
    public String lastTrialEndTime;
    @SerializedName("_city")
    public String city;
    @SerializedName("_country")
    public String country;

    @SerializedName("_phone_status")
    public int phone_status;

    /**
     * Has no SerializedName, so Gson uses the key isSelect; starts false.
     */
    public boolean isSelect = false;

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public void setVm_id(String vm_id) {
        this.vm_id = vm_id;
    }

    public void setVm_info(String vm_info) {
        this.vm_info = vm_info;
    }

    public void setTrialEndDate(String trialEndDate) {
        this.trialEndDate = trialEndDate;
    }

    public void setLastTrialEndTime(String lastTrialEndTime) {
        this.lastTrialEndTime = lastTrialEndTime;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPhone_status(int phone_status) {
        this.phone_status = phone_status;
    }
}
