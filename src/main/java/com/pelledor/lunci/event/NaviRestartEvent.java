package com.pelledor.lunci.event;

/**
 * Fields are set only by the constructor and have no setters; from may be null.
 */
public class NaviRestartEvent {
    private String from;
    private String fromCity;
    private String to;
    private String toCity;

    public NaviRestartEvent(String from, String fromCity, String to, String toCity) {
        this.from = from;
        this.fromCity = fromCity;
        this.to = to;
        this.toCity = toCity;
    }

    public String getFrom() {
        return from;
    }

    public String getFromCity() {
        return fromCity;
    }

    public String getTo() {
        return to;
    }

    public String getToCity() {
        return toCity;
    }
}
