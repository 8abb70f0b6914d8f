/*
 * Gson-mapped pair of a proxy record and its username/password credentials. Every field is a
 * public boxed value filled only by deserialization. There is no logic here, so null checks and
 * any choice between the plain and Out host/port fields fall to the caller.
 */
package com.belvonor.cloudphone.baidu.net;

import com.google.gson.annotations.SerializedName;

public class VmProxyAuth {

    @SerializedName("proxy")
    public ProxyDTO proxy;
    @SerializedName("auth")
    public AuthDTO auth;

    /**
     * Ports come in pairs, portHttp/portHttpOut, portPlayTcp/portPlayTcpOut and
     * portForward/portForwardOut, matching host and hostOut. A missing key leaves its Integer
     * null, and unboxing that to int throws NullPointerException.
     */
    public static class ProxyDTO {

        @SerializedName("id")
        public Integer id;
        @SerializedName("name")
        public String name;
        @SerializedName("host")
        public String host;
        @SerializedName("hostOut")
        public String hostOut;
        @SerializedName("access")
        public String access;
        @SerializedName("portHttpOut")
        public Integer portHttpOut;
        @SerializedName("portPlayTcpOut")
        public Integer portPlayTcpOut;
        @SerializedName("portForwardOut")
        public Integer portForwardOut;
        @SerializedName("portHttp")
        public Integer portHttp;
        @SerializedName("portPlayTcp")
        public Integer portPlayTcp;
        @SerializedName("portForward")
        public Integer portForward;
        @SerializedName("alertEnabled")
        public Boolean alertEnabled;
        @SerializedName("orderCode")
        public String orderCode;
        @SerializedName("enableHttps")
        public Boolean enableHttps;
        @SerializedName("enabled")
        public Boolean enabled;
        @SerializedName("url")
        public String url;
        /**
         * code is a String here, unlike the Integer code in the capture response.
         */
        @SerializedName("code")
        public String code;
        @SerializedName("idcCode")
        public String idcCode;
        @SerializedName("deliverDay")
        public String deliverDay;
        @SerializedName("price")
        public Integer price;
        @SerializedName("groupCode")
        public String groupCode;
        @SerializedName("version")
        public String version;
        @SerializedName("hbTime")
        public String hbTime;
        @SerializedName("statusMaintain")
        public Integer statusMaintain;
        @SerializedName("uid")
        public String uid;
        @SerializedName("sqlVersion")
        public Integer sqlVersion;
        @SerializedName("status")
        public Boolean status;
        @SerializedName("createdBy")
        public String createdBy;
        /**
         * Time values are kept as the raw JSON strings; nothing here parses them.
         */
        @SerializedName("createTime")
        public String createTime;
        @SerializedName("updatedBy")
        public String updatedBy;
        @SerializedName("updateTime")
        public String updateTime;
        @SerializedName("extra")
        public ExtraDTO extra;
        @SerializedName("sak")
        public String sak;
        @SerializedName("deleted")
        public Boolean deleted;

        /**
         * Empty class: Gson skips keys it has no field for, so this records only whether an extra
         * object was present.
         */
        public static class ExtraDTO {
        }
    }

    /**
     * There is no toString, so printing this prints the default identity text, not the username or
     * password.
     */
    public static class AuthDTO {

        @SerializedName("username")
        public String username;
        @SerializedName("password")
        public String password;
    }
}
