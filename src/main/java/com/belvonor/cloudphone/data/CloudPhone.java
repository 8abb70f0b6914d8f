/*
 * Holds one cloud phone record as Gson fills it from JSON. Under Gson's default naming each field
 * takes the JSON key of its own name, except root, which maps to enable_root. It implements
 * Serializable so the whole record can pass through Java serialization, for instance inside an
 * Android Bundle. Accessors only read or write fields, with no checks or conversion. When a key is
 * absent, int fields stay 0, the boolean stays false, and strings, lists and Object fields stay
 * null.
 */
package com.belvonor.cloudphone.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CloudPhone implements Serializable {

    /**
     * Plain int, so an absent id reads as 0. The same holds for every other int field in this
     * class, including the ports, sizes, width and height.
     */
    private int id;
    /**
     * Typed Object because Gson fills it with whatever JSON type arrives: a Double for a number, a
     * String for text, a map for an object, and null when absent. memory_mb_free, disk_gb_free and
     * description work the same way, so readers must check the runtime type before casting.
     */
    private Object cpu_utilization;
    private Object memory_mb_free;
    private Object disk_gb_free;
    private String host_ip;
    private String image_name;
    private int created_by;
    private int updated_by;
    private String name;
    private String uuid;
    private String current_connection_status;
    private int data_port;
    private int control_port;
    private String container_id;
    private String host_id;
    private String last_host_id;
    private int cpu_core_num;
    private int memory_mb;
    private int status;
    private boolean is_using;
    private Object description;
    private String created_at;
    private String updated_at;
    /**
     * Gson reads and writes this field under the key enable_root, while the Java side calls it
     * root; getRoot, setRoot and toString all use root.
     */
    @SerializedName("enable_root")
    private int root;
    private int owner_id;
    private int image;
    private int phone_pool;
    private int storage;
    private String extranet_ip;
    /**
     * With a wildcard element type Gson has no class to bind elements to, so each JSON object in
     * the array becomes a generic map and each number a Double. related_rules behaves the same
     * way.
     */
    private List<?> installed_apps;
    private List<?> related_rules;
    /**
     * Public as well as wrapped by getGateway_address and setGateway_address, so it can be changed
     * either way; gateway_port below works the same.
     */
    public String gateway_address;

    public int gateway_port;
    private int width;
    private int height;
    //隐藏手机：1，显示手机：0
    private int inside;

    /**
     * Object overload of the setter. A String argument, or a literal null, binds to the String
     * overload further down instead, because String is the more specific type. Both overloads
     * store the value as given.
     */
    public void setMemory_mb_free(Object memory_mb_free) {
        this.memory_mb_free = memory_mb_free;
    }

    /**
     * No setter exists for this field, so apart from Gson's reflection it keeps the parsed value.
     */
    public String getCurrent_connection_status() {
        return current_connection_status;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getCpu_utilization() {
        return cpu_utilization;
    }

    public void setCpu_utilization(Object cpu_utilization) {
        this.cpu_utilization = cpu_utilization;
    }

    public int getRoot() {
        return root;
    }

    public void setRoot(int root) {
        this.root = root;
    }

    public Object getMemory_mb_free() {
        return memory_mb_free;
    }

    /**
     * String overload. It stores into the same Object field, so getMemory_mb_free then returns a
     * String even if the JSON had held a number.
     */
    public void setMemory_mb_free(String memory_mb_free) {
        this.memory_mb_free = memory_mb_free;
    }

    public Object getDisk_gb_free() {
        return disk_gb_free;
    }

    public void setDisk_gb_free(Object disk_gb_free) {
        this.disk_gb_free = disk_gb_free;
    }

    public String getHost_ip() {
        return host_ip;
    }

    public void setHost_ip(String host_ip) {
        this.host_ip = host_ip;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public int getCreated_by() {
        return created_by;
    }

    public void setCreated_by(int created_by) {
        this.created_by = created_by;
    }

    public int getUpdated_by() {
        return updated_by;
    }

    public void setUpdated_by(int updated_by) {
        this.updated_by = updated_by;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    public int getData_port() {
        return data_port;
    }

    public void setData_port(int data_port) {
        this.data_port = data_port;
    }

    public int getControl_port() {
        return control_port;
    }

    public void setControl_port(int control_port) {
        this.control_port = control_port;
    }

    public String getContainer_id() {
        return container_id;
    }

    public void setContainer_id(String container_id) {
        this.container_id = container_id;
    }

    public String getHost_id() {
        return host_id;
    }

    public void setHost_id(String host_id) {
        this.host_id = host_id;
    }

    public String getLast_host_id() {
        return last_host_id;
    }

    public void setLast_host_id(String last_host_id) {
        this.last_host_id = last_host_id;
    }

    public int getCpu_core_num() {
        return cpu_core_num;
    }

    public void setCpu_core_num(int cpu_core_num) {
        this.cpu_core_num = cpu_core_num;
    }

    public int getMemory_mb() {
        return memory_mb;
    }

    public void setMemory_mb(int memory_mb) {
        this.memory_mb = memory_mb;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The getter name keeps the field's is_ prefix, which gives isIs_using.
     */
    public boolean isIs_using() {
        return is_using;
    }

    public void setIs_using(boolean is_using) {
        this.is_using = is_using;
    }

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }


    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getPhone_pool() {
        return phone_pool;
    }

    public void setPhone_pool(int phone_pool) {
        this.phone_pool = phone_pool;
    }

    public int getStorage() {
        return storage;
    }

    public void setStorage(int storage) {
        this.storage = storage;
    }

    public String getExtranet_ip() {
        return extranet_ip;
    }

    public void setExtranet_ip(String extranet_ip) {
        this.extranet_ip = extranet_ip;
    }

    /**
     * Returns the list exactly as parsed, which is null when the key is absent. It does not fall
     * back to an empty list the way CloudPhoneList's getters do.
     */
    public List<?> getInstalled_apps() {
        return installed_apps;
    }

    public void setInstalled_apps(List<?> installed_apps) {
        this.installed_apps = installed_apps;
    }

    public List<?> getRelated_rules() {
        return related_rules;
    }

    public void setRelated_rules(List<?> related_rules) {
        this.related_rules = related_rules;
    }


    public String getGateway_address() {
        return gateway_address;
    }

    public void setGateway_address(String gateway_address) {
        this.gateway_address = gateway_address;
    }

    public int getGateway_port() {
        return gateway_port;
    }

    public void setGateway_port(int gateway_port) {
        this.gateway_port = gateway_port;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getInside() {
        return inside;
    }

    @Override
    public String toString() {
        // Joins every field into one line. Strings are wrapped in single quotes, Object and list
        // fields print through their own toString, and null values print as null.
        return "CloudPhone{" +
                "id=" + id +
                ", cpu_utilization=" + cpu_utilization +
                ", memory_mb_free=" + memory_mb_free +
                ", disk_gb_free=" + disk_gb_free +
                ", host_ip='" + host_ip + '\'' +
                ", image_name='" + image_name + '\'' +
                ", created_by=" + created_by +
                ", updated_by=" + updated_by +
                ", name='" + name + '\'' +
                ", uuid='" + uuid + '\'' +
                ", current_connection_status='" + current_connection_status + '\'' +
                ", data_port=" + data_port +
                ", control_port=" + control_port +
                ", container_id='" + container_id + '\'' +
                ", host_id='" + host_id + '\'' +
                ", last_host_id='" + last_host_id + '\'' +
                ", cpu_core_num=" + cpu_core_num +
                ", memory_mb=" + memory_mb +
                ", status=" + status +
                ", is_using=" + is_using +
                ", description=" + description +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", root=" + root +
                ", owner_id=" + owner_id +
                ", image=" + image +
                ", phone_pool=" + phone_pool +
                ", storage=" + storage +
                ", extranet_ip='" + extranet_ip + '\'' +
                ", gateway_address='" + gateway_address + '\'' +
                ", gateway_port=" + gateway_port +
                ", installed_apps=" + installed_apps +
                ", related_rules=" + related_rules +
                ", width=" + width +
                ", height=" + height +
                ", inside=" + inside +
                '}';
    }
}
