/*
 * Wraps one weather JSON record as display-ready strings. The constructor computes every text
 * once, so the getters only return stored values. Missing keys fall back to placeholder text, and
 * the raw JSON is kept for later reuse.
 */
package com.pelledor.lunci.model;

import org.json.JSONObject;

public class Weather {
    private String json;
    private String city;
    private String date;
    private String temperature;
    private String weather;
    private String url;

    public Weather(JSONObject data) {
        json = data.toString();
        city = data.optString("city", "未知城市");
        date = data.optString("date", "未知日期") + " 周" +
                data.optString("week", "未知");
        // Night temperature comes first: nightTemp "12" and dayTemp "20" give "12-20°". A missing
        // side shows its placeholder instead.
        temperature = data.optString("nightTemp", "未知温度") +
                "-" + data.optString("dayTemp", "未知温度") + "°";
        weather = data.optString("weather", "未知天气");
        // A missing city falls back to empty text here rather than the placeholder, so the search
        // query becomes just the weather keyword.
        url = "https://m.baidu.com/s?word=" +
                data.optString("city", "") + "天气";
    }

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }

    public String getUrl() {
        return url;
    }

    public String getJson() {
        return json;
    }
}
