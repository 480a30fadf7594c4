/*
 * Radio track record built from explicit values or from a JSON object; only the JSON form keeps
 * the raw text in json.
 */
package com.pelledor.lunci.model;

import org.json.JSONObject;

public class Fm {
    private String albumName;
    private String albumIcon;
    private String trackUrl;
    private String trackTitle;
    private int duration;
    private String json;
    private int playCount;
    private long updateTime;

    /**
     * This form leaves json null, so getJson returns null for tracks built from plain values.
     */
    public Fm(int duration, String albumName, String albumIcon, String trackUrl, String trackTitle, int playCount, long updateTime) {
        this.duration = duration;
        this.albumName = albumName;
        this.albumIcon = albumIcon;
        this.trackUrl = trackUrl;
        this.trackTitle = trackTitle;
        this.playCount = playCount;
        this.updateTime = updateTime;
    }

    /**
     * Missing string keys fall back to "unkonwn" and numbers to 0; for example {"track_title":"T"}
     * gives albumName "unkonwn", duration 0 and updateTime 0. The created_at value is read as a
     * long into updateTime, and play_url_64 becomes trackUrl.
     */
    public Fm(JSONObject jsonObject) {
        json = jsonObject.toString();
        albumName = jsonObject.optString("album_title", "unkonwn");
        albumIcon = jsonObject.optString("cover_url_large", "unkonwn");
        trackUrl = jsonObject.optString("play_url_64", "unkonwn");
        trackTitle = jsonObject.optString("track_title", "unkonwn");
        playCount = jsonObject.optInt("play_count", 0);
        updateTime = jsonObject.optLong("created_at", 0);
        duration = jsonObject.optInt("duration", 0);
    }

    public String getJson() {
        return json;
    }

    public int getDuration() {
        return duration;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumIcon() {
        return albumIcon;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public int getPlayCount() {
        return playCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
