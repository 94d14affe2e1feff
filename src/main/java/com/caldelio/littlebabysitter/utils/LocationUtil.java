package com.caldelio.littlebabysitter.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位: one location with its address. The listener gets it on the main thread; a null
 * getAddrStr() means the location failed. The client stops after the first answer. The caller
 * asks for the location permission first.
 */
public class LocationUtil {

    public void getLocationString(Context context, final BDLocationListener listener) {
        final LocationClient locationClient = new LocationClient(context);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                locationClient.stop();
                listener.onReceiveLocation(bdLocation);
            }
        });
        locationClient.start();
    }
}
