/*
 * Song entry built either from a JSON object, keeping its raw text, or from four plain values.
 */
package com.pelledor.lunci.model;

import org.json.JSONObject;

public class Child {
    private String url;
    private String name;
    private String artist;
    private String albumIcon;
    private String musicUrl;
    private String json;

    /**
     * optString without a fallback gives an empty string for a missing key, so absent fields
     * become "" rather than null; the name is read from the "songName" key.
     */
    public Child(JSONObject jsonObject) {
        json = jsonObject.toString();
        url = jsonObject.optString("url");
        name = jsonObject.optString("songName");
        artist = jsonObject.optString("artist");
        albumIcon = jsonObject.optString("albumIcon");
        musicUrl = jsonObject.optString("musicUrl");
    }

    /**
     * This form leaves musicUrl and json null, unlike the JSON form.
     */
    public Child(String url, String name, String artist, String albumIcon) {
        this.url = url;
        this.name = name;
        this.artist = artist;
        this.albumIcon = albumIcon;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumIcon() {
        return albumIcon;
    }

    public String getJson() {
        return json;
    }
}
