// Stand-in for BDLocation of the Baidu location SDK (a location service, not rebuilt here): one
// location with its address. The address parts are null when no address was found.
package com.baidu.location;

public class BDLocation {

    private String mProvince;
    private String mCity;
    private String mDistrict;
    private String mStreet;
    private String mAddrStr;

    void setAddress(String province, String city, String district, String street, String addrStr) {
        mProvince = province;
        mCity = city;
        mDistrict = district;
        mStreet = street;
        mAddrStr = addrStr;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getAddrStr() {
        return mAddrStr;
    }
}
