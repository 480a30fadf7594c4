package com.pelledor.lunci.backend;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat rules of the backend stand-in: greetings, the date and time, arithmetic on two numbers
 * (digits or Chinese numerals up to 99), jokes from a small table in turn, and a question back
 * when translation is asked for without the words.
 */
class ChatReplies implements BotBackend.Replier {
    private static final String NUMBER = "(\\d+(?:\\.\\d+)?|[零一二两三四五六七八九十]+)";
    private static final Pattern ARITHMETIC = Pattern.compile(NUMBER + "\\s*(加|减|乘以|乘|除以|\\+|-|\\*|×|÷|/)\\s*" + NUMBER);
    private static final String DIGITS = "零一二三四五六七八九";
    private static final String[] JOKES = {
            "老师问：“你为什么上课睡觉？”学生说：“因为下课要玩。”",
            "我问闹钟：“你为什么每天都叫我？”闹钟说：“因为你每天都不起。”",
            "妈妈让我少看手机，我就把手机的字调小了。"};
    private static int sJokes;

    @Override
    public JSONObject reply(String message, JSONObject request) throws Exception {
        Matcher matcher = ARITHMETIC.matcher(message);
        if (matcher.find()) {
            double a = number(matcher.group(1));
            double b = number(matcher.group(3));
            String op = matcher.group(2);
            double result = op.startsWith("加") || op.equals("+") ? a + b
                    : op.startsWith("减") || op.equals("-") ? a - b
                    : op.startsWith("乘") || op.equals("*") || op.equals("×") ? a * b : a / b;
            return BotBackend.answer("chat", "CALCULATOR", matcher.group(1) + op + matcher.group(3) + "等于" + format(result));
        }
        if (message.contains("笑话")) {
            return BotBackend.answer("chat", "JOKE", JOKES[sJokes++ % JOKES.length]);
        }
        if (message.equals("翻译")) {
            return BotBackend.answer("chat", "CHAT", "请问您要翻译什么？");
        }
        Calendar now = Calendar.getInstance();
        if (message.matches(".*(几点|时间).*")) {
            return BotBackend.answer("chat", "DATETIME", new SimpleDateFormat("现在是HH点mm分", Locale.CHINA).format(now.getTime()));
        }
        if (message.matches(".*(几号|日期|星期几|周几).*")) {
            return BotBackend.answer("chat", "DATETIME", new SimpleDateFormat("今天是yyyy年M月d日EEEE", Locale.CHINA).format(now.getTime()));
        }
        if (message.matches(".*(你好|您好|嗨|hello|hi).*")) {
            int hour = now.get(Calendar.HOUR_OF_DAY);
            return BotBackend.answer("chat", "CHAT", (hour < 12 ? "早上好" : hour < 18 ? "下午好" : "晚上好") + "，我是你的语音助手，有什么可以帮你？");
        }
        return null;
    }

    static double number(String text) {
        if (text.matches("[\\d.]+")) {
            return Double.parseDouble(text);
        }
        text = text.replace('两', '二');
        int ten = text.indexOf('十');
        if (ten < 0) {
            return DIGITS.indexOf(text.charAt(0));
        }
        int tens = ten == 0 ? 1 : DIGITS.indexOf(text.charAt(0));
        int ones = ten == text.length() - 1 ? 0 : DIGITS.indexOf(text.charAt(ten + 1));
        return tens * 10 + ones;
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 100) / 100.0);
    }
}
