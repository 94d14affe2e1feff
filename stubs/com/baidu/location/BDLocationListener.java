// Stand-in for BDLocationListener of the Baidu location SDK (a location service, not rebuilt here):
// what a LocationClient hands each location to.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
