package com.pelledor.lunci.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Card rules of the backend stand-in: weather, stocks, news, web sites, recipes, pictures,
 * translation, launching apps and device settings, each computed from the message with the small
 * tables below. The pages and pictures the replies point at, and the cookbook search, are served by
 * {@link Pages} under "/cards/" of the stand-in itself.
 */
class CardReplies implements BotBackend.Replier {
    /**
     * The stand-in's address, which the replies' links start with.
     */
    static String sHost;

    /**
     * City, then three days from today of {weather, night temperature, day temperature}.
     */
    private static final Object[][] WEATHER = {
            {"北京", new String[][]{{"晴", "-3", "8"}, {"多云转晴", "-1", "10"}, {"阴", "0", "6"}}},
            {"上海", new String[][]{{"多云", "9", "15"}, {"小雨", "8", "12"}, {"阴转小雨", "7", "11"}}},
            {"哈尔滨", new String[][]{{"小雪", "-18", "-9"}, {"晴", "-20", "-11"}, {"多云", "-16", "-7"}}},
            {"广州", new String[][]{{"雷阵雨", "19", "26"}, {"阵雨", "18", "25"}, {"多云", "17", "27"}}}};
    private static final String[] DAYS = {"今天", "明天", "后天"};

    /**
     * Word in the message, name, code, yesterday's close, today's opening, current, high, low,
     * volume.
     */
    private static final String[][] STOCKS = {
            {"腾讯", "腾讯控股", "00700", "368.20", "369.00", "372.60", "374.80", "366.40", "1523万"},
            {"阿里", "阿里巴巴", "09988", "76.35", "76.10", "75.20", "76.50", "74.85", "4870万"},
            {"茅台", "贵州茅台", "600519", "1688.00", "1690.50", "1702.30", "1710.00", "1685.20", "312万"},
            {"平安", "平安银行", "000001", "10.52", "10.50", "10.47", "10.58", "10.41", "9856万"}};

    /**
     * Category, title, text; item i has the page "news/i" and the picture "picture/news<i>.png".
     */
    private static final String[][] NEWS = {
            {"科技", "新一代手机芯片发布，能效提升三成", "新芯片采用更先进的工艺，同等性能下功耗明显降低。"},
            {"体育", "城市马拉松周末开跑，三万名选手参赛", "赛事沿江而行，沿途设有二十个补给站。"},
            {"财经", "多地发放消费券，带动假期消费", "消费券覆盖餐饮、零售和文旅，使用期限为一个月。"},
            {"社会", "地铁新线今日开通，沿线居民出行更方便", "新线全长二十二公里，设车站十六座。"}};

    /**
     * Name in the message, page name.
     */
    private static final String[][] SITES = {
            {"百度", "baidu"}, {"新浪", "sina"}, {"淘宝", "taobao"}, {"知乎", "zhihu"}};

    /**
     * Name, ingredients, steps.
     */
    private static final String[][] RECIPES = {
            {"红烧肉", "五花肉、冰糖、生抽、老抽、料酒、姜", "五花肉切块焯水；小火炒化冰糖，下肉翻炒上色；加料酒、生抽、老抽和热水，小火炖一小时后大火收汁。"},
            {"糖醋排骨", "排骨、白糖、醋、生抽、料酒", "排骨焯水后煎至金黄；加料酒、生抽、醋、白糖和清水，焖二十分钟后收汁。"},
            {"西红柿炒鸡蛋", "西红柿、鸡蛋、葱、盐、白糖", "鸡蛋打散炒熟盛出；西红柿切块炒出汁，加盐和少许白糖，倒入鸡蛋翻匀。"},
            {"宫保鸡丁", "鸡胸肉、花生米、干辣椒、花椒、葱", "鸡丁用淀粉抓匀滑熟；爆香干辣椒和花椒，下鸡丁和葱段，淋碗汁，撒花生米。"},
            {"麻婆豆腐", "豆腐、牛肉末、郫县豆瓣、花椒粉、葱", "豆腐切块焯水；炒香肉末和豆瓣，加水下豆腐煮五分钟，勾芡后撒花椒粉和葱花。"}};

    /**
     * Word in the message, picture name, colour; the news pictures take their colours from here too.
     */
    private static final Object[][] PICTURES = {
            {"猫", "cat", 0xF5A623}, {"狗", "dog", 0x8B5A2B}, {"海", "sea", 0x1E88E5},
            {"", "news0", 0x43A047}, {"", "news1", 0xE53935}, {"", "news2", 0xFDD835}, {"", "news3", 0x8E24AA}};

    private static final String[][] TRANSLATIONS = {
            {"你好", "Hello"}, {"谢谢", "Thank you"}, {"再见", "Goodbye"}, {"早上好", "Good morning"}, {"晚安", "Good night"}};

    /**
     * Words in the message, option, its name in the reply.
     */
    private static final String[][] OPTIONS = {
            {"音量|声音|静音", "volume", "音量"}, {"亮度", "brightness", "亮度"}, {"蓝牙", "bluetooth", "蓝牙"},
            {"wifi|WiFi|WIFI|无线网", "wifi", "WiFi"}, {"移动网络|移动数据|数据网络", "network", "移动网络"},
            {"飞行模式", "airplane_mode", "飞行模式"}};

    /**
     * Words in the message, value, its verb in the reply; tried in this order.
     */
    private static final String[][] VALUES = {
            {"调大|大一点|增大|加大|调高|高一点|提高|调亮|亮一点", "up", "调高"},
            {"调小|小一点|减小|调低|低一点|降低|调暗|暗一点", "down", "调低"},
            {"关|静音", "off", "关闭"}, {"开", "on", "打开"}, {"", "check", "打开"}};

    private static final Pattern TRANSLATE = Pattern.compile("^(?:把)?(.+?)(?:翻译成|用)(?:英文|英语)");
    private static final Pattern WEB = Pattern.compile("^(?:打开|进入|访问)?(.+?)的?(?:网站|官网|网页)$");
    private static final Pattern COOKBOOK = Pattern.compile("^(?:请问|教我)?(.+?)(?:怎么做|的做法|怎么烧|怎么炒)");
    private static final Pattern LAUNCH = Pattern.compile("^(?:打开|启动|运行)(.+?)(?:应用|软件|app)?$");

    @Override
    public JSONObject reply(String message, JSONObject request) throws Exception {
        Matcher matcher = TRANSLATE.matcher(message);
        if (matcher.find()) {
            JSONObject reply = BotBackend.answer("chat", "TRANSLATION", "为您翻译" + matcher.group(1));
            String english = find(TRANSLATIONS, matcher.group(1));
            if (english != null) {
                reply.getJSONObject("data").put("translate", english);
            }
            return reply;
        }
        if (message.matches(".*(天气|下雨).*")) {
            return weather(message, request.optString("location"));
        }
        if (message.matches(".*(股票|股价|行情).*")) {
            return stock(message);
        }
        if (message.contains("新闻")) {
            return news(message);
        }
        if (message.matches(".*(图片|照片).*")) {
            for (Object[] picture : PICTURES) {
                if (!picture[0].equals("") && message.contains((String) picture[0])) {
                    return BotBackend.answer("chat", "PICTURE", sHost + "cards/picture/" + picture[1] + ".png");
                }
            }
            return BotBackend.answer("chat", "PICTURE", "很抱歉，没有找到这样的图片");
        }
        matcher = COOKBOOK.matcher(message);
        boolean keyword = matcher.find();
        if (keyword || message.matches(".*(菜谱|食谱).*")) {
            JSONObject reply = BotBackend.answer("cookbook", "COOKBOOK", "为您打开菜谱");
            if (keyword) {
                reply.put("text_read", "为您找到" + matcher.group(1) + "的做法").getJSONObject("data")
                        .put("keyword", matcher.group(1)).put("url", sHost + "cards/cookbook/search");
            } else {
                reply.getJSONObject("data").put("url", sHost + "cards/cookbook/");
            }
            return reply;
        }
        for (String[] option : OPTIONS) {
            if (Pattern.compile(option[0]).matcher(message).find()) {
                return settings(message, option);
            }
        }
        matcher = WEB.matcher(message);
        if (matcher.find()) {
            String page = find(SITES, matcher.group(1));
            if (page == null) {
                return BotBackend.answer("chat", "WEB", "很抱歉，没有找到" + matcher.group(1) + "的网址");
            }
            JSONObject reply = BotBackend.answer("web", "WEB", "正在为您打开" + matcher.group(1));
            reply.getJSONObject("data").put("text", matcher.group(1)).put("url", sHost + "cards/web/" + page)
                    .put("hint", "打开网址");
            return reply;
        }
        matcher = LAUNCH.matcher(message);
        if (matcher.find()) {
            JSONObject reply = BotBackend.answer("launch", "APP", "正在为您打开" + matcher.group(1));
            reply.getJSONObject("data").put("keyword", matcher.group(1));
            return reply;
        }
        return null;
    }

    /**
     * The city named in the message (or the request's location) with its days; a city the table
     * lacks gets an empty list and a text that says so.
     */
    private static JSONObject weather(String message, String location) throws Exception {
        String city = message.replaceAll("查一下|查询|查|看看|看一下|今天|明天|后天|的|天气|怎么样|会下雨|下雨|吗|？|\\?", "");
        if (city.isEmpty()) {
            city = location.replaceAll("市$", "");
        }
        if (city.isEmpty()) {
            return BotBackend.answer("chat", "WEATHER", "请问您要查哪个城市的天气？");
        }
        for (Object[] row : WEATHER) {
            if (row[0].equals(city)) {
                String[][] days = (String[][]) row[1];
                int asked = message.contains("明天") ? 1 : message.contains("后天") ? 2 : 0;
                String[] day = days[asked];
                JSONObject reply = BotBackend.answer("weather", "WEATHER", message.contains("下雨")
                        ? city + DAYS[asked] + (day[0].contains("雨") ? "有" + day[0] : "不下雨，" + day[0])
                        : city + DAYS[asked] + day[0] + "，气温:" + day[1] + "-" + day[2] + "°");
                JSONArray list = new JSONArray();
                Calendar date = Calendar.getInstance();
                for (String[] each : days) {
                    list.put(new JSONObject().put("city", city)
                            .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date.getTime()))
                            .put("week", String.valueOf("日一二三四五六".charAt(date.get(Calendar.DAY_OF_WEEK) - 1)))
                            .put("weather", each[0]).put("nightTemp", each[1]).put("dayTemp", each[2]));
                    date.add(Calendar.DAY_OF_MONTH, 1);
                }
                reply.getJSONObject("data").put("weather_list", list);
                return reply;
            }
        }
        JSONObject reply = BotBackend.answer("weather", "WEATHER", "很抱歉，没有" + city + "的天气信息");
        reply.getJSONObject("data").put("weather_list", new JSONArray());
        return reply;
    }

    private static JSONObject stock(String message) throws Exception {
        for (String[] stock : STOCKS) {
            if (message.contains(stock[0])) {
                double close = Double.parseDouble(stock[3]);
                double amount = Double.parseDouble(stock[5]) - close;
                String rate = String.format(Locale.US, "%.2f", amount / close * 100);
                JSONObject reply = BotBackend.answer("finance", "STOCK", stock[1] + "现价" + stock[5] + "，"
                        + (amount < 0 ? "下跌" + rate.substring(1) : "上涨" + rate) + "%");
                reply.put("data", new JSONObject().put("name", stock[1]).put("code", stock[2])
                        .put("yesterdayClosingPrice", stock[3]).put("todayOpeningPrice", stock[4])
                        .put("currentPrice", stock[5]).put("todayMax", stock[6]).put("todayMin", stock[7])
                        .put("tradingNum", stock[8]).put("changeAmount", String.format(Locale.US, "%.2f", amount))
                        .put("changeRate", rate)
                        .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Calendar.getInstance().getTime()))
                        .put("url", sHost + "cards/stock/" + stock[2]));
                return reply;
            }
        }
        return BotBackend.answer("chat", "STOCK", "很抱歉，没有找到这只股票");
    }

    /**
     * The news of the category the message names, or all of them.
     */
    private static JSONObject news(String message) throws Exception {
        boolean named = false;
        for (String[] item : NEWS) {
            named |= message.contains(item[0]);
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < NEWS.length; i++) {
            if (!named || message.contains(NEWS[i][0])) {
                list.put(new JSONObject().put("title", NEWS[i][1]).put("url", sHost + "cards/news/" + i)
                        .put("picture", sHost + "cards/picture/news" + i + ".png"));
            }
        }
        JSONObject reply = BotBackend.answer("news", "NEWS", "为您找到" + list.length() + "条新闻");
        reply.getJSONObject("data").put("news_list", list);
        return reply;
    }

    private static JSONObject settings(String message, String[] option) throws Exception {
        for (String[] value : VALUES) {
            if (Pattern.compile(value[0]).matcher(message).find()) {
                JSONObject reply = BotBackend.answer("settings", "SETTINGS", value[1].equals("check")
                        ? "正在为您打开" + option[2] + "设置" : "已为您" + value[2] + option[2]);
                reply.getJSONObject("data").put("option", option[1]).put("value", value[1]);
                return reply;
            }
        }
        return null;
    }

    /**
     * The second column of the first row whose first column the text contains.
     */
    private static String find(String[][] table, String text) {
        for (String[] row : table) {
            if (text.contains(row[0])) {
                return row[1];
            }
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    /**
     * The stand-in's own pages under "/cards/": news/i, web/name, stock/code, picture/name.png,
     * the cookbook's entrance page and its search, which answers the form field q with the recipes
     * whose name or ingredients hold it.
     */
    static class Pages implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath().substring("/cards/".length());
            String[] parts = path.split("/");
            String page = null;
            if (parts[0].equals("picture") && parts.length == 2) {
                for (Object[] picture : PICTURES) {
                    if (parts[1].equals(picture[1] + ".png")) {
                        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                        Graphics graphics = image.getGraphics();
                        graphics.setColor(new Color((Integer) picture[2]));
                        graphics.fillRect(0, 0, 64, 64);
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        ImageIO.write(image, "png", png);
                        BotBackend.answer(exchange, 200, "image/png", png.toByteArray());
                        return;
                    }
                }
            } else if (parts[0].equals("news") && parts.length == 2 && parts[1].matches("\\d+")
                    && Integer.parseInt(parts[1]) < NEWS.length) {
                String[] item = NEWS[Integer.parseInt(parts[1])];
                page = html(item[1], "<p>" + item[2] + "</p>");
            } else if (parts[0].equals("web") && parts.length == 2) {
                for (String[] site : SITES) {
                    if (site[1].equals(parts[1])) {
                        page = html(site[0], "<p>" + site[0] + "的首页</p>");
                    }
                }
            } else if (parts[0].equals("stock") && parts.length == 2) {
                for (String[] stock : STOCKS) {
                    if (stock[2].equals(parts[1])) {
                        page = html(stock[1] + "(" + stock[2] + ")", "<p>现价 " + stock[5] + "，今开 " + stock[4]
                                + "，昨收 " + stock[3] + "，最高 " + stock[6] + "，最低 " + stock[7] + "，成交量 " + stock[8] + "</p>");
                    }
                }
            } else if (path.equals("cookbook/")) {
                StringBuilder list = new StringBuilder("<form method=\"post\" action=\"search\"><input name=\"q\"><button>搜索</button></form><ul>");
                for (String[] recipe : RECIPES) {
                    list.append("<li>").append(recipe[0]).append("</li>");
                }
                page = html("菜谱", list.append("</ul>").toString());
            } else if (path.equals("cookbook/search") && exchange.getRequestMethod().equals("POST")) {
                String q = "";
                for (String field : BotBackend.readBody(exchange).split("&")) {
                    if (field.startsWith("q=")) {
                        q = URLDecoder.decode(field.substring(2), "UTF-8");
                    }
                }
                StringBuilder list = new StringBuilder("<ul>");
                for (String[] recipe : RECIPES) {
                    if (!q.isEmpty() && (recipe[0].contains(q) || recipe[1].contains(q))) {
                        list.append("<li><h2>").append(recipe[0]).append("</h2><p>用料：").append(recipe[1])
                                .append("</p><p>做法：").append(recipe[2]).append("</p></li>");
                    }
                }
                page = html("搜索：" + q, list.length() > 4 ? list.append("</ul>").toString() : "<p>没有找到" + q + "的菜谱</p>");
            }
            if (page == null) {
                BotBackend.answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                BotBackend.answer(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
