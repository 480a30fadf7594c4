package com.pelledor.lunci;

import android.Manifest;

import com.pelledor.lunci.activity.MainActivity;
import com.pelledor.lunci.activity.MapLocationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class, instrumentedPackages = {"com.autonavi", "com.amap.api.maps", "com.amap.api.mapcore"})
public class MapsTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void experiment() {
        host.launch(MainActivity.class);
        MapLocationActivity.launch(RuntimeEnvironment.getApplication(), null, null);
        host.settle(1000, 5000);
        host.screen();
        try {
            java.lang.reflect.Field f = MapLocationActivity.class.getDeclaredField("mLocationClient");
            f.setAccessible(true);
            Object c = f.get(host.top());
            for (String n : new String[]{"mGotFix", "mListener", "mOption"}) { java.lang.reflect.Field g = c.getClass().getDeclaredField(n); g.setAccessible(true); System.out.println(n + "=" + g.get(c)); }
            System.out.println("idle? " + shadowOf(android.os.Looper.getMainLooper()).isIdle() + " next " + shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
            com.amap.api.location.AMapLocationClient cl = new com.amap.api.location.AMapLocationClient(RuntimeEnvironment.getApplication());
            cl.setLocationListener(l -> System.out.println("GOT " + l + " " + l.getErrorCode() + " " + l.getAddress()));
            cl.startLocation();
            host.step();
            System.out.println("after manual start: " + ((android.app.Activity) host.top()).getTitle());
            host.screen();
            java.lang.reflect.Field h = c.getClass().getDeclaredField("mHandler"); h.setAccessible(true);
            System.out.println("looper " + ((android.os.Handler) h.get(c)).getLooper() + " main=" + android.os.Looper.getMainLooper());
            android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
            for (String p : new String[]{"gps", "network"}) System.out.println(p + " " + lm.isProviderEnabled(p) + " " + lm.getLastKnownLocation(p));
            System.out.println(new android.location.Geocoder(RuntimeEnvironment.getApplication()).getFromLocation(1, 2, 1));
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
