/*
 * Stand-in for AMap's location SDK (com.amap.api.location), which no registry serves.
 * Fixes come from Android's LocationManager, city and address from android.location.Geocoder.
 * Results reach the listener on the main looper.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    /**
     * City name prefix and AMap city code (the telephone area code) of the cities the search
     * stand-in knows.
     */
    private static final String[][] CITY_CODES = {{"北京", "010"}, {"上海", "021"}};

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mGotFix;

    private final LocationListener mProviderListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mGotFix) {
                deliverError(AMapLocation.ERROR_CODE_FAILURE_CONNECTION, "定位超时，没有得到位置", mOption.mOnceLocation);
            }
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context;
        // The application's manager: under Robolectric an activity's own one keeps its own
        // providers and fixes, as the system service is not shared there.
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /**
     * Hands out the newest last known fix of the mode's providers at once. A once-location client
     * stops there; otherwise updates are requested every interval, and no fix within the timeout
     * gives error 4. No permitted and enabled provider gives error 12.
     */
    public void startLocation() {
        stopLocation();
        mGotFix = false;

        List<String> providers = new ArrayList<>();
        for (String provider : providersFor(mOption.mLocationMode)) {
            if (hasPermission(provider) && mLocationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            deliverError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限或定位服务未开启", true);
            return;
        }

        Location last = null;
        for (String provider : providers) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last != null) {
            final Location fix = last;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
            if (mOption.mOnceLocation) {
                return;
            }
        }

        for (String provider : providers) {
            mLocationManager.requestLocationUpdates(provider, mOption.mInterval, 0, mProviderListener,
                    Looper.getMainLooper());
        }
        mHandler.postDelayed(mTimeout, mOption.mHttpTimeOut);
    }

    public void stopLocation() {
        mLocationManager.removeUpdates(mProviderListener);
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private static String[] providersFor(AMapLocationClientOption.AMapLocationMode mode) {
        switch (mode) {
            case Battery_Saving:
                return new String[] {LocationManager.NETWORK_PROVIDER};
            case Device_Sensors:
                return new String[] {LocationManager.GPS_PROVIDER};
            default:
                return new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        }
    }

    /**
     * gps needs fine location; network takes fine or coarse.
     */
    private boolean hasPermission(String provider) {
        if (isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return true;
        }
        return !LocationManager.GPS_PROVIDER.equals(provider) && isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean isGranted(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void deliver(Location fix) {
        mGotFix = true;
        if (mOption.mOnceLocation) {
            stopLocation();
        }
        AMapLocation location = new AMapLocation(fix);
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.SIMPLIFIED_CHINESE)
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // Beijing and Shanghai are provinces of their own and may come without a locality.
                String city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                if (city != null) {
                    location.setCity(city);
                    location.setCityCode(cityCode(city));
                }
                if (address.getMaxAddressLineIndex() >= 0) {
                    location.setAddress(address.getAddressLine(0));
                }
            }
        } catch (IOException e) {
            // No geocoding service: the fix stands, without city and address.
        }
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }

    private void deliverError(final int errorCode, final String errorInfo, final boolean stop) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stop) {
                    stopLocation();
                }
                AMapLocation location = new AMapLocation("");
                location.setErrorCode(errorCode);
                location.setErrorInfo(errorInfo);
                if (mListener != null) {
                    mListener.onLocationChanged(location);
                }
            }
        });
    }

    private static String cityCode(String city) {
        for (String[] cityCode : CITY_CODES) {
            if (city.startsWith(cityCode[0])) {
                return cityCode[1];
            }
        }
        return "";
    }
}
