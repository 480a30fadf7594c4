package com.pelledor.lunci;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's geocoder. Robolectric's own shadow answers only a Geocoder the test holds; with this
 * one (given in robolectric.properties) every Geocoder the app makes answers with the addresses of
 * where the device is, which Host sets.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {
    static final List<Address> ADDRESSES = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
    }
}
