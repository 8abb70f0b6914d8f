/*
 * Gson-mapped response for a screen capture call: a top-level code, HTTP status and message, plus
 * a list of per-device entries. Each entry names a device by sn and deviceIp and carries a capture
 * success flag, an error message and the capture as Base64 text. All fields are boxed, so keys
 * missing from the JSON stay null.
 */
package com.belvonor.cloudphone.baidu.net;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhoneImageObj {

    @SerializedName("code")
    public Integer code;
    @SerializedName("httpStatus")
    public Integer httpStatus;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public List<DataDTO> data;

    @Override
    public String toString() {
        // String concatenation prints null fields as "null", so this works on a partly filled
        // object.
        return "PhoneImageObj{" +
                "code=" + code +
                ", httpStatus=" + httpStatus +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public static class DataDTO {

        @SerializedName("sn")
        public String sn;
        @SerializedName("deviceIp")
        public String deviceIp;
        @SerializedName("captureOk")
        public Boolean captureOk;
        @SerializedName("captureErrorMessage")
        public String captureErrorMessage;
        @SerializedName("captureBase64")
        public String captureBase64;

        @Override
        public String toString() {
            // captureBase64 is printed in full, so the output is as long as the whole capture
            // string.
            return "DataDTO{" +
                    "sn='" + sn + '\'' +
                    ", deviceIp='" + deviceIp + '\'' +
                    ", captureOk=" + captureOk +
                    ", captureErrorMessage='" + captureErrorMessage + '\'' +
                    ", captureBase64='" + captureBase64 + '\'' +
                    '}';
        }
    }
}
