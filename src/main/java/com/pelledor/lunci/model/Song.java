/*
 * Holds one song, built either from explicit values or from a JSON object whose text is also kept.
 */
package com.pelledor.lunci.model;

import org.json.JSONObject;

public class Song {
    private String url;
    private String name;
    private String musicUrl;
    private String artist;
    private String albumIcon;
    private String json;

    /**
     * This constructor leaves musicUrl and json null, unlike the JSON constructor.
     */
    public Song(String url, String name, String artist, String albumIcon) {
        this.url = url;
        this.name = name;
        this.artist = artist;
        this.albumIcon = albumIcon;
    }

    /**
     * Reads the song name from the key "songName", not "name". Any missing key yields an empty
     * string rather than null.
     */
    public Song(JSONObject jsonObject) {
        json = jsonObject.toString();
        url = jsonObject.optString("url");
        name = jsonObject.optString("songName");
        artist = jsonObject.optString("artist");
        albumIcon = jsonObject.optString("albumIcon");
        musicUrl = jsonObject.optString("musicUrl");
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
    public String getJson()
    {
        return json;
    }
}
