package com.belvonor.cloudphone.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place on the map handed between the map screens and the session screen ("key_get_location").
 */
public class PLocationData implements Parcelable {
    private final double latitude;
    private final double longitude;
    private final String title;
    private String address;
    private String province;
    private String cityCode;
    private String thumbPath;

    public PLocationData(double latitude, double longitude, String title) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
    }

    public PLocationData(double latitude, double longitude, String title, String address, String province) {
        this(latitude, longitude, title);
        this.address = address;
        this.province = province;
    }

    protected PLocationData(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        title = in.readString();
        address = in.readString();
        province = in.readString();
        cityCode = in.readString();
        thumbPath = in.readString();
    }

    public static final Creator<PLocationData> CREATOR = new Creator<PLocationData>() {
        @Override
        public PLocationData createFromParcel(Parcel in) {
            return new PLocationData(in);
        }

        @Override
        public PLocationData[] newArray(int size) {
            return new PLocationData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(title);
        dest.writeString(address);
        dest.writeString(province);
        dest.writeString(cityCode);
        dest.writeString(thumbPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getThumbPath() {
        return thumbPath;
    }
}
