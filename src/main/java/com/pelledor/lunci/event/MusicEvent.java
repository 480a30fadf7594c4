/*
 * Holds one song's url, singer, song name and album icon, plus a hasMore flag, all fixed at
 * construction.
 */
package com.pelledor.lunci.event;

public class MusicEvent {
    private String url;
    private String singer;
    private String songName;
    private String albumIcon;
    private boolean hasMore;

    /**
     * This four-argument form leaves hasMore at its default false, so getHasMore returns false
     * unless the five-argument constructor was used.
     */
    public MusicEvent(String url, String singer, String songName, String albumIcon) {
        this.url = url;
        this.singer = singer;
        this.songName = songName;
        this.albumIcon = albumIcon;
    }

    public MusicEvent(String url, String singer, String songName, String albumIcon, boolean hasMore) {
        this.url = url;
        this.singer = singer;
        this.songName = songName;
        this.albumIcon = albumIcon;
        this.hasMore = hasMore;
    }

    public String getUrl() {
        return url;
    }

    public String getSinger() {
        return singer;
    }

    public String getSongName() {
        return songName;
    }

    public String getAlbumIcon() {
        return albumIcon;
    }

    public boolean getHasMore() {
        return hasMore;
    }
}
