package com.pelledor.lunci.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Filled by Gson from a translate reply, {"from":..,"to":..,"trans_result":[{"src":..,"dst":..}]}.
 * An error reply has no trans_result, so getTransResult() then returns null.
 */
public class TranslateInfo {
    private String from;
    private String to;
    @SerializedName("trans_result")
    private List<TransResult> transResult;

    public TranslateInfo() {
    }

    public String getTo() {
        return to;
    }

    public List<TransResult> getTransResult() {
        return transResult;
    }

    public static class TransResult {
        private String src;
        private String dst;

        public String getDst() {
            return dst;
        }
    }
}
