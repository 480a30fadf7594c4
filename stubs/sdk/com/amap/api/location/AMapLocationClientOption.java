/*
 * Stand-in for AMap's location SDK (com.amap.api.location), which no registry serves.
 * Only the options the project sets; interval and timeout keep AMap's defaults.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    /**
     * Picks the Android providers: Hight_Accuracy gps and network, Battery_Saving network,
     * Device_Sensors gps.
     */
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    AMapLocationMode mLocationMode = AMapLocationMode.Hight_Accuracy;
    boolean mOnceLocation;
    long mInterval = 2000;
    long mHttpTimeOut = 30000;

    public void setLocationMode(AMapLocationMode mode) {
        mLocationMode = mode;
    }

    public void setOnceLocation(boolean onceLocation) {
        mOnceLocation = onceLocation;
    }
}
