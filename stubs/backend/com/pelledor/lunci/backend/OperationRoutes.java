package com.pelledor.lunci.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backend's operation routes besides chat: headset activation by serial code
 * ("operation/active/", read by HttpUtil.codeActive) and the usage statistics upload
 * ("operation/userclick/", posted by UserActionUtil.postData).
 */
public class OperationRoutes {
    /**
     * The serial codes that come with the headsets; any other code is refused.
     */
    static final List<String> SERIAL_CODES = Arrays.asList("LC20190001", "LC20190002", "LC20190003");

    static class Active implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                JSONObject request = new JSONObject(BotBackend.readBody(exchange));
                JSONObject data = SERIAL_CODES.contains(request.optString("serialcode"))
                        ? new JSONObject().put("verfiycode", 20003).put("message", "激活成功")
                        : new JSONObject().put("verfiycode", 20001).put("message", "激活码无效");
                BotBackend.answer(exchange, 200, "application/json; charset=utf-8",
                        new JSONObject().put("result_code", 1).put("data", data).toString()
                                .getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                BotBackend.answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Keeps the click lists it got, in the order they came.
     */
    public static class UserClick implements HttpHandler {
        public final List<JSONArray> uploads = new CopyOnWriteArrayList<>();

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                uploads.add(new JSONObject(BotBackend.readBody(exchange)).getJSONArray("click_info"));
                BotBackend.answer(exchange, 200, "application/json; charset=utf-8",
                        "{\"result_code\":1,\"message\":\"success\"}".getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                BotBackend.answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
