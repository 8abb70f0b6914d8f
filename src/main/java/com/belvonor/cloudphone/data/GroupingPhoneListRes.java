/*
 * Holds one page of grouped phones: total and the rows list, plus gateway_address and
 * gateway_switch, each filled by Gson from the key of the same name.
 */
package com.belvonor.cloudphone.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupingPhoneListRes implements Serializable {

    private String gateway_address;
    /**
     * Stored as sent and not computed from rows, so it does not change when rows is replaced.
     */
    private int total;
    /**
     * A String rather than a boolean, so callers compare its text.
     */
    private String gateway_switch;

    /**
     * Declared as ArrayList, so Gson builds an ArrayList of GroupingPhone. It is null when the key
     * is absent, and getRows returns it unchanged.
     */
    private ArrayList<GroupingPhone> rows;

    public String getGateway_address() {
        return gateway_address;
    }

    public void setGateway_address(String gateway_address) {
        this.gateway_address = gateway_address;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }



    public String getGateway_switch() {
        return gateway_switch;
    }

    public void setGateway_switch(String gateway_switch) {
        this.gateway_switch = gateway_switch;
    }


    public ArrayList<GroupingPhone> getRows() {
        return rows;
    }

    public void setRows(ArrayList<GroupingPhone> rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        return "GroupingPhoneListRes{" +
                "gateway_address='" + gateway_address + '\'' +
                ", total=" + total +
                ", gateway_switch='" + gateway_switch + '\'' +
                ", rows=" + rows +
                '}';
    }
}
