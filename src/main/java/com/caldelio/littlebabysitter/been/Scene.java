/*
 * Parcelable scene record holding ids, name, image id, instruction, code, physical and machine
 * ids, plus a list of DeviceKey items. writeToParcel and the parcel constructor carry the seven
 * string fields in matching order but skip deviceKeyItems. A scene passed between components
 * therefore loses its key list. toString prints every field, including the key list.
 */
package com.caldelio.littlebabysitter.been;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Scene implements Parcelable {

    private String id;
    private String sceneName;
    private String imgId;
    private String instruct;
    private String scode;
    private String physicalId;
    private String machineId;
    /**
     * Stays null unless set. Because it isn't parcelled, it is null on any Scene built by CREATOR.
     */
    private List<DeviceKey> deviceKeyItems;

    public Scene() {
    }

    // deviceKeyItems is not parcelled
    protected Scene(Parcel in) {
        // The order is id, sceneName, imgId, instruct, scode, physicalId, machineId, and it must
        // match writeToParcel or values shift. For example, dropping the imgId read would put
        // instruct into imgId.
        id = in.readString();
        sceneName = in.readString();
        imgId = in.readString();
        instruct = in.readString();
        scode = in.readString();
        physicalId = in.readString();
        machineId = in.readString();
    }

    /**
     * Android finds this field by name to rebuild Scene objects and arrays from a parcel.
     */
    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getInstruct() {
        return instruct;
    }

    public void setInstruct(String instruct) {
        this.instruct = instruct;
    }

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public String getPhysicalId() {
        return physicalId;
    }

    public void setPhysicalId(String physicalId) {
        this.physicalId = physicalId;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public List<DeviceKey> getDeviceKeyItems() {
        return deviceKeyItems;
    }

    public void setDeviceKeyItems(List<DeviceKey> deviceKeyItems) {
        this.deviceKeyItems = deviceKeyItems;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven writes match the constructor's seven reads, with deviceKeyItems left out.
        dest.writeString(id);
        dest.writeString(sceneName);
        dest.writeString(imgId);
        dest.writeString(instruct);
        dest.writeString(scode);
        dest.writeString(physicalId);
        dest.writeString(machineId);
    }

    @Override
    public String toString() {
        // deviceKeyItems prints each DeviceKey in Object's default form, since that class has no
        // toString of its own; a null list prints as null.
        return "Scene{" +
                "id='" + id + '\'' +
                ", sceneName='" + sceneName + '\'' +
                ", imgId='" + imgId + '\'' +
                ", instruct='" + instruct + '\'' +
                ", scode='" + scode + '\'' +
                ", physicalId='" + physicalId + '\'' +
                ", machineId='" + machineId + '\'' +
                ", deviceKeyItems=" + deviceKeyItems +
                '}';
    }
}
