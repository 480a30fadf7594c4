/*
 * Wraps one news item from a JSON object. It keeps the full JSON text and extracts title, picture
 * and url once at construction; a missing title falls back to a fixed text, and missing picture or
 * url become empty strings.
 */
package com.pelledor.lunci.model;

import org.json.JSONObject;

public class News {

    private String json;
    private String title;
    private String picture;
    private String url;

    public News(JSONObject news) {
        this.json = news.toString();
        title = news.optString("title","加载失败");
        picture = news.optString("picture");
        url = news.optString("url");
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getUrl() {
        return url;
    }

    public String getJson() { return json; }
}
