/*
 * Robolectric tests of the map features, driven from the chat screen. Each test types or sends a
 * request to a Host that launched MainActivity, then checks which activity is on top, its title
 * bar or route text, and the last chat row. The Camera shadow replaces AMap.animateCamera and
 * stores each CameraUpdate in a static list, so a test can read the last requested move. setUp
 * must clear that list before launching. Tests also read static state left by the app:
 * Configs.isNavi, MapNavigationActivity.instance and SettingsData values.
 */
package com.pelledor.lunci;

import android.os.Looper;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.pelledor.lunci.activity.MainActivity;
import com.pelledor.lunci.activity.MapLocationActivity;
import com.pelledor.lunci.activity.MapNavigationActivity;
import com.pelledor.lunci.activity.NearByActivity;
import com.pelledor.lunci.activity.RestaurantActivity;
import com.pelledor.lunci.botbackend.BotAI;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.view.customView.MyTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map jobs. AMap's map view runs without its native engine here (its packages are
 * instrumented, so the native calls do nothing); Camera records where the app moves the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsTest.Camera.class)
public class MapsTest {
    /**
     * A new host for each test, created in setUp and stopped in tearDown.
     */
    private Host host;

    @Implements(AMap.class)
    public static class Camera {
        /**
         * Static because Robolectric makes one shadow object per AMap instance; the list gathers
         * moves from every map and outlives each test.
         */
        static final List<CameraUpdate> MOVES = new ArrayList<>();

        @Implementation
        protected void animateCamera(CameraUpdate update) {
            // The update is only recorded and never applied, so the test sees the requested move,
            // not a resulting camera position.
            MOVES.add(update);
        }
    }

    @Before
    public void setUp() throws Exception {
        host = new Host(null);
        // Cleared before launch, so the last entry can only come from the current test.
        Camera.MOVES.clear();
        host.launch(MainActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String title() {
        // Reads the top activity's title bar; a screen without R.id.title_bar makes findViewById
        // return null and this throws.
        return ((MyTitleBar) host.top().findViewById(R.id.title_bar)).getTitle().getText().toString();
    }

    private String route() {
        return ((TextView) host.top().findViewById(R.id.tv_route)).getText().toString();
    }

    @Test
    public void whereAmIOpensMapOnCurrentAddress() {
        ChatTest.type(host, "我在哪");
        assertTrue(host.top() instanceof MapLocationActivity);
        assertEquals("北京市东城区东长安街", title());
        assertEquals(host.top().getString(R.string.you_now) + "北京市东城区东长安街", ChatTest.lastRow().getTextRead());
    }

    @Test
    public void placeSearchCentresMapOnIt() {
        ChatTest.type(host, "天安门在哪");
        // Waits up to 2000 ms because this map opens later, while the current-address case above
        // is checked at once.
        assertTrue(host.waitFor(() -> host.top() instanceof MapLocationActivity, 2000));
        assertEquals("天安门", title());
        // Runs main-looper tasks posted within 500 ms, so the camera move reaches MOVES before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        CameraUpdate centre = CameraUpdateFactory.changeLatLng(new LatLng(39.908823, 116.397470));
        // The two CameraUpdate objects are separate instances, so their delegates' geo points are
        // compared. Building the expected value with the same factory keeps the coordinate
        // conversion identical. An empty MOVES list fails with an index error.
        assertEquals(centre.getCameraUpdateFactoryDelegate().geoPoint,
                Camera.MOVES.get(Camera.MOVES.size() - 1).getCameraUpdateFactoryDelegate().geoPoint);
    }

    @Test
    public void restaurantCardOpensDetailWhoseLocateAndNavigateOpenMapAndNavigation() {
        ChatTest.type(host, "附近的餐馆");
        Msg card = ChatTest.lastRow();
        assertEquals(15, card.getType());
        // The first one heads the card; the rows list the others.
        String second = card.getRestaurantList().get(1).getName();
        host.tap(second);
        assertTrue(host.top() instanceof RestaurantActivity);
        host.recreate(false);
        host.tap("locate");
        assertTrue(host.top() instanceof MapLocationActivity);
        assertEquals(second, title());
        // Returns to the detail screen, so navigate is tapped there.
        host.back();
        host.tap("navigate");
        // Both conditions are needed, because the route text can be filled after the activity is
        // on top.
        assertTrue(host.waitFor(() -> host.top() instanceof MapNavigationActivity && route().endsWith(second), 2000));
        assertEquals(second, title());
    }

    @Test
    public void nearbyPetrolStationsGiveNearbyCard() {
        ChatTest.type(host, "附近的加油站");
        Msg card = ChatTest.lastRow();
        assertEquals(22, card.getType());
        // The two within 5 km of the fix, the nearest first.
        assertEquals(2, card.getNearByList().size());
        assertEquals("中国石化加油站(建国门站)", card.getNearByList().get(0).getName());
        String second = card.getNearByList().get(1).getName();
        host.tap(second);
        host.recreate(false);
        assertTrue(host.top() instanceof NearByActivity);
        // Tapping the entry at index 1 of 2 gives a title ending in "2/2". Passing title() as the
        // message shows the real title on failure.
        assertTrue(title(), title().endsWith("2/2"));
    }

    @Test
    public void navigationOpensRestartsOnNewRequestAndClosesOnExit() {
        ChatTest.type(host, "导航到天安门");
        assertTrue(host.waitFor(() -> host.top() instanceof MapNavigationActivity && route().endsWith("天安门"), 2000));
        MapNavigationActivity navigation = (MapNavigationActivity) host.top();
        assertEquals("天安门", title());
        assertTrue(Configs.isNavi);
        // The route settings keep what they show: the broadcast mode marked, and not a toggle
        // that was closed without finishing.
        host.tap(navigation.getString(R.string.route_preference));
        host.tap(navigation.getString(R.string.not_highspeed));
        host.back();
        host.tap(navigation.getString(R.string.route_preference));
        host.tap(navigation.getString(R.string.finish));
        // The defaults differ from the expected values, so these checks pass only if finish stored
        // the values.
        assertFalse(SettingsData.getBoolean("Avoidhightspeed", true));
        assertEquals(2, SettingsData.getInt("Mode", -1));
        // Said while the navigation screen is shown.
        BotAI.sendMsg("导航到北京大学");
        assertTrue(host.waitFor(() -> route().endsWith("北京大学"), 5000));
        // Same instance, so the new destination replaced the route in place.
        assertSame(navigation, host.top());
        BotAI.sendMsg("退出导航");
        host.step();
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(Configs.isNavi);
        // Leaving navigation resets both the static flag and the stored activity instance.
        assertNull(MapNavigationActivity.instance);
    }

    @Test
    public void restaurantsNearPlaceTableLacksGiveFailureReply() {
        ChatTest.type(host, "火星附近的餐馆");
        assertEquals("很抱歉，餐馆查询服务出错了", ChatTest.lastRow().getTextRead());
    }
}
