package com.pelledor.lunci.speech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The params of an "asr.partial" or "asr.finish" event. Missing keys keep the defaults: no
 * results, not final, no error.
 */
public class RecogResult {
    private String[] resultsRecognition;
    private String resultType;
    private int error;

    /**
     * A string that does not parse gives a result with the defaults.
     */
    public static RecogResult parseJson(String jsonStr) {
        RecogResult result = new RecogResult();
        try {
            JSONObject json = new JSONObject(jsonStr);
            result.error = json.optInt("error");
            result.resultType = json.optString("result_type");
            JSONArray results = json.optJSONArray("results_recognition");
            if (results != null) {
                result.resultsRecognition = new String[results.length()];
                for (int i = 0; i < results.length(); i++) {
                    result.resultsRecognition[i] = results.getString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }

    public boolean isFinalResult() {
        return "final_result".equals(resultType);
    }

    public boolean hasError() {
        return error != 0;
    }

    public int getError() {
        return error;
    }
}
