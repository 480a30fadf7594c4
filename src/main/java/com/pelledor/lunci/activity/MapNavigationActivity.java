package com.pelledor.lunci.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.event.NaviRestartEvent;
import com.pelledor.lunci.event.NaviSettingEvent;
import com.pelledor.lunci.util.LocationUtil;
import com.pelledor.lunci.util.StrUtil;
import com.pelledor.lunci.view.customView.MyTitleBar;
import com.pelledor.lunci.view.customView.NaviSetting;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Navigation screen: the two ends of the route on the map, the origin (the current fix or a named
 * start) and the destination (a named place or a given point). Turn-by-turn guidance is AMap's
 * navigation SDK, which can't be had, so there is none. Configs.isNavi is set while it is open.
 */
public class MapNavigationActivity extends BaseActivity {
    /**
     * The open navigation screen, which BotAI finishes when the user leaves navigation.
     */
    public static MapNavigationActivity instance;

    private MyTitleBar vTitleBar;
    private TextView vRoute;
    private MapView vMapView;

    /**
     * Navigation from the current fix to a point, from the map and the detail pages.
     */
    public static void launch(Context context, String name, double lat, double lng) {
        Intent to = new Intent(context, MapNavigationActivity.class)
                .putExtra("to", name)
                .putExtra("lat", lat)
                .putExtra("lng", lng);
        context.startActivity(to);
    }

    /**
     * Navigation between two named places; an empty from starts at the current fix. NEW_TASK lets
     * callers pass the app context.
     */
    public static void launch(Context context, String from, String fromCity, String to, String toCity) {
        Intent intent = new Intent(context, MapNavigationActivity.class)
                .putExtra("from", from)
                .putExtra("from_city", fromCity)
                .putExtra("to", to)
                .putExtra("to_city", toCity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_navigation);
        instance = this;
        Configs.isNavi = true;

        initFields();
        initViews();

        vMapView.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        if (intent.hasExtra("lat")) {
            final String to = intent.getStringExtra("to");
            final LatLng end = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
            vTitleBar.setTitle(to);
            findOrigin(null, null, new LocationUtil.OnPositionLocatedListener() {
                @Override
                public void onLocation(double latitude, double longitude) {
                    showRoute(null, new LatLng(latitude, longitude), to, end);
                }

                @Override
                public void onFailure(int errorCode) {
                    finish();
                }
            });
        } else {
            findEnds(intent.getStringExtra("from"), intent.getStringExtra("from_city"),
                    intent.getStringExtra("to"), intent.getStringExtra("to_city"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        vMapView.onDestroy();
        if (instance == this) {
            instance = null;
            Configs.isNavi = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        vMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        vMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void initFields() {
    }

    @Override
    protected void initViews() {
        vTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        vRoute = (TextView) findViewById(R.id.tv_route);
        vMapView = (MapView) findViewById(R.id.map_view);

        vTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vTitleBar.getRightButton().setContentDescription(getString(R.string.route_preference));
        vTitleBar.setOnRightButtonClickListener(this);
    }

    /**
     * The title bar's right button opens the route settings.
     */
    @Override
    public void onClick(View v) {
        new NaviSetting().showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNaviRestartEvent(NaviRestartEvent event) {
        findEnds(event.getFrom(), event.getFromCity(), event.getTo(), event.getToCity());
    }

    /**
     * Keeps the settings NaviSetting posts, under the keys it shows them from next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNaviSettingEvent(NaviSettingEvent event) {
        SettingsData.save("Congestion", event.getCongestion());
        SettingsData.save("Avoidhightspeed", event.getAvoidhightspeed());
        SettingsData.save("Cost", event.getCost());
        SettingsData.save("Hightspeed", event.getHightspeed());
        SettingsData.save("Mode", event.getMode());
    }

    /**
     * Finds both ends and shows them. When either can't be found (LocationUtil has said so) the
     * screen closes.
     */
    private void findEnds(final String from, String fromCity, final String to, final String toCity) {
        vTitleBar.setTitle(to);
        findOrigin(from, fromCity, new LocationUtil.OnPositionLocatedListener() {
            @Override
            public void onLocation(final double fromLatitude, final double fromLongitude) {
                LocationUtil.getPosition(to, toCity, new LocationUtil.OnPositionLocatedListener() {
                    @Override
                    public void onLocation(double latitude, double longitude) {
                        showRoute(from, new LatLng(fromLatitude, fromLongitude), to, new LatLng(latitude, longitude));
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {
                finish();
            }
        });
    }

    /**
     * The named start, or the current fix when from is empty.
     */
    private void findOrigin(String from, String fromCity, final LocationUtil.OnPositionLocatedListener listener) {
        if (!StrUtil.isEmptyString(from)) {
            LocationUtil.getPosition(from, fromCity, listener);
            return;
        }
        LocationUtil.getLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    listener.onLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                } else {
                    listener.onFailure(aMapLocation == null ? -1 : aMapLocation.getErrorCode());
                }
            }
        });
    }

    /**
     * Marks both ends, the destination with the location marker, and fits the camera to them.
     */
    private void showRoute(String from, LatLng start, String to, LatLng end) {
        if (StrUtil.isEmptyString(from)) {
            from = getString(R.string.current_location);
        }
        vRoute.setText(from + " → " + to);
        AMap aMap = vMapView.getMap();
        aMap.clear();
        aMap.addMarker(new MarkerOptions().position(start).title(from));
        aMap.addMarker(new MarkerOptions()
                .position(end)
                .title(to)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_map_location_marker))));
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                .include(start)
                .include(end)
                .build(), 100));
    }
}
