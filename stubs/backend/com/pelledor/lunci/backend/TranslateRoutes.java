package com.pelledor.lunci.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the translate service ("api/trans/vip/translate" under the setting TRANSLATE_HOST)
 * and the text-to-speech service ("text2audio" under TTS_HOST), which can't be had: English
 * words and phrases are translated into Chinese by a small word table, and speech is a short WAV
 * tone as long as the text.
 */
class TranslateRoutes {
    /**
     * English phrase or word, Chinese. Words the table lacks are kept as they are.
     */
    private static final String[][] WORDS = {
            {"good morning", "早上好"}, {"good night", "晚安"}, {"thank you", "谢谢你"},
            {"how are you", "你好吗"}, {"see you", "再见"}, {"hello", "你好"}, {"goodbye", "再见"},
            {"i", "我"}, {"my", "我的"}, {"you", "你"}, {"we", "我们"}, {"love", "爱"}, {"like", "喜欢"},
            {"want", "想要"}, {"eat", "吃"}, {"drink", "喝"}, {"an", "一个"}, {"a", "一个"},
            {"apple", "苹果"}, {"water", "水"}, {"coffee", "咖啡"}, {"tea", "茶"}, {"book", "书"},
            {"the", ""}, {"is", "是"}, {"very", "很"}, {"good", "好"}, {"weather", "天气"},
            {"today", "今天"}, {"friend", "朋友"}, {"china", "中国"}, {"beijing", "北京"},
    };

    /**
     * Answers q as {"from","to","trans_result":[{"src","dst"}]}; a request without q gets the
     * service's error form.
     */
    static class Translate implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> query = query(exchange);
            String q = query.get("q");
            JSONObject reply = new JSONObject();
            try {
                if (q == null || q.trim().isEmpty()) {
                    reply.put("error_code", "54000").put("error_msg", "PARAM_FROM_TO_OR_Q_EMPTY");
                } else {
                    boolean chinese = q.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
                    reply.put("from", chinese ? "zh" : "en").put("to", query.get("to"))
                            .put("trans_result", new JSONArray().put(new JSONObject().put("src", q)
                                    .put("dst", chinese ? q : translate(q))));
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            BotBackend.answer(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The longest phrase of the table at each place, word by word.
     */
    static String translate(String english) {
        String[] words = english.toLowerCase().replaceAll("[^a-z' ]", " ").trim().split("\\s+");
        StringBuilder chinese = new StringBuilder();
        for (int i = 0; i < words.length; ) {
            int taken = 0;
            for (int n = Math.min(3, words.length - i); n > 0 && taken == 0; n--) {
                String phrase = String.join(" ", Arrays.copyOfRange(words, i, i + n));
                for (String[] row : WORDS) {
                    if (row[0].equals(phrase)) {
                        chinese.append(row[1]);
                        taken = n;
                        break;
                    }
                }
            }
            if (taken == 0) {
                chinese.append(chinese.length() == 0 ? "" : " ").append(words[i]);
                taken = 1;
            }
            i += taken;
        }
        return chinese.toString();
    }

    /**
     * Answers tex with an 8 kHz 8-bit mono PCM WAV, a quarter second a character (one second at
     * least, five at most).
     */
    static class Speech implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String text = query(exchange).get("tex");
            if (text == null || text.isEmpty()) {
                BotBackend.answer(exchange, 200, "application/json", "{\"err_no\":500,\"err_msg\":\"notsupport.\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int rate = 8000;
            int size = rate * Math.max(4, Math.min(20, text.length())) / 4;
            ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                    .putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
            for (int i = 0; i < size; i++) {
                wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 330 * i / rate)));
            }
            BotBackend.answer(exchange, 200, "audio/wav", wav.array());
        }
    }

    /**
     * The query's parameters, percent-encoded in UTF-8.
     */
    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
