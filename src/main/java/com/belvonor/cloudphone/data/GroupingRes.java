/*
 * Holds one phone group as Gson reads it: id goes into groupId, group_name into groupName, user_id
 * into userId, plus total and phone_type. Alongside that it keeps UI list state: whether the
 * group's phone list is shown, whether all of its phones are selected, and the
 * GroupingPhoneAdapter bound to it.
 */
package com.belvonor.cloudphone.data;

import com.belvonor.cloudphone.ui.adapter.GroupingPhoneAdapter;
import com.google.gson.annotations.SerializedName;

public class GroupingRes {

    public static final int ALL_GROUP_ID=-2;
    @SerializedName("id")
    private int groupId;
    @SerializedName("group_name")
    private String groupName;
    @SerializedName("user_id")
    private int userId;
    private int total;

    /**
     * Both flags start false. The constructors do not touch them, so only their setters change
     * them.
     */
    private boolean showList=false;

    private boolean isSelectAll=false;

    public boolean isSelectAll() {
        return isSelectAll;
    }

    public void setSelectAll(boolean selectAll) {
        isSelectAll = selectAll;
    }





    public boolean isShowList() {
        return showList;
    }

    public void setShowList(boolean showList) {
        this.showList = showList;
    }

    /**
     * Holds whatever adapter is set; the class neither creates nor releases it.
     */
    private GroupingPhoneAdapter adapter;

    public GroupingPhoneAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(GroupingPhoneAdapter adapter) {
        this.adapter = adapter;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @SerializedName("phone_type")
    private int phone_type;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Sets only userId, so groupId, total and phone_type stay 0 and groupName stays null.
     */
    public GroupingRes(int userId) {
        this.userId = userId;
    }

    /**
     * Sets the id and name, leaving userId at 0.
     */
    public GroupingRes(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public int getGroupId() {
        return groupId;
    }

    /**设备类型*/
    public int getPhoneType() {

        // Backed by the phone_type JSON key, although the accessor pair is named getPhoneType and
        // setPhoneType.
        return phone_type;
    }

    public void setPhoneType(int phoneType) {
        this.phone_type = phoneType;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String toString() {
        // Prints only groupId, groupName, userId and total.
        return "GroupingRes{" +
                "groupId=" + groupId +
                ", groupName='" + groupName + '\'' +
                ", userId=" + userId +
                ", total=" + total +
                '}';
    }
}
