/*
 * Holds WeChat Pay order parameters. Gson maps out_trade_no, nonceStr, prepay_id and timestamp
 * onto fields with different names.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Business description:微信支付接口参数类
 */
public class WxPayReq implements Serializable {
    public int code;
    @SerializedName("out_trade_no")
    public String outTradeNo;
    /**
     * mchId, sign and code have no SerializedName, so their JSON keys match the field names.
     */
    public String mchId;
    public String sign;
    @SerializedName("nonceStr")
    public String randomStr;
    @SerializedName("prepay_id")
    public String prepayId;
    @SerializedName("timestamp")
    public String timesTamp;

    /**
     * Six of the parameters are strings in a row, so two of them passed in the wrong order compile
     * without error.
     */
    public WxPayReq(int code, String outTradeNo, String mchId, String sign, String randomStr, String prepayId, String timesTamp) {
        this.code = code;
        this.outTradeNo = outTradeNo;
        this.mchId = mchId;
        this.sign = sign;
        this.randomStr = randomStr;
        this.prepayId = prepayId;
        this.timesTamp = timesTamp;
    }
}
