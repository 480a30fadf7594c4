/*
 * Holds one place's details: name, photo, address, coordinates, distance, direction and phone.
 * NearBy passes all eight of its arguments straight to this constructor, so both types carry
 * exactly these fields.
 */
package com.pelledor.lunci.model;

/**
 * Fields are set only by the constructor and have no setters; nulls are stored as given.
 */
public class Restaurant {
    private String name;
    private String photo;
    private String address;
    /**
     * Coordinates are primitive doubles, so they can't be null and are 0.0 only if 0.0 was passed.
     */
    private double latitude;
    private double longitude;
    /**
     * Distance and direction are kept as the text given; nothing here computes them from the
     * coordinates.
     */
    private String distance;
    private String direction;
    private String tel;

    public Restaurant(String name, String photo, String address, double latitude, double longitude,
            String distance, String direction, String tel) {
        this.name = name;
        this.photo = photo;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.direction = direction;
        this.tel = tel;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getDirection() {
        return direction;
    }

    public String getTel() {
        return tel;
    }
}
