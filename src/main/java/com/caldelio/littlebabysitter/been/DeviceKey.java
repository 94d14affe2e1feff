/*
 * Parcelable description of one device key: its ids, device type and subtype, key code, room and
 * key names, and device state, all held as strings. It travels between Android components through
 * CREATOR and writeToParcel. Both handle the eight fields in the same order: id, keyId,
 * deviceType, deviceSubType, keyCode, roomName, keyName, deviceState. Scene holds a list of these
 * but doesn't parcel it.
 */
package com.caldelio.littlebabysitter.been;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceKey implements Parcelable {

    private String id;
    private String keyId;
    private String deviceType;
    private String deviceSubType;
    private String keyCode;
    private String roomName;
    private String keyName;
    private String deviceState;

    /**
     * All eight fields start null.
     */
    public DeviceKey() {
    }

    /**
     * The read order must match writeToParcel exactly; for example, swapping the reads of id and
     * keyId would give each field the other's value.
     */
    protected DeviceKey(Parcel in) {
        id = in.readString();
        keyId = in.readString();
        deviceType = in.readString();
        deviceSubType = in.readString();
        keyCode = in.readString();
        roomName = in.readString();
        keyName = in.readString();
        deviceState = in.readString();
    }

    /**
     * Android looks this up by name when unparcelling single instances and arrays.
     */
    public static final Creator<DeviceKey> CREATOR = new Creator<DeviceKey>() {
        @Override
        public DeviceKey createFromParcel(Parcel in) {
            return new DeviceKey(in);
        }

        @Override
        public DeviceKey[] newArray(int size) {
            return new DeviceKey[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(String deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id goes first and deviceState last, mirroring the parcel constructor.
        dest.writeString(id);
        dest.writeString(keyId);
        dest.writeString(deviceType);
        dest.writeString(deviceSubType);
        dest.writeString(keyCode);
        dest.writeString(roomName);
        dest.writeString(keyName);
        dest.writeString(deviceState);

    }

}
