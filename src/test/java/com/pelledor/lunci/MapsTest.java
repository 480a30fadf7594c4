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
        ChatTest.type(host, "天安门在哪");
        host.settle(1000, 5000);
        host.screen();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        try {
            java.lang.reflect.Field mv = MapLocationActivity.class.getDeclaredField("vMapView"); mv.setAccessible(true);
            com.amap.api.maps.AMap am = ((com.amap.api.maps.MapView) mv.get(host.top())).getMap();
            System.out.println("camera " + am.getCameraPosition());
            com.autonavi.amap.mapcore.AbstractCameraUpdateMessage m = com.amap.api.maps.CameraUpdateFactory.changeLatLng(new com.amap.api.maps.model.LatLng(39.9, 116.3)).getCameraUpdateFactoryDelegate();
            System.out.println("msg " + m.nowType + " " + m.cameraPosition + " " + m.geoPoint + " " + m.zoom);
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
