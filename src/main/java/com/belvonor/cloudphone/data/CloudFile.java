/*
 * File record that Gson fills from JSON; the boxed Integer fields stay null when their key is
 * absent, and toString leaves out distributePath.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

public class CloudFile {
    @SerializedName("id")
    public Integer id;
    @SerializedName("file_name")
    public String fileName;
    @SerializedName("file_type")
    public Integer fileType;
    @SerializedName("fileserver_url")
    public String fileserverUrl;
    @SerializedName("user_id")
    public Integer userId;
    @SerializedName("distribute_path")
    public String distributePath;

    @Override
    public String toString() {
        return "CloudFile{" +
                "id=" + id +
                ", fileName='" + fileName + '\'' +
                ", fileType=" + fileType +
                ", fileserverUrl='" + fileserverUrl + '\'' +
                ", userId=" + userId +
                '}';
    }
}
