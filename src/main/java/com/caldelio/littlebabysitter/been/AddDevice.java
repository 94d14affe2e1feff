/*
 * Parcelable holder for the six string fields that describe a device to add, so it can travel
 * between Android components in an Intent or Bundle. The parcel constructor reads the strings in
 * exactly the order writeToParcel writes them. Any field added or moved must change in both places
 * together, or values land in the wrong fields.
 */
package com.caldelio.littlebabysitter.been;

import android.os.Parcel;
import android.os.Parcelable;

public class AddDevice implements Parcelable {

    private String deviceId;
    private String deviceType;
    private String deviceSubType;
    private String productSeries;
    private String brandIdentity;
    private String factoryBatch;

    /**
     * All fields stay null until their setters fill them.
     */
    public AddDevice() {
    }

    /**
     * Called by CREATOR to rebuild an instance; null strings round-trip as null because
     * writeString and readString both accept null.
     */
    protected AddDevice(Parcel in) {
        deviceId = in.readString();
        deviceType = in.readString();
        deviceSubType = in.readString();
        productSeries = in.readString();
        brandIdentity = in.readString();
        factoryBatch = in.readString();
    }

    /**
     * Android finds this static field by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<AddDevice> CREATOR = new Creator<AddDevice>() {
        @Override
        public AddDevice createFromParcel(Parcel in) {
            return new AddDevice(in);
        }

        @Override
        public AddDevice[] newArray(int size) {
            return new AddDevice[size];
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

    public String getProductSeries() {
        return productSeries;
    }

    public void setProductSeries(String productSeries) {
        this.productSeries = productSeries;
    }

    public String getBrandIdentity() {
        return brandIdentity;
    }

    public void setBrandIdentity(String brandIdentity) {
        this.brandIdentity = brandIdentity;
    }

    public String getFactoryBatch() {
        return factoryBatch;
    }

    public void setFactoryBatch(String factoryBatch) {
        this.factoryBatch = factoryBatch;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceType);
        dest.writeString(deviceSubType);
        dest.writeString(productSeries);
        dest.writeString(brandIdentity);
        dest.writeString(factoryBatch);

    }

}
