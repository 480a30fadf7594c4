/*
 * Shows an AMap map in one of four modes: the phone's own position, one entry of a stored
 * message's restaurant list, one entry of its nearby list, or the results of a keyword POI search
 * in a city. The two launch overloads pick the mode through intent extras and the static
 * locationType. initFields turns those into fields, and initViews checks them in a fixed order to
 * draw markers and move the camera. Tapping a marker's info window opens a confirm dialog that
 * starts MapNavigationActivity with that marker's title and coordinates. The activity is its own
 * LocationSource: the map calls activate and deactivate, and onLocationChanged forwards each fix
 * to the map and reports results only in own-position mode. Life-cycle calls are passed on to the
 * MapView.
 */
package com.pelledor.lunci.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.NearBy;
import com.pelledor.lunci.model.Restaurant;
import com.pelledor.lunci.speech.MySpeechSynthesizer;
import com.pelledor.lunci.speech.XFSynthesizer;
import com.pelledor.lunci.util.LogUtil;
import com.pelledor.lunci.view.customView.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

public class MapLocationActivity extends BaseActivity implements LocationSource, AMapLocationListener {

    /**
     * Values of locationType that tell initFields which list of the stored message to load.
     */
    private static final int isResturant = 1;
    private static final int isNearBy = 2;
    /**
     * Static, so the second launch can write it before the new instance exists and initFields can
     * read it later; it keeps the last value set for any later instance.
     */
    private static int locationType;

    private MyTitleBar vTitleBar;
    private MapView vMapView;

    /**
     * Map callback stored by activate and cleared by deactivate; onLocationChanged hands each
     * successful fix to it so the location dot moves.
     */
    private OnLocationChangedListener mListener;
    /**
     * Only one of mRestaurants and mNearBy is filled, chosen by locationType; when both stay null
     * initViews falls through to the position-based modes.
     */
    private List<Restaurant> mRestaurants;
    private List<NearBy> mNearBy;
    /**
     * Search keyword from the first launch; null selects own-position mode in initViews.
     */
    private String mPosition;
    private String mCity;
    private AMapLocationClient mLocationClient;
    /**
     * Cleared after the first successful fix, so the address goes into the title and message list
     * only once.
     */
    private boolean isFirst = true;
    /**
     * True only in own-position mode; onLocationChanged posts messages and finishes only when it
     * is set.
     */
    private boolean isLocate;
    /**
     * Index of the entry to highlight in the loaded list; it defaults to 0 when the extra is
     * absent.
     */
    private int mRestaurantPosition;

    /**
     * Starts keyword-search mode, or own-position mode when position is null;
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static void launch(Context from, String position, String city) {
        Intent to = new Intent(from, MapLocationActivity.class);
        to.putExtra("city", city);
        to.putExtra("position", position);
        to.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(to);
    }

    /**
     * Starts list mode for a stored message; type is expected to be isResturant (1) or isNearBy
     * (2), and any other value leaves both lists null.
     */
    public static void launch(Context from, long msg_id, int restaurantPosition, int type) {
        Intent to = new Intent(from, MapLocationActivity.class)
                .putExtra("msg_id", msg_id)
                .putExtra("restaurant_position", restaurantPosition);
        locationType = type;
        from.startActivity(to);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);

        // initFields must run before initViews, because initViews branches on the fields it sets.
        initFields();
        initViews();

        vMapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and drops the location client before the MapView is destroyed, then stops speech
        // using the same Configs flag that selects the synthesizer when a search fails.
        deactivate();
        vMapView.onDestroy();
        if (Configs.XF_NO_ENOUGH_LICENSE) {
            MySpeechSynthesizer.getInstance().stop();
        } else {
            XFSynthesizer.getInstance().stop();
        }
    }

    @Override
    protected void initFields() {
        Intent intent = getIntent();
        mPosition = intent.getStringExtra("position");
        mCity = intent.getStringExtra("city");
        //餐馆定位
        long id = intent.getLongExtra("msg_id", -1);
        mRestaurantPosition = intent.getIntExtra("restaurant_position", 0);
        if (id != -1) {
            // If MsgData has no message for the id, both lists stay null and the mode is decided
            // by mPosition.
            Msg msg = MsgData.getMsg(id);
            if (msg != null) {
                if (locationType == isResturant) {
                    mRestaurants = msg.getRestaurantList();
                }
                if (locationType == isNearBy) {
                    mNearBy = msg.getNearByList();
                }
            }
        }
    }

    @Override
    protected void initViews() {
        vTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        vMapView = (MapView) findViewById(R.id.map_view);

        vTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final AMap aMap = vMapView.getMap();
        // Registering this class as location source makes the map call activate when my-location
        // is enabled on the next line.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);

        final UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScaleControlsEnabled(true);

        // Branch order sets priority: restaurant list, then nearby list, then own position when
        // there is no keyword, then keyword search.
        if (mRestaurants != null) {
            //餐厅定位
            isLocate = false;
            // Entry picked by mRestaurantPosition; it becomes the title and the highlighted
            // marker.
            final Restaurant res = mRestaurants.get(mRestaurantPosition);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            vTitleBar.setTitle(res.getName());
            if (!mRestaurants.isEmpty()) {
                for (Restaurant restaurant : mRestaurants) {
                    // Reference comparison, so every entry except the picked object gets a default
                    // marker; the picked one is added last with the custom icon.
                    if (res != restaurant) {
                        aMap.addMarker(new MarkerOptions()
                                .position(new LatLng(restaurant.getLatitude(), restaurant.getLongitude()))
                                .title(restaurant.getName())
                                .snippet(restaurant.getAddress()));
                    }
                }
                aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(res.getLatitude(), res.getLongitude()))
                        .title(res.getName())
                        .snippet(res.getAddress())
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_map_location_marker)))
                        .autoOverturnInfoWindow(true));
                // One listener serves all markers: it shows the title and snippet, and on confirm
                // passes them to navigation and dismisses the dialog.
                aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(final Marker marker) {
                        new AlertDialog.Builder(MapLocationActivity.this)
                                .setIcon(R.drawable.ic_map_navigate)
                                .setTitle(getString(R.string.navi_confirm))
                                .setMessage(marker.getTitle() + "\n" + marker.getSnippet())
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MapNavigationActivity.launch(MapLocationActivity.this,
                                                marker.getTitle(),
                                                marker.getPosition().latitude,
                                                marker.getPosition().longitude);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), null)
                                .create().show();
                    }
                });
                // After 500 ms the camera animates to the picked entry at zoom level 17; the
                // Handler posts to the looper of the thread that built it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(res.getLatitude(), res.getLongitude()), 17));
                    }
                }, 500);
            }
        } else if (mNearBy != null) {
            //周边定位
            isLocate = false;
            // Same flow as the restaurant branch, but over NearBy entries.
            final NearBy res = mNearBy.get(mRestaurantPosition);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            vTitleBar.setTitle(res.getName());
            if (!mNearBy.isEmpty()) {
                for (NearBy nearBy : mNearBy) {
                    if (res != nearBy) {
                        aMap.addMarker(new MarkerOptions()
                                .position(new LatLng(nearBy.getLatitude(), nearBy.getLongitude()))
                                .title(nearBy.getName())
                                .snippet(nearBy.getAddress()));
                    }
                }
                aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(res.getLatitude(), res.getLongitude()))
                        .title(res.getName())
                        .snippet(res.getAddress())
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_map_location_marker)))
                        .autoOverturnInfoWindow(true));
                aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(final Marker marker) {
                        new AlertDialog.Builder(MapLocationActivity.this)
                                .setIcon(R.drawable.ic_map_navigate)
                                .setTitle(getString(R.string.navi_confirm))
                                .setMessage(marker.getTitle() + "\n" + marker.getSnippet())
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MapNavigationActivity.launch(MapLocationActivity.this,
                                                marker.getTitle(),
                                                marker.getPosition().latitude,
                                                marker.getPosition().longitude);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), null)
                                .create().show();
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(res.getLatitude(), res.getLongitude()), 17));
                    }
                }, 500);
            }
        } else if (mPosition == null) {
            // Own-position mode: the only branch where location fixes produce messages or close
            // the screen.
            isLocate = true;
            aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
            vTitleBar.setTitle(getString(R.string.current_location));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the zoom changes, to 18.5; centering is left to the location updates.
                    aMap.animateCamera(CameraUpdateFactory.zoomTo(18.5f));
                }
            }, 500);
        } else {
            // Keyword mode: markers come from an asynchronous POI search, not from a stored list.
            isLocate = false;
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            vTitleBar.setTitle(mPosition);
            // Query by keyword with no category, limited to mCity, asking for the first page (page
            // 0) of up to 10 results.
            PoiSearch.Query query = new PoiSearch.Query(mPosition, null, mCity);
            query.setPageSize(10);
            query.setPageNum(0);
            final PoiSearch poiSearch = new PoiSearch(this, query);
            // For these place-type keywords the search is limited to a 10000 m circle around
            // Configs.LATITUDE and Configs.LONGITUDE; other keywords search the whole city.
            if (mPosition.equals("加油站") ||
                    mPosition.equals("医院") ||
                    mPosition.equals("学校") ||
                    mPosition.equals("网吧") ||
                    mPosition.equals("酒店") ||
                    mPosition.equals("宾馆") ||
                    mPosition.equals("商场") ||
                    mPosition.equals("停车场")) {
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(Configs.LATITUDE, Configs.LONGITUDE),
                        10000));
            }
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(final PoiResult poiResult, int rCode) {
                    // A code other than CODE_AMAP_SUCCESS, a null result or
                    // an empty list falls through to the failure path below.
                    if (rCode == AMapException.CODE_AMAP_SUCCESS && poiResult != null) {
                        final ArrayList<PoiItem> poiItems = poiResult.getPois();
                        if (!poiItems.isEmpty()) {
                            // Zoom depends on the first result's city: 14 when it equals
                            // Configs.CITY, otherwise 12 for a wider view.
                            aMap.animateCamera(CameraUpdateFactory.zoomTo(
                                    poiItems.get(0).getCityName().equals(Configs.CITY) ? 14f : 12f));
                            // Every result gets a default marker; none is highlighted.
                            for (PoiItem poiItem : poiItems) {
                                aMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(poiItem.getLatLonPoint().getLatitude(),
                                                poiItem.getLatLonPoint().getLongitude()))
                                        .title(poiItem.getTitle())
                                        .snippet(poiItem.getSnippet()));
                            }
                            aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                                @Override
                                public void onInfoWindowClick(final Marker marker) {
                                    new AlertDialog.Builder(MapLocationActivity.this)
                                            .setIcon(R.drawable.ic_map_navigate)
                                            .setTitle(getString(R.string.navi_confirm))
                                            .setMessage(marker.getTitle() + "\n" + marker.getSnippet())
                                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    MapNavigationActivity.launch(MapLocationActivity.this,
                                                            marker.getTitle(),
                                                            marker.getPosition().latitude,
                                                            marker.getPosition().longitude);
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .create().show();
                                }
                            });
                            // After 500 ms the camera pans to the first result, keeping the zoom
                            // chosen above.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                                            poiItems.get(0).getLatLonPoint().getLatitude(),
                                            poiItems.get(0).getLatLonPoint().getLongitude())));
                                }
                            }, 500);
                            // Returning here skips the failure path, which speaks an error and
                            // closes the screen.
                            return;
                        }
                    }
                    // Failure path: speaks the failure text with the synthesizer chosen by
                    // Configs, logs the code and finishes.
                    if (Configs.XF_NO_ENOUGH_LICENSE) {
                        MySpeechSynthesizer.getInstance().speak(getString(R.string.location_fail), false);
                    } else {
                        XFSynthesizer.getInstance().speak(getString(R.string.location_fail), false);
                    }
                    LogUtil.e("Poi搜索失败，errorCode: %s", rCode);
                    finish();
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int rCode) {}
            });
            // The search runs asynchronously; results arrive in onPoiSearched above.
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void onClick(View v) {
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
    public void onLowMemory() {
        super.onLowMemory();
        vMapView.onLowMemory();
    }

    /**
     * Called by the map; the listener is replaced on each call, but the client is created and
     * started only when none exists.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            // High-accuracy mode, using the SDK constant's own spelling.
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(option);
            mLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // LOCATION_SUCCESS marks a successful fix. Every successful fix is passed to the map so the
        // location dot updates in all modes.
        if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            //定位成功回调信息，设置相关消息
            mListener.onLocationChanged(aMapLocation);
            // First successful fix in own-position mode: the title becomes the address and a reply
            // message with the "you now" prefix is added.
            if (isFirst && isLocate) {
                isFirst = false;
                vTitleBar.setTitle(aMapLocation.getAddress());
                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY,
                        getString(R.string.you_now) + aMapLocation.getAddress()), true, false);
            }
        } else if (aMapLocation != null && isLocate) {
            //显示错误信息，ErrCode是错误码，errInfo是错误信息
            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY,
                    getString(R.string.location_fail) + aMapLocation.getErrorInfo()), true, false);
            LogUtil.e("定位失败，%s：%s", aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
            finish();
        } else if (isLocate) {
            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, getString(R.string.location_fail)),
                    true, false);
            LogUtil.e("定位失败,原因未知！！！ ");
            finish();
        }
    }
}
