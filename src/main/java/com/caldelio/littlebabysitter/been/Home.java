/*
 * Holds one home of the user and moves it between components as a Parcelable. Flags and counts
 * stay strings exactly as the server sends them. The ids, counts and defaultSymbol have no
 * setters, so only the name, location and manager can change after parsing. The Parcel constructor
 * and writeToParcel must keep the same order of the ten strings.
 */
package com.caldelio.littlebabysitter.been;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable home (家庭) of the user, filled by Gson from the server's home objects.
 */
public class Home implements Parcelable {

    private String homeId;
    /** id of the user's membership in this home */
    private String userHomeId;
    private String homeName;
    private String province;
    private String city;
    private String county;
    /** "1": the user manages this home */
    private String manager;
    /**
     * Kept as a string, unlike Room.deviceNum, which is a long.
     */
    private String deviceNum;
    private String roomNum;
    /** "1": the user's current home */
    private String defaultSymbol;

    public Home() {
        // Gson builds homes through this constructor.
    }

    /**
     * Reads the ten strings in the order writeToParcel writes them, and any of them may be null.
     * Inserting a new field means adding it at the same position in both methods.
     */
    protected Home(Parcel in) {
        homeId = in.readString();
        userHomeId = in.readString();
        homeName = in.readString();
        province = in.readString();
        city = in.readString();
        county = in.readString();
        manager = in.readString();
        deviceNum = in.readString();
        roomNum = in.readString();
        defaultSymbol = in.readString();
    }

    /**
     * Android finds this field by its name when it unparcels a Home.
     */
    public static final Creator<Home> CREATOR = new Creator<Home>() {
        @Override
        public Home createFromParcel(Parcel in) {
            return new Home(in);
        }

        @Override
        public Home[] newArray(int size) {
            return new Home[size];
        }
    };

    public String getHomeId() {
        return homeId;
    }

    public String getUserHomeId() {
        return userHomeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public String getDefaultSymbol() {
        return defaultSymbol;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(homeId);
        dest.writeString(userHomeId);
        dest.writeString(homeName);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(county);
        dest.writeString(manager);
        dest.writeString(deviceNum);
        dest.writeString(roomNum);
        dest.writeString(defaultSymbol);
    }
}
