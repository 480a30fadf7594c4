/*
 * Captures one stock quote from a JSON object, together with that object's full text. Every value
 * is kept as the String optString returns, including prices, amounts and the time, so nothing is
 * parsed as a number or date here. Any missing key becomes an empty string, and callers must
 * convert and validate values themselves. getJson hands back the text exactly as it was at
 * construction.
 */
package com.pelledor.lunci.model;

import org.json.JSONObject;

public class Stock {

    private String json;
    private String code;
    private String changeRate;
    private String name;
    private String tradingNum;
    private String todayMax;
    private String changeAmount;
    private String todayMin;
    private String currentPrice;
    private String todayOpeningPrice;
    private String time;
    private String yesterdayClosingPrice;
    private String url;

    /**
     * Each field reads the JSON key of the same name, for example "currentPrice" into
     * currentPrice. An absent key yields "" rather than null or an exception.
     */
    public Stock(JSONObject stock) {
        this.json = stock.toString();
        code = stock.optString("code");
        changeRate = stock.optString("changeRate");
        name = stock.optString("name");
        tradingNum = stock.optString("tradingNum");
        todayMax = stock.optString("todayMax");
        changeAmount = stock.optString("changeAmount");
        todayMin = stock.optString("todayMin");
        currentPrice = stock.optString("currentPrice");
        todayOpeningPrice = stock.optString("todayOpeningPrice");
        time = stock.optString("time");
        yesterdayClosingPrice = stock.optString("yesterdayClosingPrice");
        url = stock.optString("url");
    }

    public String getCode() {
        return code;
    }

    public String getChangeRate() {
        return changeRate;
    }

    public String getName() {
        return name;
    }

    public String getTradingNum() {
        return tradingNum;
    }

    public String getTodayMax() {
        return todayMax;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public String getTodayMin() {
        return todayMin;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getTodayOpeningPrice() {
        return todayOpeningPrice;
    }

    public String getTime() {
        return time;
    }

    public String getYesterdayClosingPrice() {
        return yesterdayClosingPrice;
    }

    public String getUrl() {
        return url;
    }

    public String getJson() {
        return json;
    }
}
