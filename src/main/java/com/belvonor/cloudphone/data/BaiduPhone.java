/*
 * Phone subclass whose public fields Gson fills from JSON; most keys match the field name, and a
 * few rename it, such as "phone_name" to phoneName. Numbers are boxed Integers, so a missing key
 * leaves null rather than 0. getStatusonline turns the raw online value into a CloudPhoneStatus
 * code, but the public field can still be read directly and bypass that mapping.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

public class BaiduPhone extends Phone {
    @SerializedName("id")
    public Integer id;
    @SerializedName("sn")
    public String sn;
    @SerializedName("paas")
    public String paas;
    @SerializedName("ip")
    public String ip;
    @SerializedName("unitseg")
    public String unitseg;
    @SerializedName("pkgs")
    public String pkgs;
    @SerializedName("uid")
    public String uid;
    @SerializedName("statusonline")
    public Integer statusonline;
    @SerializedName("statuspaas")
    public Integer statuspaas;
    @SerializedName("statuscontrol")
    public Integer statuscontrol;
    @SerializedName("lastactivedate")
    public String lastactivedate;
    @SerializedName("oldcode")
    public String oldcode;
    @SerializedName("tag")
    public String tag;
    @SerializedName("groupcode")
    public String groupcode;
    @SerializedName("ordercode")
    public String ordercode;
    @SerializedName("country")
    public String country;
    @SerializedName("city")
    public String city;
    @SerializedName("idccode")
    public String idccode;
    @SerializedName("lastapplyusername")
    public String lastapplyusername;
    @SerializedName("lastapplydate")
    public String lastapplydate;
    @SerializedName("offseconds")
    public Integer offseconds;
    @SerializedName("boottime")
    public String boottime;
    @SerializedName("hbtime")
    public String hbtime;
    @SerializedName("offlinetime")
    public String offlinetime;
    @SerializedName("alertexpiretime")
    public String alertexpiretime;
    @SerializedName("tx")
    public Integer tx;
    @SerializedName("rx")
    public Integer rx;
    @SerializedName("alertenabled")
    public Integer alertenabled;
    @SerializedName("devicecode")
    public String devicecode;
    @SerializedName("deviceip")
    public String deviceip;
    @SerializedName("deliverday")
    public String deliverday;
    @SerializedName("captureok")
    public Integer captureok;
    @SerializedName("capdiff")
    public Integer capdiff;
    @SerializedName("hardwarecode")
    public String hardwarecode;
    @SerializedName("code")
    public String code;
    @SerializedName("errormessage")
    public String errormessage;
    /**
     * Renamed keys land in fields with different names; note that "trial_start_date" fills
     * lastTrialStartTime here, while BelvonorPhone reads the same key into trialStarDate and fills
     * its own lastTrialStartTime from "last_trial_start_time".
     */
    @SerializedName("phone_name")
    public String phoneName;
    @SerializedName("user_id")
    public Integer userId;
    @SerializedName("trial_start_date")
    public String lastTrialStartTime;
    @SerializedName("trial_end_date")
    public String lastTrialEndTime;

    /**
     * Maps the raw value onto CloudPhoneStatus codes: null gives 3 (UNKNOWN), 0 gives 1 (RUNNING),
     * 11 gives 4 (RESTART), and anything else gives 3, so a raw 5 also returns 3; the null check
     * must come first, because switching on a null Integer unboxes it and throws
     * NullPointerException.
     */
    public Integer getStatusonline() {
        if (statusonline == null) return 3;
        switch (statusonline) {
            case 0:
                return 1;
            case 11:
               return 4;
             default:return 3;
        }

    }
}
