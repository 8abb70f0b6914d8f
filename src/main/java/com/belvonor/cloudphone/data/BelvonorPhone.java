/*
 * Phone subclass that Gson fills from JSON, where many keys land in differently named fields, such
 * as "intranet_ip" in vm_ip, "phone_name" in vm_info and "data_extranet_port" in vm_display_port.
 * Most numbers are primitive ints, so a missing key reads as 0 and cannot be told apart from a
 * real 0. The String fields stay null when their key is absent.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

public class BelvonorPhone extends Phone {
    /**
     * The same JSON key "id" is read as a String here but as an Integer in BaiduPhone.
     */
    @SerializedName("id")
    public String vm_id;
    @SerializedName("intranet_ip")
    public String vm_ip;
    @SerializedName("control_extranet_port")
    public int vm_port;
    @SerializedName("data_extranet_port")
    public int vm_display_port;
    @SerializedName("phone_name")
    public String vm_info;
    @SerializedName("phone_type")
    public String vm_type;
    @SerializedName("phone_status")
    public int phone_status;
    @SerializedName("gateway_address")
    public String gatewayAddress;
    @SerializedName("gateway_port")
    public int gatewayPort;
    @SerializedName("control_extranet_ip")
    public String vm_control_ip;
    /**
     * Here "trial_start_date" fills trialStarDate, while lastTrialStartTime comes from
     * "last_trial_start_time"; BaiduPhone instead reads "trial_start_date" into its
     * lastTrialStartTime.
     */
    @SerializedName("trial_start_date")
    public String trialStarDate;
    @SerializedName("trial_end_date")
    public String trialEndDate;
    @SerializedName("last_trial_start_time")
    public String lastTrialStartTime;
    @SerializedName("last_trial_end_time")
    public String lastTrialEndTime;
    @SerializedName("enable_root")
    public int enableRoot;
    @SerializedName("city")
    public String city;
    @SerializedName("country")
    public String country;
    /**
     * These four fields have no annotation, so their JSON keys are the field names themselves.
     */
    public int width;
    public int height;
    public int inside;
    public int level;

    @SerializedName("hard_disk")
    public int hardDisk;//硬盘大小

    @SerializedName("cpu_core_num")
    public int cpuNum;
    @SerializedName("memory_mb")
    public int memoryMb;

    @SerializedName("current_connection_status")
    public String currentConnectionStatus;

    @SerializedName("kbox_name")
    public String kbox_name;

    @SerializedName("host_type")
    public String host_type;
    /**
     * The text is labelled "Phone{" and leaves out hardDisk, cpuNum, memoryMb, kbox_name and
     * host_type, so log output does not show those values.
     */
    @Override
    public String toString() {
        return "Phone{" +
                "vm_id='" + vm_id + '\'' +
                ", vm_ip='" + vm_ip + '\'' +
                ", phone_status=" + phone_status +
                ", currentConnectionStatus='" + currentConnectionStatus + '\'' +
                ", vm_port=" + vm_port +
                ", vm_display_port=" + vm_display_port +
                ", vm_info='" + vm_info + '\'' +
                ", vm_type='" + vm_type + '\'' +
                ", gatewayAddress='" + gatewayAddress + '\'' +
                ", gatewayPort=" + gatewayPort +
                ", trialStarDate='" + trialStarDate + '\'' +
                ", trialEndDate='" + trialEndDate + '\'' +
                ", lastTrialStartTime='" + lastTrialStartTime + '\'' +
                ", lastTrialEndTime='" + lastTrialEndTime + '\'' +
                ", enableRoot=" + enableRoot +
                ", city=" + city +
                ", country=" + country +
                ", width=" + width +
                ", height=" + height +
                ", inside=" + inside +
                ", level=" + level +
                '}';
    }
}
