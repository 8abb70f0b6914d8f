/*
 * Carries identity card data parsed from JSON by Gson and passed between Android components as a
 * Parcelable. Several fields take other JSON keys: location from address, number from idcard,
 * birth from birthdate, base64 from avatar, and authTime from auth_time. writeToParcel and CREATOR
 * must handle the twelve fields in one shared order, because a Parcel stores values by position,
 * not by name. The remaining accessors only read and write fields.
 */
package com.belvonor.cloudphone.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IdCardInfo implements Parcelable {

    private String name;
    private String nation;
    @SerializedName("address")
    private String location;
    private String sex;
    @SerializedName("idcard")
    private String number;
    @SerializedName("birthdate")
    private String birth;
    @SerializedName("avatar")
    private String base64;
    private String issue_office;
    private String issue_date;
    private String invalid_date;

    /**
     * No annotation, so Gson uses the key userid. It is the only int field and reads as 0 when
     * absent.
     */
    private int userid;
    @SerializedName("auth_time")
    private String authTime;

    /**
     * Sets only userid and leaves every string field null.
     */
    public IdCardInfo(int userid) {
        this.userid = userid;
    }

    /**
     * CREATOR builds objects through this constructor and then fills the fields one by one.
     */
    public IdCardInfo() {
    }

    /**
     * CREATOR does not call this constructor; it uses the no-arg constructor instead.
     */
    protected IdCardInfo(Parcel in) {
        name = in.readString();
        nation = in.readString();
        location = in.readString();
        sex = in.readString();
        number = in.readString();
        birth = in.readString();
        base64 = in.readString();
        issue_office = in.readString();
        issue_date = in.readString();
        invalid_date = in.readString();
        userid = in.readInt();
        authTime = in.readString();

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getIssue_office() {
        return issue_office;
    }

    public void setIssue_office(String issue_office) {
        this.issue_office = issue_office;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public String getInvalid_date() {
        return invalid_date;
    }

    public void setInvalid_date(String invalid_date) {
        this.invalid_date = invalid_date;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getAuthTime() {
        return authTime;
    }

    public void setAuthTime(String authTime) {
        this.authTime = authTime;
    }

    @Override
    public String toString() {
        // Prints every field, including the whole base64 string, so the output can be long.
        return "IdCardInfo{" +
                "name='" + name + '\'' +
                ", nation='" + nation + '\'' +
                ", location='" + location + '\'' +
                ", sex='" + sex + '\'' +
                ", number='" + number + '\'' +
                ", birth='" + birth + '\'' +
                ", base64='" + base64 + '\'' +
                ", issue_office='" + issue_office + '\'' +
                ", issue_date='" + issue_date + '\'' +
                ", invalid_date='" + invalid_date + '\'' +
                ", userid=" + userid +
                ", authTime=" + authTime +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is name, number, authTime, userid, then the remaining strings.
        // createFromParcel must read the same sequence, so a field added here must be read at the
        // same position there.
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(authTime);
        // userid is the only int, written with writeInt and read back with readInt in the fourth
        // position.
        dest.writeInt(userid);
        dest.writeString(nation);
        dest.writeString(base64);
        dest.writeString(issue_office);
        dest.writeString(issue_date);
        dest.writeString(invalid_date);
        dest.writeString(location);
        dest.writeString(sex);
        dest.writeString(birth);
    }

    public static final Creator<IdCardInfo> CREATOR = new Creator<IdCardInfo>() {
        @Override
        public IdCardInfo createFromParcel(Parcel in) {
            // Creates the object through the no-arg constructor, then assigns the private fields
            // directly, which the anonymous class may do because it is nested in IdCardInfo.
            IdCardInfo idCardInfo = new IdCardInfo();
            // Reads in exactly writeToParcel's order. A read out of step would shift values, for
            // example putting the card number into name.
            idCardInfo.name= in.readString();
            idCardInfo.number= in.readString();
            idCardInfo.authTime= in.readString();
            idCardInfo.userid= in.readInt();
            idCardInfo.nation= in.readString();
            idCardInfo.base64= in.readString();
            idCardInfo.issue_office= in.readString();
            idCardInfo.issue_date= in.readString();
            idCardInfo.invalid_date= in.readString();
            idCardInfo.location= in.readString();
            idCardInfo.sex= in.readString();
            idCardInfo.birth= in.readString();
            return idCardInfo;
        }

        @Override
        public IdCardInfo[] newArray(int size) {
            // Returns an array whose slots are all null; the Parcel machinery fills them.
            return new IdCardInfo[size];
        }
    };
}
