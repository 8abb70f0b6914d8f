/*
 * Carries the connection and display settings of one cloud phone between Android components as a
 * Parcelable. Instances come either from a stored Phone record or from explicit values.
 * writeToParcel flattens them, and the Parcel constructor, reached through CREATOR, rebuilds them,
 * so the two must agree field for field. Fields are public and mutable, and only extranet_ip has a
 * setter.
 */
package com.belvonor.cloudphone;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvonor.cloudphone.db.entity.Phone;

public class PhoneParams implements Parcelable {
    public String id;
    public String ip;
    public int cport;
    public int dport;
    public String info;
    public String gatewayAddress;
    public int gatewayPort;

    private int enable_root;
    public int width;
    public int height;
    public int inside;
    public String trialEndDate;
    public String kbox_name;
    public String host_type;

    /**
     * Stays null when built with the 14-argument constructor unless setExtranet_ip is called
     * afterwards.
     */
    public String extranet_ip;

    public void setExtranet_ip(String extranet_ip) {
        this.extranet_ip = extranet_ip;
    }

    /**
     * Copies only the addressing fields from the entity, with the entity's port becoming cport.
     * enable_root, width, height and inside stay 0 and trialEndDate stays null, so callers that
     * need screen size must set width and height themselves.
     */
    public PhoneParams(Phone phone) {
        this.id = phone.id;
        this.ip = phone.ip;
        this.cport = phone.port;
        this.dport = phone.dport;
        this.info = phone.info;
        this.gatewayAddress = phone.gatewayAddress;
        this.gatewayPort = phone.gatewayPort;
        this.kbox_name = phone.kbox_name;
        this.host_type = phone.host_type;
        this.extranet_ip = phone.extranet_ip;
    }


    /**
     * Same as the next constructor without the extranet_ip argument, so extranet_ip stays null
     * here.
     */
    public PhoneParams(String id, String ip, int cport, int dport, String info,
                       String gatewayAddress, int gatewayPort, int enable_root, int width, int height, int inside,
                       String trialEndDate,
                       String kbox_name,
                       String host_type
    ) {
        this.id = id;
        this.ip = ip;
        this.cport = cport;
        this.dport = dport;
        this.info = info;
        this.gatewayAddress = gatewayAddress;
        this.gatewayPort = gatewayPort;
        this.enable_root = enable_root;
        this.width = width;
        this.height = height;
        this.inside = inside;
        this.trialEndDate = trialEndDate;
        this.kbox_name = kbox_name;
        this.host_type = host_type;
    }

    /**
     * The argument order differs from the parcel order: trialEndDate sits before kbox_name here
     * but is written and read last.
     */
    public PhoneParams(String id, String ip, int cport, int dport, String info,
                       String gatewayAddress, int gatewayPort, int enable_root, int width, int height, int inside,
                       String trialEndDate,
                       String kbox_name,
                       String host_type,
                       String extranet_ip
    ) {
        this.id = id;
        this.ip = ip;
        this.cport = cport;
        this.dport = dport;
        this.info = info;
        this.gatewayAddress = gatewayAddress;
        this.gatewayPort = gatewayPort;
        this.enable_root = enable_root;
        this.width = width;
        this.height = height;
        this.inside = inside;
        this.trialEndDate = trialEndDate;
        this.kbox_name = kbox_name;
        this.host_type = host_type;
        this.extranet_ip = extranet_ip;
    }

    /**
     * Reads must follow writeToParcel's order and types exactly, or later fields get shifted
     * values.
     */
    protected PhoneParams(Parcel in) {
        id = in.readString();
        ip = in.readString();
        cport = in.readInt();
        dport = in.readInt();
        info = in.readString();
        gatewayAddress = in.readString();
        gatewayPort = in.readInt();
        enable_root = in.readInt();
        width = in.readInt();
        height = in.readInt();
        inside = in.readInt();
        kbox_name = in.readString();
        host_type = in.readString();
        extranet_ip = in.readString();
        // trialEndDate is read last, after extranet_ip, matching writeToParcel rather than the
        // field declaration order.
        trialEndDate = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to unmarshal PhoneParams, for
     * example from Intent extras, so renaming it breaks reading.
     */
    public static final Creator<PhoneParams> CREATOR = new Creator<PhoneParams>() {
        @Override
        public PhoneParams createFromParcel(Parcel in) {
            return new PhoneParams(in);
        }

        @Override
        public PhoneParams[] newArray(int size) {
            // Returns an array of the requested length filled with nulls, used when a typed array
            // of these objects is unmarshalled.
            return new PhoneParams[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any added field must be appended here and read at the same position in the Parcel
        // constructor. writeString accepts null and readString returns it as null, so unset
        // strings survive the round trip.
        dest.writeString(id);
        dest.writeString(ip);
        dest.writeInt(cport);
        dest.writeInt(dport);
        dest.writeString(info);
        dest.writeString(gatewayAddress);
        dest.writeInt(gatewayPort);
        dest.writeInt(enable_root);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(inside);
        dest.writeString(kbox_name);
        dest.writeString(host_type);
        dest.writeString(extranet_ip);
        dest.writeString(trialEndDate);
    }

    @Override
    public String toString() {
        // The labels differ from the field names: id prints as vmID and host_type as server_type.
        // trialEndDate is left out, so log searches must use these labels.
        return "PhoneParams{" +
                "vmID='" + id + '\'' +
                ", vmIP='" + ip + '\'' +
                ", vmPort=" + cport +
                ", vmDisplayPort=" + dport +
                ", vmInfo='" + info + '\'' +
                ", gatewayAddress='" + gatewayAddress + '\'' +
                ", gatewayPort=" + gatewayPort +
                ", enable_root=" + enable_root +
                ", width=" + width +
                ", height=" + height +
                ", inside=" + inside +
                ", kbox_name=" + kbox_name +
                ", server_type=" + host_type +
                ", extranet_ip=" + extranet_ip +
                '}';
    }
}
