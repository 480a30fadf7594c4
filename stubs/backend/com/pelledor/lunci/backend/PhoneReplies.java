package com.pelledor.lunci.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Phone rules of the backend stand-in: calls, text messages, contacts, alarms, timers and
 * schedules, each filled from the message. A name is matched only against the contacts the device
 * uploaded (operation/contact/); one it does not know goes back as a name alone, for the phone to
 * look up in its own contacts.
 */
class PhoneReplies implements BotBackend.Replier {
    /**
     * The uploaded contacts by device id, each the record model.Contact.toJsonObject makes.
     */
    static final Map<String, JSONArray> CONTACTS = new ConcurrentHashMap<>();

    private static final String NUM = "([零一二两三四五六七八九十\\d]+)";
    private static final String PHONE = "(\\d[\\d-]*)";
    private static final Pattern CALL = Pattern.compile("^(?:打电话给|打个电话给|打给|呼叫|拨打|拨通)(.+)$|^给(.+?)打(?:个)?电话$|^打(?:个)?电话$");
    private static final Pattern SMS = Pattern.compile("^(?:给(.+?)发(?:个|条)?短信|发(?:个|条)?短信(?:给(.+?))?)(?:[，,：:]?(?:说|内容是|内容为)[，,：:]?(.+))?$");
    private static final Pattern CONTACT_ADD = Pattern.compile("^(?:添加|新建|保存)联系人[，,：:\\s]*([^\\d，,：:\\s]*?)[，,：:\\s]*(?:电话|号码|手机)?[是为：:\\s]*" + PHONE + "?$");
    private static final Pattern CONTACT_DELETE = Pattern.compile("^删除联系人[，,：:\\s]*(.+)$");
    private static final Pattern CONTACT_FIND = Pattern.compile("^(?:查找联系人(.+)|(.+?)的(?:电话|号码|手机号)(?:是多少)?|" + PHONE + "是谁(?:的号码)?)$");
    private static final Pattern DAY = Pattern.compile("今天|明天|后天");
    private static final Pattern CLOCK = Pattern.compile("(凌晨|早上|早晨|上午|中午|下午|傍晚|晚上)?" + NUM + "(?:点钟?|[:：])(半|" + NUM + "分?)?");
    private static final Pattern DURATION = Pattern.compile(NUM + "个?(小时|分钟|分|秒钟|秒)");
    private static final Pattern WEEKDAY = Pattern.compile("(?:每周|每个?星期)([一二三四五六日天])");
    private static final String WEEKDAYS = "日一二三四五六";
    private static final String[] WEEKDAY_NAMES = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    @Override
    public JSONObject reply(String message, JSONObject request) throws Exception {
        Matcher matcher;
        if (message.matches(".*(通话记录|最近通话|未接来电).*")) {
            JSONObject reply = BotBackend.answer("call", "TELEPHONE", "这是您的通话记录");
            reply.getJSONObject("data").put("operation", "history");
            return reply;
        }
        if ((matcher = CALL.matcher(message)).matches()) {
            JSONObject reply = BotBackend.answer("call", "TELEPHONE", "拨打电话").put("text_read_1", "请问您要拨打哪一个？");
            person(reply, request, matcher.group(1) != null ? matcher.group(1) : matcher.group(2)).put("operation", "call");
            return reply;
        }
        if ((matcher = SMS.matcher(message)).matches()) {
            JSONObject reply = BotBackend.answer("message", "MESSAGE", "请问您要发给哪一个？");
            person(reply, request, matcher.group(1) != null ? matcher.group(1) : matcher.group(2))
                    .put("content", matcher.group(3) == null ? "" : matcher.group(3));
            return reply;
        }
        if ((matcher = CONTACT_ADD.matcher(message)).matches()) {
            return contact("add", matcher.group(1), matcher.group(2));
        }
        if ((matcher = CONTACT_DELETE.matcher(message)).matches()) {
            String who = matcher.group(1);
            return who.matches(PHONE) ? contact("delete", "", who) : contact("delete", who, "");
        }
        if ((matcher = CONTACT_FIND.matcher(message)).matches()) {
            return matcher.group(3) != null ? contact("find_field", "", matcher.group(3))
                    : contact("find_field", matcher.group(1) != null ? matcher.group(1) : matcher.group(2), "");
        }
        if (message.matches(".*(倒计时|计时|定时).*") && (matcher = DURATION.matcher(message)).find()) {
            int seconds = 0;
            int start = matcher.start();
            int end;
            do {
                int unit = matcher.group(2).startsWith("小") ? 3600 : matcher.group(2).startsWith("分") ? 60 : 1;
                seconds += (int) ChatReplies.number(matcher.group(1)) * unit;
                end = matcher.end();
            } while (matcher.find());
            JSONObject reply = BotBackend.answer("alarm", "ALARM", "好的，开始" + message.substring(start, end) + "倒计时");
            reply.getJSONObject("data").put("operation", "timer").put("length", seconds);
            return reply;
        }
        if (message.matches(".*(闹钟|叫我|叫醒我).*")) {
            return alarm(message);
        }
        if (message.matches(".*(日程|安排).*") || CLOCK.matcher(message).find()) {
            return schedule(message);
        }
        return null;
    }

    /**
     * Puts who (a number, or a name) into the reply's data: an uploaded name with one number also
     * gets it as "tel", with several they go as candidates for the user to pick; nobody (null)
     * leaves the data without either, for the phone to ask. Returns the data.
     */
    private static JSONObject person(JSONObject reply, JSONObject request, String who) throws Exception {
        JSONObject data = reply.getJSONObject("data");
        if (who == null) {
            return data;
        }
        if (who.matches(PHONE)) {
            return data.put("tel", who);
        }
        data.put("name", who).put("originalName", who);
        JSONArray candidates = new JSONArray();
        JSONArray contacts = CONTACTS.get(request.optString("device_id"));
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            if (contact.optString("name").equals(who)) {
                for (Iterator<String> numbers = contact.getJSONObject("numbers").keys(); numbers.hasNext(); ) {
                    candidates.put(new JSONObject().put("name", who).put("num", numbers.next())
                            .put("id", String.valueOf(contact.optInt("contact_id"))));
                }
            }
        }
        if (candidates.length() == 1) {
            data.put("tel", candidates.getJSONObject(0).getString("num"));
        } else if (candidates.length() > 1) {
            data.put("candidates", candidates);
            reply.put("is_dialog_end", false);
        }
        return data;
    }

    private static JSONObject contact(String operation, String name, String tel) throws Exception {
        JSONObject reply = BotBackend.answer("contact", "CONTACTS", "");
        reply.getJSONObject("data").put("operation", operation).put("name", name).put("tel", tel == null ? "" : tel);
        return reply;
    }

    private static JSONObject alarm(String message) throws Exception {
        JSONObject reply = BotBackend.answer("alarm", "ALARM", "");
        JSONObject data = reply.getJSONObject("data");
        int[] time = clock(message);
        if (message.matches(".*(取消|删除|关掉|关闭).*")) {
            reply.put("text_read", "好的，取消闹钟");
            data.put("operation", "cancel").put("hour", time[0]).put("minute", time[1]);
            return reply;
        }
        if (message.matches(".*(查看|看看|有哪些|我的闹钟).*")) {
            reply.put("text_read", "这是您的闹钟");
            data.put("operation", "show");
            return reply;
        }
        Matcher weekday = WEEKDAY.matcher(message);
        String repeat = "";
        String when = dayWord(message);
        if (message.contains("每天")) {
            repeat = "every day";
            when = "每天";
        } else if (message.contains("周末")) {
            repeat = "every weekend";
            when = "周末";
        } else if (weekday.find()) {
            repeat = "every " + WEEKDAY_NAMES[Math.max(0, WEEKDAYS.indexOf(weekday.group(1)))];
            when = weekday.group();
        }
        reply.put("text_read", time[0] < 0 ? "好的，请设置闹钟" : "好的，闹钟已设为" + when + String.format("%d:%02d", time[0], time[1]));
        data.put("operation", "set").put("hour", time[0]).put("minute", time[1]).put("repeat_days", repeat);
        return reply;
    }

    private static JSONObject schedule(String message) throws Exception {
        JSONObject reply = BotBackend.answer("schedule", "SCHEDULE", "");
        JSONObject data = reply.getJSONObject("data");
        Calendar start = Calendar.getInstance();
        String day = dayWord(message);
        start.add(Calendar.DAY_OF_MONTH, "今天明天后天".indexOf(day) / 2);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (message.matches(".*(取消|删除).*")) {
            reply.put("text_read", "好的，这是" + day + "的日程");
            data.put("operation", "cancel").put("time_start", start.getTimeInMillis()).put("time_end", -1);
            return reply;
        }
        Matcher clock = CLOCK.matcher(message);
        if (!clock.find()) {
            reply.put("text_read", "这是" + day + "的日程");
            data.put("operation", "show").put("time_start", start.getTimeInMillis());
            return reply;
        }
        int[] time = clock(message);
        String content = message.substring(clock.end()).replaceFirst("^[，,：:的要去有]+", "");
        if (content.isEmpty()) {
            return null;
        }
        start.set(Calendar.HOUR_OF_DAY, time[0]);
        start.set(Calendar.MINUTE, time[1]);
        reply.put("text_read", "好的，已添加日程：" + day + String.format("%d:%02d", time[0], time[1]) + content);
        data.put("operation", "set").put("content", content).put("time_start", start.getTimeInMillis())
                .put("time_end", start.getTimeInMillis() + 3600 * 1000);
        return reply;
    }

    /**
     * The day the message names, "今天" when it names none.
     */
    private static String dayWord(String message) {
        Matcher matcher = DAY.matcher(message);
        return matcher.find() ? matcher.group() : "今天";
    }

    /**
     * Hour (0-23) and minute of the first time of day in the message, or -1 and -1.
     */
    private static int[] clock(String message) {
        Matcher matcher = CLOCK.matcher(message);
        if (!matcher.find()) {
            return new int[]{-1, -1};
        }
        int hour = (int) ChatReplies.number(matcher.group(2));
        String period = matcher.group(1) == null ? "" : matcher.group(1);
        if (hour < 12 && (period.matches("下午|傍晚|晚上") || (period.equals("中午") && hour < 11))) {
            hour += 12;
        }
        int minute = matcher.group(3) == null ? 0 : matcher.group(3).equals("半") ? 30 : (int) ChatReplies.number(matcher.group(4));
        return new int[]{hour, minute};
    }

    /**
     * The contact upload: keeps the device's contacts in place of what it sent before. A new
     * backend starts with none.
     */
    static final HttpHandler UPLOAD = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                JSONObject request = new JSONObject(BotBackend.readBody(exchange));
                CONTACTS.put(request.optString("device_id"), request.getJSONArray("contacts"));
                BotBackend.answer(exchange, 200, "application/json; charset=utf-8",
                        new JSONObject().put("result_code", 1).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                BotBackend.answer(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    };
}
