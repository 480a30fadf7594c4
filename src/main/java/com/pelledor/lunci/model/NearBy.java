package com.pelledor.lunci.model;

/**
 * A place found nearby: the same record as a Restaurant, kept as its own type in Msg.
 */
public class NearBy extends Restaurant {
    public NearBy(String name, String photo, String address, double latitude, double longitude,
            String distance, String direction, String tel) {
        super(name, photo, address, latitude, longitude, distance, direction, tel);
    }
}
