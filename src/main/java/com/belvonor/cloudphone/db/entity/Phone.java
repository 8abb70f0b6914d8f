/*
 * Room entity for one row of local_phones; each field maps to the column named in its annotation,
 * and PhoneDao_Impl binds and reads the fields in that column order.
 */
package com.belvonor.cloudphone.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "local_phones")
public class Phone {
    /**
     * Because of autoGenerate, an _id of 0 is stored as NULL on insert so that SQLite picks the
     * key.
     */
    @PrimaryKey(autoGenerate = true)
    public int _id;
    public @ColumnInfo(name = "vm_id") String id;
    public @ColumnInfo(name = "vm_ip") String ip;
    public @ColumnInfo(name = "vm_port") int port;
    public @ColumnInfo(name = "vm_display_port") int dport;
    public @ColumnInfo(name = "vm_info") String info;
    public @ColumnInfo(name = "gateway_address") String gatewayAddress;
    public @ColumnInfo(name = "gateway_port") int gatewayPort;
    public @ColumnInfo(name = "kbox_name") String kbox_name;
    public @ColumnInfo(name = "host_type") String host_type;
    public @ColumnInfo(name = "extranet_ip") String extranet_ip;
}
