package com.pelledor.lunci.event;

public class UpdateMusicProgressEvent {
    private String url;

    /**
     * Holds the URL of the track being played, stored as given.
     */
    public UpdateMusicProgressEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
