/*
 * Holds one device as the server describes it, and moves it between Android components as a
 * Parcelable. Gson fills the fields by name. The Parcel constructor reads the fields back in the
 * exact order writeToParcel writes them, and CREATOR rebuilds a device from a parcel through that
 * constructor. Room parcels its device list through this CREATOR too.
 */
package com.caldelio.littlebabysitter.been;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable device of a home (a host is a device of type 7F00). Gson fills it from the server's
 * device objects, whose name key is deviceName.
 */
public class Device implements Parcelable {

    private String deviceId;
    private String deviceType;
    private String deviceSubType;
    private String deviceCode;
    /**
     * Gson accepts either "deviceName" or "name" as the key when reading, and writes the field
     * under "deviceName".
     */
    @SerializedName(value = "deviceName", alternate = {"name"})
    private String name;
    private String physicalId;
    private String machineId;
    /** null: the device is in no room (默认房间) */
    private String roomName;
    /**
     * The only field that isn't a String, so it travels through the parcel as one byte.
     */
    private boolean commonFlag;

    public Device() {
    }

    /**
     * A parcel carries no field names, only values in sequence. Swapping two reads here would
     * silently put, for example, the type into deviceId. A null string written by writeString
     * reads back as null.
     */
    protected Device(Parcel in) {
        deviceId = in.readString();
        deviceType = in.readString();
        deviceSubType = in.readString();
        deviceCode = in.readString();
        name = in.readString();
        physicalId = in.readString();
        machineId = in.readString();
        roomName = in.readString();
        // Any nonzero byte reads as true, but writeToParcel only ever writes 1 or 0.
        commonFlag = in.readByte() != 0;
    }

    /**
     * Android finds this public static final field by its name, CREATOR, when it unparcels a
     * device. Room.createTypedArrayList depends on it as well.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(String deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public boolean isCommonFlag() {
        return commonFlag;
    }

    public void setCommonFlag(boolean commonFlag) {
        this.commonFlag = commonFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(deviceId);
        dest.writeString(deviceType);
        dest.writeString(deviceSubType);
        dest.writeString(deviceCode);
        dest.writeString(name);
        dest.writeString(physicalId);
        dest.writeString(machineId);
        dest.writeString(roomName);
        dest.writeByte((byte) (commonFlag ? 1 : 0));
    }

    @Override
    public String toString() {
        // A null field prints inside the quotes as the text null, for example roomName='null' for
        // a device in no room.
        return "Device{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceSubType='" + deviceSubType + '\'' +
                ", deviceCode='" + deviceCode + '\'' +
                ", name='" + name + '\'' +
                ", physicalId='" + physicalId + '\'' +
                ", machineId='" + machineId + '\'' +
                ", roomName='" + roomName + '\'' +
                ", commonFlag=" + commonFlag +
                '}';
    }
}
