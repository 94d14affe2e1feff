/*
 * A plain data holder for eight string fields that Android can pass between components as a
 * Parcelable. The fields are set and read through plain getters and setters. Parcelling writes the
 * fields to a Parcel in a fixed sequence, and the protected constructor, reached through CREATOR,
 * reads them back in that same sequence.
 */
package com.caldelio.littlebabysitter.been;

import android.os.Parcel;
import android.os.Parcelable;

public class Timing implements Parcelable {
    private String id;
    private String deviceKeyId;
    private String sceneId;
    private String execType;
    private String execWeeklyDay;
    private String execState;
    private String execTime;
    private String jobState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceKeyId() {
        return deviceKeyId;
    }

    public void setDeviceKeyId(String deviceKeyId) {
        this.deviceKeyId = deviceKeyId;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getExecType() {
        return execType;
    }

    public void setExecType(String execType) {
        this.execType = execType;
    }

    public String getExecWeeklyDay() {
        return execWeeklyDay;
    }

    public void setExecWeeklyDay(String execWeeklyDay) {
        this.execWeeklyDay = execWeeklyDay;
    }

    public String getExecState() {
        return execState;
    }

    public void setExecState(String execState) {
        this.execState = execState;
    }

    public String getExecTime() {
        return execTime;
    }

    public void setExecTime(String execTime) {
        this.execTime = execTime;
    }

    public String getJobState() {
        return jobState;
    }

    public void setJobState(String jobState) {
        this.jobState = jobState;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added, removed or
     * moved in one method must change the other the same way, or every later value lands in the
     * wrong field.
     */
    protected Timing(Parcel in) {
        id = in.readString();
        deviceKeyId = in.readString();
        sceneId = in.readString();
        execType = in.readString();
        execWeeklyDay = in.readString();
        execState = in.readString();
        execTime = in.readString();
        jobState = in.readString();
    }

    /**
     * Android's Parcelable mechanism finds this static field by the name CREATOR to rebuild
     * instances. newArray returns a typed array of the given size with every entry null.
     */
    public static final Creator<Timing> CREATOR = new Creator<Timing>() {
        @Override
        public Timing createFromParcel(Parcel in) {
            return new Timing(in);
        }

        @Override
        public Timing[] newArray(int size) {
            return new Timing[size];
        }
    };

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(deviceKeyId);
        dest.writeString(sceneId);
        dest.writeString(execType);
        dest.writeString(execWeeklyDay);
        dest.writeString(execState);
        dest.writeString(execTime);
        dest.writeString(jobState);
    }
}
