package com.pelledor.lunci.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend's upload routes: the feedback form ("operation/feedback/", multipart, posted by
 * FeedbackActivity through HttpUtil.postMultipart) and the installed apps ("operation/apps/",
 * posted by AppUploader).
 */
public class UploadRoutes {
    /**
     * The apps the phone uploaded last, label to package, so launch replies can name them.
     */
    public static final Map<String, String> INSTALLED_APPS = new ConcurrentHashMap<>();

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    /**
     * Keeps each feedback it got, as its text fields plus "files": the names of the files sent.
     * It answers "success" when the form has a message.
     */
    public static class Feedback implements HttpHandler {
        public final List<JSONObject> received = new CopyOnWriteArrayList<>();

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
                // Only the files' names are kept, so their bytes may lose in the text decoding.
                String body = BotBackend.readBody(exchange);
                JSONObject form = new JSONObject().put("files", new JSONArray());
                for (String part : body.split(Pattern.quote(boundary))) {
                    int end = part.indexOf("\r\n\r\n");
                    Matcher name = PART_NAME.matcher(end < 0 ? "" : part.substring(0, end));
                    if (!name.find()) {
                        continue;
                    }
                    if (name.group(2) != null) {
                        form.getJSONArray("files").put(name.group(2));
                    } else {
                        form.put(name.group(1), part.substring(end + 4, part.length() - 2));
                    }
                }
                boolean ok = !form.optString("msg").isEmpty();
                if (ok) {
                    received.add(form);
                }
                BotBackend.answer(exchange, 200, "application/json; charset=utf-8",
                        new JSONObject().put("result_code", ok ? 1 : 0).put("message", ok ? "success" : "no message")
                                .toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                BotBackend.answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    public static class Apps implements HttpHandler {
        Apps() {
            INSTALLED_APPS.clear();
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                JSONArray apps = new JSONObject(BotBackend.readBody(exchange)).getJSONArray("apps");
                INSTALLED_APPS.clear();
                for (int i = 0; i < apps.length(); i++) {
                    INSTALLED_APPS.put(apps.getJSONObject(i).getString("name"), apps.getJSONObject(i).getString("package"));
                }
                BotBackend.answer(exchange, 200, "application/json; charset=utf-8",
                        "{\"result_code\":1,\"message\":\"success\"}".getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                BotBackend.answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
