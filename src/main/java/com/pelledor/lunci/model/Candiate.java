/*
 * Builds a read-only candidate from a JSON object, keeping the raw JSON text alongside the parsed
 * fields.
 */
package com.pelledor.lunci.model;

import org.json.JSONObject;

public class Candiate {
    private String json;
    private String name;
    private String phone;
    private String content;
    private String type;
    private int index;

    /**
     * Missing keys fall back to defaults: name and num to "无", content to empty, type to "call"
     * and index to -1; for example {"name":"A"} gives phone "无" and index -1.
     */
    public Candiate(JSONObject jsonObject) {
        json = jsonObject.toString();
        name = jsonObject.optString("name", "无");
        phone = jsonObject.optString("num", "无");
        content = jsonObject.optString("content", "");
        type = jsonObject.optString("type", "call");
        index = jsonObject.optInt("index", -1);
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getJson() {
        return json;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }
}
