/*
 * Wraps a link read from a JSON object and keeps its text. A missing text, url or hint falls back
 * to a fixed default, so no getter returns an empty value for an absent key.
 */
package com.pelledor.lunci.model;

import org.json.JSONObject;

public class Url {
    private String json;
    private String text;
    private String url;
    private String hint;

    public Url(JSONObject u) {
        this.json = u.toString();
        text = u.optString("text", "未知网址");
        url = u.optString("url", "https://www.hao123.com/");
        hint = u.optString("hint", "打开网址");
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getHint() {
        return hint;
    }

    public String getJson() {
        return json;
    }
}
