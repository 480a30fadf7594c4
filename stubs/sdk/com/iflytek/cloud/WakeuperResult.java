// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.WakeuperResult.
package com.iflytek.cloud;

import org.json.JSONObject;

public class WakeuperResult {
    private final String json;

    /** heard: the text Android's recognizer heard, given as the keyword. */
    WakeuperResult(String heard) {
        json = "{\"sst\":\"wakeup\",\"keyword\":" + JSONObject.quote(heard) + "}";
    }

    public String getResultString() {
        return json;
    }
}
