package com.caldelio.littlebabysitter.been;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable room of a home with its devices. Unlike Scene, the device list travels in the parcel.
 */
public class Room implements Parcelable {

    private String id;
    private String roomName;
    /** the server's count of devices in the room */
    private long deviceNum;
    private List<Device> deviceList;

    public Room() {
    }

    protected Room(Parcel in) {
        id = in.readString();
        roomName = in.readString();
        deviceNum = in.readLong();
        deviceList = in.createTypedArrayList(Device.CREATOR);
    }

    public static final Creator<Room> CREATOR = new Creator<Room>() {
        @Override
        public Room createFromParcel(Parcel in) {
            return new Room(in);
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public long getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(long deviceNum) {
        this.deviceNum = deviceNum;
    }

    public List<Device> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor. A null list is read back as null.
        dest.writeString(id);
        dest.writeString(roomName);
        dest.writeLong(deviceNum);
        dest.writeTypedList(deviceList);
    }
}
