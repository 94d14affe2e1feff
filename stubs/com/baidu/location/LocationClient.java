// Stand-in for LocationClient of the Baidu location SDK (a location service, not rebuilt here): each
// start() answers one location from this machine's Android location service (the newest last known
// fix, else the next fix of an enabled provider within TIMEOUT_MS), with its address from Android's
// Geocoder, to the registered listeners on the main thread. Without permission, an enabled provider
// or a fix in time, and where no address is found, the answer has no address (getAddrStr() null).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static final long TIMEOUT_MS = 10000;

    private static Geocoder sGeocoder;

    private final Context mContext;
    private final LocationManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mStarted;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            answer(null);
        }
    };

    private final LocationListener mUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            answer(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The Geocoder that gives the clients' addresses (tests hand in one whose shadow has them).
     * Null, the default, makes a new Geocoder for each address.
     */
    public static void setGeocoder(Geocoder geocoder) {
        sGeocoder = geocoder;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mLocate);
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mLocate);
        mHandler.removeCallbacks(mTimeout);
        mManager.removeUpdates(mUpdates);
    }

    private void locate() {
        try {
            List<String> providers = mManager.getProviders(true);
            Location newest = null;
            for (String provider : providers) {
                Location location = mManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            if (newest != null || providers.isEmpty()) {
                answer(newest);
                return;
            }
            for (String provider : providers) {
                mManager.requestLocationUpdates(provider, 0, 0, mUpdates, Looper.getMainLooper());
            }
            mHandler.postDelayed(mTimeout, TIMEOUT_MS);
        } catch (SecurityException e) {
            answer(null);
        }
    }

    private void answer(Location location) {
        if (!mStarted) {
            return;
        }
        stop();
        BDLocation result = new BDLocation();
        if (location != null) {
            setAddress(result, location);
        }
        for (BDLocationListener listener : mListeners) {
            listener.onReceiveLocation(result);
        }
    }

    /**
     * Geocodes on the main thread, as the answer goes there anyway. A place without a province
     * gets no address.
     */
    private void setAddress(BDLocation result, Location location) {
        if (!Geocoder.isPresent()) {
            return;
        }
        List<Address> addresses;
        try {
            Geocoder geocoder = sGeocoder != null ? sGeocoder : new Geocoder(mContext);
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            return;
        }
        if (addresses == null || addresses.isEmpty() || addresses.get(0).getAdminArea() == null) {
            return;
        }
        Address address = addresses.get(0);
        String province = address.getAdminArea();
        // A city under the province directly (e.g. 北京市) is its own province.
        String city = address.getLocality() != null ? address.getLocality()
                : address.getSubAdminArea() != null ? address.getSubAdminArea() : province;
        String district = address.getSubLocality();
        String street = address.getThoroughfare();
        String addrStr;
        if (address.getMaxAddressLineIndex() >= 0) {
            addrStr = address.getAddressLine(0);
        } else {
            addrStr = province + (city.equals(province) ? "" : city)
                    + (district == null ? "" : district) + (street == null ? "" : street);
        }
        result.setAddress(province, city, district, street, addrStr);
    }
}
