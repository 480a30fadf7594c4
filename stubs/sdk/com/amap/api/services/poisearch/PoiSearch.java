/*
 * Stand-in for AMap's POI search (com.amap.api.services.poisearch), which no registry serves and
 * which asks AMap's servers. This one searches the small place table in PoiTable on the device.
 * Results reach the listener on the main looper.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        /**
         * This stub never calls it, as it has no search by id.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String mQueryString;
        private final String mCategory;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum = 1;

        /**
         * query matches a place's name or type, ctgr its type ('|' between several), city a city
         * name or city code. At least one of query and ctgr must be given.
         */
        public Query(String query, String ctgr, String city) {
            mQueryString = query;
            mCategory = ctgr;
            mCity = city;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        /**
         * Pages count from 1; 0 is taken as the first page too.
         */
        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint mCenter;
        private final int mRadiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            mCenter = center;
            mRadiusInMeters = radiusInMeters;
        }
    }

    private static final double EARTH_RADIUS = 6371000;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private final Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    /**
     * The context is ignored in this stub, while the real class uses it to reach AMap's servers.
     */
    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    /**
     * Limits the search to the circle, sorts by distance and fills distance and direction. The
     * circle takes the place of the query's city.
     */
    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    public void searchPOIAsyn() {
        // The search itself also runs on the main thread here, while the real class sends its
        // request off the main thread and only posts the result back.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (isEmpty(mQuery.mQueryString) && isEmpty(mQuery.mCategory)) {
                    mListener.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                } else {
                    mListener.onPoiSearched(search(), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private PoiResult search() {
        ArrayList<PoiItem> found = new ArrayList<>();
        for (int i = 0; i < PoiTable.PLACES.length; i++) {
            String[] place = PoiTable.PLACES[i];
            if (!matches(place)) {
                continue;
            }
            LatLonPoint point = new LatLonPoint(Double.parseDouble(place[PoiTable.LATITUDE]),
                    Double.parseDouble(place[PoiTable.LONGITUDE]));
            // Ids are the table index as text, not the real service's place ids.
            PoiItem item = new PoiItem(String.valueOf(i), point, place[PoiTable.NAME], place[PoiTable.ADDRESS]);
            item.setCityName(place[PoiTable.CITY]);
            item.setTel(place[PoiTable.TEL]);
            List<Photo> photos = new ArrayList<>();
            if (!place[PoiTable.PHOTO].isEmpty()) {
                photos.add(new Photo(place[PoiTable.NAME], place[PoiTable.PHOTO]));
            }
            item.setPhotos(photos);
            if (mBound != null) {
                int distance = distance(mBound.mCenter, point);
                if (distance > mBound.mRadiusInMeters) {
                    continue;
                }
                item.setDistance(distance);
                item.setDirection(direction(mBound.mCenter, point));
            }
            found.add(item);
        }
        if (mBound != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return a.getDistance() - b.getDistance();
                }
            });
        }

        int from = (Math.max(mQuery.mPageNum, 1) - 1) * mQuery.mPageSize;
        int to = Math.min(from + mQuery.mPageSize, found.size());
        return new PoiResult(from < to ? new ArrayList<>(found.subList(from, to)) : new ArrayList<PoiItem>());
    }

    private boolean matches(String[] place) {
        String keyword = mQuery.mQueryString;
        if (!isEmpty(keyword) && !place[PoiTable.NAME].contains(keyword) && !place[PoiTable.TYPE].contains(keyword)) {
            return false;
        }
        if (!isEmpty(mQuery.mCategory)) {
            boolean inCategory = false;
            for (String category : mQuery.mCategory.split("\\|")) {
                if (!category.isEmpty() && place[PoiTable.TYPE].contains(category)) {
                    inCategory = true;
                }
            }
            if (!inCategory) {
                return false;
            }
        }
        // A city given here filters strictly, while the real search only prefers it unless the
        // query's city limit is set, which this stub's Query has no setter for.
        String city = mQuery.mCity;
        // "北京", "北京市" and "010" all name the city.
        return mBound != null || isEmpty(city) || place[PoiTable.CITY].startsWith(city)
                || city.startsWith(place[PoiTable.CITY]) || city.equals(place[PoiTable.CITY_CODE]);
    }

    /**
     * Haversine distance in metres.
     */
    private static int distance(LatLonPoint from, LatLonPoint to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
    }

    /**
     * The compass point of to as seen from from.
     */
    private static String direction(LatLonPoint from, LatLonPoint to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        return DIRECTIONS[(int) Math.round((bearing + 360) / 45) % 8];
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
