package com.pelledor.lunci.backend;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Map rules of the backend stand-in: where am I or where a place is (map/position), restaurants
 * (restaurant), other places nearby (nearBy) and navigation (map/navigation). Only the wording is
 * read: places and cities are taken from it, the searching is the app's. A city not named is the
 * one the request's "location" gives, where the app is.
 */
class MapReplies implements BotBackend.Replier {
    private static final Pattern CITY = Pattern.compile("^(北京|上海|天津|重庆|广州|深圳|杭州|南京|成都|武汉|西安)(?:市?的|市|$)(.*)$");
    private static final Pattern NAVIGATION = Pattern.compile("^(?:从(.+?))?(?:导航|带我)(?:到|去)(.+)$");
    private static final Pattern RESTAURANT = Pattern.compile("^(.*?)附近(?:的|有什么|有哪些|有)*(.*?)(?:餐馆|餐厅|饭店|饭馆|美食|好吃的)$");
    private static final Pattern NEAR_BY = Pattern.compile("^附近(?:的|有什么|有哪些|有没有|有)*(.+)$");
    private static final Pattern POSITION = Pattern.compile("^(.+?)在(?:哪|哪里|哪儿|什么地方)$");

    @Override
    public JSONObject reply(String message, JSONObject request) throws Exception {
        String text = message.replaceAll("[吗呢啊]?[？?。！!]*$", "");
        String here = request.optString("location");
        Matcher matcher = NAVIGATION.matcher(text);
        if (matcher.find()) {
            String[] from = place(matcher.group(1), here);
            String[] to = place(matcher.group(2), here);
            JSONObject reply = BotBackend.answer("map", "MAP", "即将为您导航到" + matcher.group(2));
            reply.getJSONObject("data").put("operation", "navigation").put("to", to[0]).put("to_city", to[1])
                    .put("from", from[0]).put("from_city", from[1]);
            return reply;
        }
        matcher = RESTAURANT.matcher(text);
        if (matcher.find()) {
            String[] poi = place(matcher.group(1), "");
            JSONObject reply = BotBackend.answer("restaurant", "RESTAURANT", "为您找到以下餐馆");
            reply.getJSONObject("data").put("keyword", matcher.group(2)).put("poi", poi[0]).put("city", poi[1]);
            return reply;
        }
        matcher = NEAR_BY.matcher(text);
        if (matcher.find()) {
            JSONObject reply = BotBackend.answer("nearBy", "MAP", "为您找到附近的" + matcher.group(1));
            reply.getJSONObject("data").put("poi", matcher.group(1));
            return reply;
        }
        matcher = POSITION.matcher(text);
        boolean self = text.matches("^我(?:现在)?(?:的位置|在(?:哪|哪里|哪儿|什么地方))$");
        if (self || matcher.find()) {
            String[] poi = self ? new String[] {"", ""} : place(matcher.group(1), "");
            JSONObject reply = BotBackend.answer("map", "MAP", self ? "正在为您定位" : "为您找到" + poi[0]);
            reply.getJSONObject("data").put("operation", "position").put("poi", poi[0]).put("city", poi[1]);
            return reply;
        }
        return null;
    }

    /**
     * The place and the city of words such as "上海的外滩" or "天安门"; a city alone is the city
     * with no place. A city name is cut off only before "市", "的" or the end, so "北京大学" stays whole. Missing words give an empty place in the given city.
     */
    private static String[] place(String words, String city) {
        if (words == null) {
            return new String[] {"", city};
        }
        Matcher matcher = CITY.matcher(words);
        return matcher.find() ? new String[] {matcher.group(2), matcher.group(1)} : new String[] {words, city};
    }
}
