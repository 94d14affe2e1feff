/*
 * Parcelable holder for a new scene's name, image id and four energy fields, passed between
 * Android components. writeToParcel and the parcel constructor use the same order: sceneName,
 * imgId, energyKeyCode, energyCode, energyType, energySubType. The two must change together, or
 * fields swap after a round trip.
 */
package com.caldelio.littlebabysitter.been;

import android.os.Parcel;
import android.os.Parcelable;

public class AddScene implements Parcelable {

    private String sceneName;
    private String imgId;
    private String energyKeyCode;
    private String energyCode;
    private String energyType;
    private String energySubType;

    /**
     * Fields stay null until set.
     */
    public AddScene() {
    }

    /**
     * Called by CREATOR to rebuild an instance; null fields come back null.
     */
    protected AddScene(Parcel in) {
        sceneName = in.readString();
        imgId = in.readString();
        energyKeyCode = in.readString();
        energyCode = in.readString();
        energyType = in.readString();
        energySubType = in.readString();
    }

    /**
     * Android looks up this public static field by name to unparcel single instances and arrays.
     */
    public static final Creator<AddScene> CREATOR = new Creator<AddScene>() {
        @Override
        public AddScene createFromParcel(Parcel in) {
            return new AddScene(in);
        }

        @Override
        public AddScene[] newArray(int size) {
            return new AddScene[size];
        }
    };

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getEnergyKeyCode() {
        return energyKeyCode;
    }

    public void setEnergyKeyCode(String energyKeyCode) {
        this.energyKeyCode = energyKeyCode;
    }

    public String getEnergyCode() {
        return energyCode;
    }

    public void setEnergyCode(String energyCode) {
        this.energyCode = energyCode;
    }

    public String getEnergyType() {
        return energyType;
    }

    public void setEnergyType(String energyType) {
        this.energyType = energyType;
    }

    public String getEnergySubType() {
        return energySubType;
    }

    public void setEnergySubType(String energySubType) {
        this.energySubType = energySubType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is written, so all six survive the trip, unlike Scene's key list.
        dest.writeString(sceneName);
        dest.writeString(imgId);
        dest.writeString(energyKeyCode);
        dest.writeString(energyCode);
        dest.writeString(energyType);
        dest.writeString(energySubType);
    }

}
