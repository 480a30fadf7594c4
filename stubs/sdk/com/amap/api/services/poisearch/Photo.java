/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which no registry serves.
 */
package com.amap.api.services.poisearch;

public class Photo {

    private final String mTitle;
    private final String mUrl;

    public Photo(String title, String url) {
        mTitle = title;
        mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }
}
