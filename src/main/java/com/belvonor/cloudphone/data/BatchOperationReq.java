/*
 * Request body for a batch operation on phones, where each constructor fills a different subset:
 * ids and type, those plus refreshTime, those plus the three app arrays, or only width and height.
 * Fields left unset keep Java defaults, 0 for ints and null for arrays. By default Gson writes the
 * 0s but skips nulls. For example, the (width, height) constructor still sends "type":0 and
 * "refrush_time":0, while ids, appids, app_pns and apkfiles are left out.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * 批量操作云手机
 */
public class BatchOperationReq {

    /**
     * ids has no annotation, so it is sent under the key "ids"; type, likewise, goes out as
     * "type".
     */
    String[] ids;
    public int type;
    @SerializedName("appids")
    int[] appIds;
    @SerializedName("app_pns")
    String[] appPns;
    @SerializedName("apkfiles")
    String[] apkFiles;
    /**
     * The annotation string is exactly the key the receiving side sees; changing it changes the
     * JSON, even though the Java name stays refreshTime.
     */
    @SerializedName("refrush_time")
    int refreshTime;

    public BatchOperationReq(String[] ids, int type) {
        this.ids = ids;
        this.type = type;
    }

    public BatchOperationReq(String[] ids, int type, int refreshTime) {
        this.ids = ids;
        this.type = type;
        this.refreshTime = refreshTime;
    }

    public BatchOperationReq(String[] ids, int type, int[] appIds, String[] appPns, String[] apkFiles) {
        this.ids = ids;
        this.type = type;
        this.appIds = appIds;
        this.appPns = appPns;
        this.apkFiles = apkFiles;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAppIds(int[] appIds) {
        this.appIds = appIds;
    }

    public void setAppPns(String[] appPns) {
        this.appPns = appPns;
    }

    public void setApkFiles(String[] apkFiles) {
        this.apkFiles = apkFiles;
    }

    /**
     * Width and height are declared mid-class but serialize like any other field, under the keys
     * "width" and "height".
     */
    @SerializedName("width")
    int definition_width;
    @SerializedName("height")
    int definition_height;

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    /**
     * Sets only the two dimensions, leaving ids null and type 0; call setIds and setType
     * afterwards if those values must go out too.
     */
    public BatchOperationReq(int definition_width, int definition_height) {
        this.definition_width = definition_width;
        this.definition_height = definition_height;
    }

    public void setDefinition_width(int definition_width) {
        this.definition_width = definition_width;
    }

    public void setDefinition_height(int definition_height) {
        this.definition_height = definition_height;
    }

    /**
     * refreshTime, width and height are left out of this text, so log output does not show them.
     */
    @Override
    public String toString() {
        return "RequestBatchOperation{" +
                "ids=" + Arrays.toString(ids) +
                ", type=" + type +
                ", appIds=" + Arrays.toString(appIds) +
                ", appPns=" + Arrays.toString(appPns) +
                ", apkFiles=" + Arrays.toString(apkFiles) +
                '}';
    }
}
