package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Customer service contacts from get_contact_information.
 */
public class ContactInformation implements Serializable {
    private static final long serialVersionUID = 1L;

    public String telephone;
    @SerializedName("qq_group_num")
    public String qqGroupNum;
    @SerializedName("qq_key_android")
    public String qqKeyAndroid;
}
