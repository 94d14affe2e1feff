package com.caldelio.littlebabysitter.been;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable host (网关) of the current home, filled by Gson from the server's machine objects.
 */
public class Host implements Parcelable {

    /** server id of the machine */
    private String machineId;
    private String machineName;
    /** hardware id the host commands are sent to */
    private String physicalId;

    public Host() {
    }

    protected Host(Parcel in) {
        machineId = in.readString();
        machineName = in.readString();
        physicalId = in.readString();
    }

    public static final Creator<Host> CREATOR = new Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel in) {
            return new Host(in);
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getMachineName() {
        return machineName;
    }

    public String getPhysicalId() {
        return physicalId;
    }

    public void setPhysicalId(String physicalId) {
        this.physicalId = physicalId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(machineId);
        dest.writeString(machineName);
        dest.writeString(physicalId);
    }

    @Override
    public String toString() {
        return "Host{" +
                "machineId='" + machineId + '\'' +
                ", machineName='" + machineName + '\'' +
                ", physicalId='" + physicalId + '\'' +
                '}';
    }
}
