// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.RecognizerResult (dictation JSON).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
