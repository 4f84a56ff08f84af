package com.sl.speed.app;

import android.app.Application;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.priberio.decode.authorization.SDKManager;

/**
 * Initialises the scanning SDK and keeps the latest location for the scans.
 */
public class HBApplication extends Application {

    public BDLocation mBdLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        SDKManager.initialize(this);
        LocationClient locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                mBdLocation = location;
            }
        });
        locationClient.start();
    }

    /**
     * An empty location until the first one arrives.
     */
    public BDLocation getBdLocation() {
        return mBdLocation != null ? mBdLocation : new BDLocation();
    }
}
