/*
 * Wraps the AMap location and POI-search SDKs in static helpers that report results through
 * callback interfaces. getLocation takes a single high-accuracy fix, stores city, latitude and
 * longitude in the shared Configs fields, releases its client, and then forwards the fix to the
 * caller. getPosition uses getLocation to turn a place name into coordinates from the first POI
 * hit. getRestaurants and getNearBy run ten-result POI searches around either the current fix or a
 * resolved point, and convert the hits into Restaurant or NearBy models. Results arrive
 * asynchronously in SDK callbacks, so callers must act inside their listeners, not after the call
 * returns.
 */
package com.pelledor.lunci.util;

import android.Manifest;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelledor.lunci.Configs;
import com.pelledor.lunci.event.ShowToastEvent;
import com.pelledor.lunci.model.NearBy;
import com.pelledor.lunci.model.Restaurant;
import com.pelledor.lunci.speech.MySpeechSynthesizer;
import com.pelledor.lunci.speech.XFSynthesizer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocationUtil
{
    /**
     * Callback for getPosition; onFailure receives the AMap search result code from the failed POI
     * search, not one of the ERROR_ constants below.
     */
    public interface OnPositionLocatedListener
    {
        void onLocation(double latitude, double longitude);

        void onFailure(int errorCode);
    }

    /**
     * Callback for getRestaurants; every onFailure call in that method passes one of this class's
     * ERROR_ constants.
     */
    public interface OnRestaurantResultListener
    {
        void onRestaurantResult(List<Restaurant> restaurantList);

        void onFailure(int errorCode);
    }


    /**
     * Callback for getNearBy; failures carry ERROR_LOCATION_FAILED or ERROR_POI_SEARCH_FAILED.
     */
    public interface OnNearByResultListener
    {
        void onNearByResult(List<NearBy> nearByList);

        void onFailure(int errorCode);
    }

    /**
     * Reported when no fix was obtained. getRestaurants also uses it when resolving a named poi
     * fails, and getNearBy uses it when poi is empty.
     */
    public static final int ERROR_LOCATION_FAILED = -1;
    /**
     * Reported when the POI search returns a non-success code, or when a search around the current
     * fix finds nothing.
     */
    public static final int ERROR_POI_SEARCH_FAILED = -2;
    /**
     * Only getRestaurants with a named poi uses this, when the search around the resolved point
     * returns an empty list.
     */
    public static final int ERROR_POI_SEARCH_NULL = -3;


    /**
     * Refreshes the cached Configs location in the background and calls nothing back, so callers
     * read Configs.CITY, LATITUDE and LONGITUDE later. The client is created only after the
     * coarse-location permission is granted; on denial, a toast event explaining why the
     * permission is needed is posted instead.
     */
    public static void refreshLocation() {
        PermissionUtil.requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtil.OnResult() {
            @Override
            public void onSuccess() {
                // A fresh client for each request; both branches of the listener stop and destroy
                // it, so it is never reused.
                final AMapLocationClient _locationClient = new AMapLocationClient(Configs.APP_CONTEXT);
                AMapLocationClientOption _clientOption = new AMapLocationClientOption();
                // Battery-saving mode with a one-shot fix, since only the city and rough
                // coordinates are cached.
                _clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                _clientOption.setOnceLocation(true);
                _locationClient.setLocationOption(_clientOption);

                AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation amapLocation) {
                        // A null location or any non-success code counts as failure, and Configs
                        // keeps its previous values in that case.
                        if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                            //可在其中解析amapLocation获取相应内容。
                            Configs.CITY = amapLocation.getCity();
                            Configs.LATITUDE = amapLocation.getLatitude();
                            Configs.LONGITUDE = amapLocation.getLongitude();

                            _locationClient.stopLocation();
                            _locationClient.onDestroy();
                        } else {
                            // The user sees the failure through an EventBus toast event; the error
                            // code and info go only to the log, and only when a location object
                            // exists.
                            EventBus.getDefault().post(ShowToastEvent.getInstance("定位失败，请打开网络"));
                            _locationClient.stopLocation();
                            _locationClient.onDestroy();
                            if (amapLocation != null) {
                                LogUtil.e("AmapError location Error, ErrCode: %s\nerrInfo: %s",
                                        amapLocation.getErrorCode(), amapLocation.getErrorInfo());
                            }
                        }
                    }
                };
                _locationClient.setLocationListener(mAMapLocationListener);
                _locationClient.startLocation();
            }

            @Override
            public void onFailed(int i) {
                EventBus.getDefault().post(ShowToastEvent.getInstance("蓝牙智能耳机需要定位权限以更好地为您提供天气查询等地理相关的服务"));
            }
        });
    }

    /**
     * Takes one fix and hands it to listener whether it succeeded or not, so the caller must check
     * the error code itself. On success the fix also overwrites Configs.CITY, LATITUDE and
     * LONGITUDE. The permission request is sent but not awaited; the client starts straight away.
     */
    public static void getLocation(final AMapLocationListener listener) {
        PermissionUtil.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        final AMapLocationClient _locationClient = new AMapLocationClient(Configs.APP_CONTEXT);
        AMapLocationClientOption _clientOption = new AMapLocationClientOption();
        // High-accuracy one-shot mode, unlike refreshLocation's battery-saving mode, because
        // callers use these coordinates as centres for POI search bounds.
        _clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        _clientOption.setOnceLocation(true);
        _locationClient.setLocationOption(_clientOption);

        AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //可在其中解析amapLocation获取相应内容。
                    Configs.CITY = amapLocation.getCity();
                    Configs.LATITUDE = amapLocation.getLatitude();
                    Configs.LONGITUDE = amapLocation.getLongitude();

                    // The client is stopped and destroyed before the caller's listener runs, so
                    // each call owns and discards its own client.
                    _locationClient.stopLocation();
                    _locationClient.onDestroy();
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                    EventBus.getDefault().post(ShowToastEvent.getInstance("定位失败，请打开网络"));
                    _locationClient.stopLocation();
                    _locationClient.onDestroy();
                    if (amapLocation != null) {
                        LogUtil.e("AmapError location Error, ErrCode: %s\nerrInfo: %s",
                                amapLocation.getErrorCode(), amapLocation.getErrorInfo());
                    }
                }

                // Runs after every SDK callback, including the null case, so a listener can
                // receive null; the listeners in this class check for null before reading the fix.
                listener.onLocationChanged(amapLocation);
            }
        };
        _locationClient.setLocationListener(mAMapLocationListener);
        _locationClient.startLocation();
    }

    /**
     * Turns a place name within city into coordinates, reporting the latitude and longitude of the
     * first POI hit. It first asks getLocation for a fix. If that fails, it still searches by name
     * and city, only without a radius limit, and also posts the network toast. A failed search is
     * spoken aloud, logged, and reported with the search result code.
     */
    public static void getPosition(final String name, final String city, final OnPositionLocatedListener listener) {
        PermissionUtil.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        getLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    // A null type means no category filter; the city argument scopes the search.
                    PoiSearch.Query _query = new PoiSearch.Query(name, null, city);
                    // One result on page zero, because only the top-ranked hit is used.
                    _query.setPageSize(1);
                    _query.setPageNum(0);
                    PoiSearch _poiSearch = new PoiSearch(Configs.APP_CONTEXT, _query);

                    // Generic category words (gas station, hospital, school, internet cafe, hotel,
                    // guesthouse, shopping mall, parking lot) would match many places across the
                    // city. For these, the search is bounded to a 10000 radius around the current
                    // fix. For example, "医院" yields a hospital inside that circle, while a
                    // specific landmark name stays a plain city search.
                    if (name.equals("加油站") || name.equals("医院") || name.equals("学校") || name.equals("网吧") ||
                            name.equals("酒店") || name.equals("宾馆") || name.equals("商场") || name.equals("停车场")) {
                        _poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(aMapLocation.getLatitude(),
                                aMapLocation.getLongitude()), 10000));
                    }

                    _poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult poiResult, int rCode) {
                            if (rCode == AMapException.CODE_AMAP_SUCCESS && poiResult != null) {
                                List<PoiItem> _poiItems = poiResult.getPois();
                                // A successful search with an empty list falls through to the
                                // failure path below.
                                if (!_poiItems.isEmpty()) {
                                    listener.onLocation(_poiItems.get(0).getLatLonPoint().getLatitude(),
                                            _poiItems.get(0).getLatLonPoint().getLongitude());

                                    return;
                                }
                            }

                            // The Configs licence flag chooses the speech engine; both engines
                            // speak the same failure sentence naming the place.
                            if(Configs.XF_NO_ENOUGH_LICENSE){
                                MySpeechSynthesizer.getInstance().speak("对地点" + name + "定位失败", false);
                            }else{
                                XFSynthesizer.getInstance().speak("对地点" + name + "定位失败", false);
                            }
                            // rCode is passed through unchanged, so callers see the SDK's code
                            // rather than one of this class's constants.
                            LogUtil.e("Poi搜索失败(%s %s)，errorCode: %s", name, city, rCode);
                            listener.onFailure(rCode);
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {

                        }
                    });
                    _poiSearch.searchPOIAsyn();
                } else {
                    // 定位失败,那就尝试不添加限定条件直接搜索城市
                    PoiSearch.Query _query = new PoiSearch.Query(name, null, city);
                    // The same one-result query as the located path, only without the bound.
                    _query.setPageSize(1);
                    _query.setPageNum(0);
                    PoiSearch _poiSearch = new PoiSearch(Configs.APP_CONTEXT, _query);

                    _poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult poiResult, int rCode) {
                            if (rCode == AMapException.CODE_AMAP_SUCCESS && poiResult != null) {
                                ArrayList<PoiItem> _poiItems = poiResult.getPois();
                                if (!_poiItems.isEmpty()) {
                                    listener.onLocation(_poiItems.get(0).getLatLonPoint().getLatitude(),
                                            _poiItems.get(0).getLatLonPoint().getLongitude());

                                    return;
                                }
                            }
                            if(Configs.XF_NO_ENOUGH_LICENSE){
                                MySpeechSynthesizer.getInstance().speak("对地点" + name + "定位失败", false);
                            }else{
                                XFSynthesizer.getInstance().speak("对地点" + name + "定位失败", false);
                            }
                            LogUtil.e("Poi搜索失败(%s %s)，errorCode: %s", name, city, rCode);
                            listener.onFailure(rCode);
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {

                        }
                    });

                    // The search starts before the toast is posted, and its callback arrives later
                    // and may still succeed, so the user can see the failure toast and still get
                    // coordinates.
                    _poiSearch.searchPOIAsyn();
                    EventBus.getDefault().post(ShowToastEvent.getInstance("定位失败，请打开网络"));
                    if (aMapLocation != null) {
                        LogUtil.e("AmapError location Error, ErrCode: %s\nerrInfo: %s",
                                aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                    }
                }
            }
        });
    }

    /**
     * Finds up to ten catering-category POIs that match keyword. With an empty poi, the search
     * centres on the current fix and uses that fix's city code. Otherwise poi is first resolved
     * through getPosition within city, and the search centres on that point. Results come back as
     * a non-empty list through onRestaurantResult, and failures as an ERROR_ constant through
     * onFailure.
     */
    public static void getRestaurants(final String keyword, String poi, final String city,
                                      final OnRestaurantResultListener onRestaurantResultListener) {
        // An empty poi means "around the device"; a named poi means the search centres on wherever
        // that name resolves in city.
        if(StrUtil.isEmptyString(poi)){
            PermissionUtil.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            getLocation(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        // The category string limits hits to catering services; the city code here
                        // comes from the fix, not from the city argument.
                        PoiSearch.Query query = new PoiSearch.Query(keyword, "餐饮服务",
                                aMapLocation.getCityCode());
                        // Ten results, with the page number left at the SDK default.
                        query.setPageSize(10);
                        PoiSearch poiSearch = new PoiSearch(Configs.APP_CONTEXT, query);

                        // Radius 10000 around the device's fix, the same radius getPosition uses
                        // for generic category words.
                        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
                                aMapLocation.getLatitude(), aMapLocation.getLongitude()), 10000));

                        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                            @Override
                            public void onPoiSearched(PoiResult poiResult, int rCode) {
                                // Only the result code is checked before the list is read.
                                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                                    ArrayList<PoiItem> poiList = poiResult.getPois();
                                    if(poiList.isEmpty()) {
                                        onRestaurantResultListener.onFailure(ERROR_POI_SEARCH_FAILED);
                                    } else {
                                        List<Restaurant> _restaurantList = new ArrayList<>();
                                        for (PoiItem poiItem : poiList) {
                                            // Takes the first photo URL, or null when the POI has
                                            // none; the integer distance becomes a string, so 350
                                            // becomes "350".
                                            _restaurantList.add(new Restaurant(
                                                    poiItem.getTitle(),
                                                    poiItem.getPhotos().isEmpty() ? null : poiItem.getPhotos().get(0).getUrl(),
                                                    poiItem.getSnippet(),
                                                    poiItem.getLatLonPoint().getLatitude(),
                                                    poiItem.getLatLonPoint().getLongitude(),
                                                    String.valueOf(poiItem.getDistance()),
                                                    poiItem.getDirection(),
                                                    poiItem.getTel()));
                                        }
                                        if (!_restaurantList.isEmpty()) {
                                            onRestaurantResultListener.onRestaurantResult(_restaurantList);
                                        } else {
                                            onRestaurantResultListener.onFailure(ERROR_POI_SEARCH_FAILED);
                                        }
                                    }
                                } else {
                                    onRestaurantResultListener.onFailure(ERROR_POI_SEARCH_FAILED);

                                }
                            }
                            @Override
                            public void onPoiItemSearched(PoiItem poiItem, int i) {}
                        });
                        poiSearch.searchPOIAsyn();
                    } else {
                        onRestaurantResultListener.onFailure(ERROR_LOCATION_FAILED);
                    }
                }
            });
        } else{
            // Resolves poi to coordinates first; the restaurant search starts only inside
            // onLocation.
            getPosition(poi, city, new OnPositionLocatedListener() {
                @Override
                public void onLocation(double latitude, double longitude) {
                    // This path scopes the search with the caller's city argument, not a city
                    // code.
                    PoiSearch.Query query = new PoiSearch.Query(keyword, "餐饮服务", city);
                    query.setPageSize(10);
                    PoiSearch poiSearch = new PoiSearch(Configs.APP_CONTEXT, query);

                    poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 10000));
                    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult poiResult, int rCode) {
                            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                                ArrayList<PoiItem> poiList = poiResult.getPois();
                                // Unlike the current-location path, an empty hit list here reports
                                // ERROR_POI_SEARCH_NULL, so callers can tell "nothing near that
                                // place" apart from other failures.
                                if(poiList.isEmpty()){
                                    onRestaurantResultListener.onFailure(ERROR_POI_SEARCH_NULL);
                                } else {
                                    List<Restaurant> _restaurantList = new ArrayList<>();
                                    for (PoiItem poiItem : poiList) {
                                        _restaurantList.add(new Restaurant(
                                                poiItem.getTitle(),
                                                poiItem.getPhotos().isEmpty() ? null : poiItem.getPhotos().get(0).getUrl(),
                                                poiItem.getSnippet(),
                                                poiItem.getLatLonPoint().getLatitude(),
                                                poiItem.getLatLonPoint().getLongitude(),
                                                String.valueOf(poiItem.getDistance()),
                                                poiItem.getDirection(),
                                                poiItem.getTel()));
                                    }
                                    if (!_restaurantList.isEmpty()) {
                                        onRestaurantResultListener.onRestaurantResult(_restaurantList);
                                    }else {
                                        onRestaurantResultListener.onFailure(ERROR_POI_SEARCH_FAILED);
                                    }
                                }
                            } else {
                                onRestaurantResultListener.onFailure(ERROR_POI_SEARCH_FAILED);
                            }
                        }
                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {}
                    });
                    poiSearch.searchPOIAsyn();
                }

                @Override
                public void onFailure(int errorCode) {
                    // getPosition's SDK code is dropped and replaced with ERROR_LOCATION_FAILED,
                    // so a failure to resolve the name looks like a location failure to the
                    // caller.
                    onRestaurantResultListener.onFailure(ERROR_LOCATION_FAILED);
                }
            });
        }
    }

    /**
     * Lists up to ten POIs that match poi within 5000 of the current fix, as NearBy models. Here
     * poi is the search keyword, not a place to centre on. An empty poi fails at once with
     * ERROR_LOCATION_FAILED, before any permission or location request.
     */
    public static void getNearBy(final String poi, final String city,
                                      final OnNearByResultListener onNearByResultListener) {
        if(StrUtil.isEmptyString(poi)){
            onNearByResultListener.onFailure(ERROR_LOCATION_FAILED);
        } else{
            PermissionUtil.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            getLocation(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        // The empty type string applies no category filter; the city argument
                        // scopes the query, and the bound limits it to the area around the device.
                        PoiSearch.Query query = new PoiSearch.Query(poi, "", city);
                        query.setPageSize(10);
                        PoiSearch poiSearch = new PoiSearch(Configs.APP_CONTEXT, query);

                        // Half the radius that getRestaurants uses, so only closer places are
                        // listed.
                        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
                                aMapLocation.getLatitude(), aMapLocation.getLongitude()), 5000));

                        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                            @Override
                            public void onPoiSearched(PoiResult poiResult, int rCode) {
                                // Non-success codes and empty lists both map to
                                // ERROR_POI_SEARCH_FAILED, while a missing fix maps to
                                // ERROR_LOCATION_FAILED.
                                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                                    ArrayList<PoiItem> poiList = poiResult.getPois();
                                    if(poiList.isEmpty()) {
                                        onNearByResultListener.onFailure(ERROR_POI_SEARCH_FAILED);
                                    } else {
                                        List<NearBy> _nearByList = new ArrayList<>();
                                        for (PoiItem poiItem : poiList) {
                                            _nearByList.add(new NearBy(
                                                    poiItem.getTitle(),
                                                    poiItem.getPhotos().isEmpty() ? null : poiItem.getPhotos().get(0).getUrl(),
                                                    poiItem.getSnippet(),
                                                    poiItem.getLatLonPoint().getLatitude(),
                                                    poiItem.getLatLonPoint().getLongitude(),
                                                    String.valueOf(poiItem.getDistance()),
                                                    poiItem.getDirection(),
                                                    poiItem.getTel()));
                                        }
                                        if (!_nearByList.isEmpty()) {
                                            onNearByResultListener.onNearByResult(_nearByList);
                                        } else {
                                            onNearByResultListener.onFailure(ERROR_POI_SEARCH_FAILED);
                                        }
                                    }
                                } else {
                                    onNearByResultListener.onFailure(ERROR_POI_SEARCH_FAILED);

                                }
                            }
                            @Override
                            public void onPoiItemSearched(PoiItem poiItem, int i) {}
                        });
                        poiSearch.searchPOIAsyn();
                    } else {
                        onNearByResultListener.onFailure(ERROR_LOCATION_FAILED);
                    }
                }
            });
        }
    }

}
