/*
 * Holds one Wi-Fi network name and its password, plus a flag for whether the pair is stored
 * locally. As a Parcelable it can travel in an Intent or a Bundle. The Parcel constructor must
 * read the two strings and the flag in the same order writeToParcel writes them.
 */
package com.caldelio.littlebabysitter.been;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable Wi-Fi network with its password, a row of the local wifi table.
 */
public class Wifi implements Parcelable {

    private String wifiName;
    /**
     * Password for wifiName. It travels in the parcel as an ordinary string next to the name.
     */
    private String psw;
    /** the password is stored in the local wifi table */
    private boolean saveState;

    public Wifi() {
    }

    /**
     * Same order as writeToParcel: name, password, then the flag byte.
     */
    protected Wifi(Parcel in) {
        wifiName = in.readString();
        psw = in.readString();
        // Any nonzero byte reads as true, and writeToParcel writes only 1 or 0.
        saveState = in.readByte() != 0;
    }

    public static final Creator<Wifi> CREATOR = new Creator<Wifi>() {
        @Override
        public Wifi createFromParcel(Parcel in) {
            return new Wifi(in);
        }

        @Override
        public Wifi[] newArray(int size) {
            return new Wifi[size];
        }
    };

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public boolean isSaveState() {
        return saveState;
    }

    public void setSaveState(boolean saveState) {
        this.saveState = saveState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(wifiName);
        dest.writeString(psw);
        dest.writeByte((byte) (saveState ? 1 : 0));
    }
}
