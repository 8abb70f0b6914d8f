/*
 * Holds the two phone lists of a list response, and neither getter ever returns null.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Phone list response. The JSON key old_phones fills belvonorPhones and new_phones fills
 * baiduPhones.
 */
public class CloudPhoneList implements Serializable {

    @SerializedName("old_phones")
    public List<BelvonorPhone> belvonorPhones;

    @SerializedName("new_phones")
    public List<BaiduPhone> baiduPhones;

    public List<BelvonorPhone> getBelvonorPhones() {
        // A null field yields a fresh empty list on each call, so items added to that returned
        // list are not kept. The field stays null until setBelvonorPhones is called.
        return belvonorPhones == null ? new ArrayList<BelvonorPhone>() : belvonorPhones;
    }

    public void setBelvonorPhones(List<BelvonorPhone> belvonorPhones) {
        this.belvonorPhones = belvonorPhones;
    }

    //百度
    public List<BaiduPhone> getBaiduPhones() {
        // Same null fallback as getBelvonorPhones: a new empty list each time, and the field
        // itself stays untouched.
        return baiduPhones == null ? new ArrayList<BaiduPhone>() : baiduPhones;
    }

    public void setBaiduPhones(List<BaiduPhone> baiduPhones) {
        this.baiduPhones = baiduPhones;
    }
}
