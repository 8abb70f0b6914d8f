/*
 * Request body serialized by Gson: one captureParams object plus a vms list naming each target
 * device by deviceIp and sn. The nested constructors set every field in one call. The outer
 * setters let the request be assembled after construction, and each getter returns the stored
 * reference as is.
 */
package com.belvonor.cloudphone.baidu.net;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhoneImageReq {

    @SerializedName("captureParams")
    public CaptureParamsDTO captureParams;
    @SerializedName("vms")
    public List<VmsDTO> vms;

    public CaptureParamsDTO getCaptureParams() {
        return captureParams;
    }

    public void setCaptureParams(CaptureParamsDTO captureParams) {
        this.captureParams = captureParams;
    }

    public List<VmsDTO> getVms() {
        return vms;
    }

    public void setVms(List<VmsDTO> vms) {
        this.vms = vms;
    }

    public static class CaptureParamsDTO {
        /**
         * Any argument passed as null leaves that field null, and Gson by default omits null
         * fields from the JSON it writes.
         */
        public CaptureParamsDTO(Integer width, Integer height, Integer quality, Boolean returnImageData, Boolean diff) {
            this.width = width;
            this.height = height;
            this.quality = quality;
            this.returnImageData = returnImageData;
            this.diff = diff;
        }

        @SerializedName("width")
        public Integer width;
        @SerializedName("height")
        public Integer height;
        @SerializedName("quality")
        public Integer quality;
        @SerializedName("returnImageData")
        public Boolean returnImageData;
        @SerializedName("diff")
        public Boolean diff;

    }

    public static class VmsDTO {
        /**
         * Argument order is deviceIp then sn; both are Strings, so swapping them still compiles
         * and sends the wrong values.
         */
        public VmsDTO(String deviceIp, String sn) {
            this.deviceIp = deviceIp;
            this.sn = sn;
        }

        @SerializedName("deviceIp")
        public String deviceIp;
        @SerializedName("sn")
        public String sn;
    }
}
