/*
 * Holds one phone row of a group listing as Gson parses it; under default naming each field takes
 * the JSON key of its own name. Besides the parsed fields it keeps select, a flag that starts
 * false and that list code can toggle through setSelect. It implements Serializable so a row can
 * pass whole through Java serialization. Accessors only read or write fields. Absent keys leave
 * ints at 0 and strings and group_id at null.
 */
package com.belvonor.cloudphone.data;

import java.io.Serializable;

public class GroupingPhone implements Serializable {

    private String phone_type;
    /**
     * Ports are plain ints, so an absent key reads as 0.
     */
    private int control_port;
    private int data_port;
    private String group_name;
    /**
     * Kept under its JSON name enable_root here, while CloudPhone maps the same key onto a field
     * called root.
     */
    private int enable_root;
    private int type;
    private String image_name;
    /**
     * Typed Object so Gson keeps whatever JSON type arrives: a Double for a number, a String for
     * text, or null. Callers must check the type before casting.
     */
    private Object group_id;
    private String phone_status;
    private String name;
    /**
     * width and height are Strings here, unlike the int width and height in CloudPhone. Callers
     * must parse them before using them as numbers, and they are null when absent.
     */
    private String width;
    private String invalid_time;
    private int id;
    private String ip_addr;
    private String height;
    private String extranet_ip;

    //手机编号
    private String code;
    private String phone_name;


    /**
     * Reports the local selection flag, which is not derived from any other field.
     */
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Declared after its accessors. The initializer runs through the class's implicit no-arg
     * constructor, so the flag stays false unless the JSON carries a select key or setSelect
     * changes it.
     */
    private boolean select=false;

    public String getPhone_type() {
        return phone_type;
    }

    public void setPhone_type(String phone_type) {
        this.phone_type = phone_type;
    }

    public int getControl_port() {
        return control_port;
    }

    public void setControl_port(int control_port) {
        this.control_port = control_port;
    }

    public int getData_port() {
        return data_port;
    }

    public void setData_port(int data_port) {
        this.data_port = data_port;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getEnable_root() {
        return enable_root;
    }

    public void setEnable_root(int enable_root) {
        this.enable_root = enable_root;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    /**
     * Returns whatever runtime type Gson stored, as described at the field.
     */
    public Object getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Object group_id) {
        this.group_id = group_id;
    }

    public String getPhone_status() {
        return phone_status;
    }

    public void setPhone_status(String phone_status) {
        this.phone_status = phone_status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getInvalid_time() {
        return invalid_time;
    }

    public void setInvalid_time(String invalid_time) {
        this.invalid_time = invalid_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIp_addr() {
        return ip_addr;
    }

    public void setIp_addr(String ip_addr) {
        this.ip_addr = ip_addr;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getExtranet_ip() {
        return extranet_ip;
    }

    public void setExtranet_ip(String extranet_ip) {
        this.extranet_ip = extranet_ip;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }


    public String getPhone_name() {
        return phone_name;
    }

    public void setPhone_name(String phone_name) {
        this.phone_name = phone_name;
    }

    @Override
    public String toString() {
        // Prints the parsed fields in declaration order up to extranet_ip; code, phone_name and
        // select are not included.
        return "GroupingPhone{" +
                "phone_type='" + phone_type + '\'' +
                ", control_port=" + control_port +
                ", data_port=" + data_port +
                ", group_name='" + group_name + '\'' +
                ", enable_root=" + enable_root +
                ", type=" + type +
                ", image_name='" + image_name + '\'' +
                ", group_id=" + group_id +
                ", phone_status='" + phone_status + '\'' +
                ", name='" + name + '\'' +
                ", width='" + width + '\'' +
                ", invalid_time='" + invalid_time + '\'' +
                ", id=" + id +
                ", ip_addr='" + ip_addr + '\'' +
                ", height='" + height + '\'' +
                ", extranet_ip='" + extranet_ip + '\'' +
                '}';
    }
}
