package com.pelledor.lunci.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the bot backend, which can't be had: a small HTTP server on a loopback port. It
 * takes the JSON that BotAI.sendMsg posts to "chat/" and answers in the reply format that
 * BotAI.handleReply reads, each reply computed from the message by one of the Replier rules;
 * what none of them handles gets result_code 0. The rules read Chinese, and the app's own English
 * phrases as the Chinese ones they stand for.
 */
public class BotBackend {
    /**
     * One kind of reply: the reply to the message, or null when the message is not of its kind.
     */
    public interface Replier {
        JSONObject reply(String message, JSONObject request) throws Exception;
    }

    private static final List<Replier> REPLIERS = Arrays.<Replier>asList(
            new CardReplies(),
            new PhoneReplies(),
            new ChatReplies(),
            new MediaReplies(),
            new MapReplies());

    /**
     * The app's own English phrases (Configs' shortcuts, hints and help phrases), each with the
     * Chinese phrase of the same entry, whose reply it gets.
     */
    private static final String[][] ENGLISH = {
            {"weather", "查天气"}, {"news", "看新闻"}, {"music", "听音乐"}, {"radio", "听电台"}, {"joke", "讲笑话"},
            {"story", "讲故事"}, {"stocks", "查股票"}, {"food nearby", "附近美食"}, {"time", "现在几点"},
            {"date", "今天几号"}, {"call", "打电话"}, {"message", "发短信"}, {"alarm", "设闹钟"}, {"translate", "翻译"},
            {"what time is it", "现在几点了"}, {"tell me a joke", "讲个笑话"}, {"what's the weather today", "今天天气怎么样"},
            {"what is 1 plus 1", "1加1等于几"}, {"play some music", "播放周杰伦的歌"}, {"find food nearby", "附近有什么好吃的"},
            {"call mom", "打电话给妈妈"}, {"wake me up at 7 tomorrow", "明天早上7点叫我起床"},
            {"open the calculator", "打开计算器"}, {"where is tiananmen", "天安门在哪里"},
            {"what's the weather in beijing", "北京天气怎么样"}, {"will it rain tomorrow", "明天会下雨吗"},
            {"what's the date today", "今天几号"}, {"what is 12 times 3", "12乘以3等于几"}, {"100 divided by 4", "100除以4"},
            {"show me the news", "看新闻"}, {"gas stations nearby", "附近的加油站"}};

    private final HttpServer mServer;
    /**
     * The usage statistics the app uploaded.
     */
    public final OperationRoutes.UserClick userClicks = new OperationRoutes.UserClick();
    /**
     * The feedback forms the app sent.
     */
    public final UploadRoutes.Feedback feedback = new UploadRoutes.Feedback();

    public BotBackend() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/chat/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONObject request = new JSONObject(readBody(exchange));
                    answer(exchange, 200, "application/json; charset=utf-8", reply(request).toString().getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        mServer.createContext("/operation/active/", new OperationRoutes.Active());
        mServer.createContext("/operation/userclick/", userClicks);
        mServer.createContext("/operation/feedback/", feedback);
        mServer.createContext("/operation/apps/", new UploadRoutes.Apps());
        PhoneReplies.CONTACTS.clear();
        mServer.createContext("/operation/contact/", PhoneReplies.UPLOAD);
        mServer.createContext("/media/", MediaReplies.FILES);
        MediaReplies.sHost = host();
        mServer.createContext("/cards/", new CardReplies.Pages());
        CardReplies.sHost = host();
        mServer.createContext("/api/trans/vip/translate", new TranslateRoutes.Translate());
        mServer.createContext("/text2audio", new TranslateRoutes.Speech());
        mServer.start();
    }

    /**
     * The address the app's backend setting takes, ending in "/".
     */
    public String host() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    static JSONObject reply(JSONObject request) throws Exception {
        String message = request.optString("message");
        String english = message.toLowerCase(Locale.ROOT).replaceAll("[?.!]+$", "").trim();
        for (String[] phrase : ENGLISH) {
            if (phrase[0].equals(english)) {
                message = phrase[1];
            }
        }
        for (Replier replier : REPLIERS) {
            JSONObject reply = replier.reply(message, request);
            if (reply != null) {
                return reply;
            }
        }
        return new JSONObject().put("result_code", 0).put("type", "error");
    }

    /**
     * A reply of the given type that says text, with an empty data object to fill.
     */
    static JSONObject answer(String type, String service, String text) throws Exception {
        return new JSONObject().put("result_code", 1).put("type", type).put("service", service)
                .put("operation", "query").put("text_read", text).put("is_dialog_end", true)
                .put("data", new JSONObject());
    }

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
