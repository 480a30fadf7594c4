/*
 * Static text helpers for display and speech: checks on empty text, phone numbers and picture
 * URLs, fixed-width decimals, counts in 万, and rewriting of minus, equals and degree signs into
 * spoken Chinese. No state is shared except the precompiled URL pattern.
 */
package com.pelledor.lunci.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StrUtil {

    static public final Pattern PICTURE_URL_PATTERN = Pattern.compile("https?://.*\\.(gif|png|jpg)");

    static public boolean isEmptyString(String str) {
        // The literal text "null" also counts as empty, while whitespace-only text does not.
        return str == null || str.equals("") || str.equals("null");
    }

    static public boolean isPictureUrl(String url) {
        return PICTURE_URL_PATTERN.matcher(url).matches();
    }

    /**
     * Truncates or zero-pads the part after the first '.' to digit characters, without rounding.
     * For "3.14159" with 2, idx is 1, so it keeps substring(0, 4) = "3.14". For "3.1" with 3, it
     * appends 3 - 3 + 1 + 1 = 2 zeros, giving "3.100".
     */
    static public String formatFloat(String str, int digit) {
        int len = str.length();
        int idx = str.indexOf(".");
        int appendNum = 0;
        if (len - idx - 1 >= digit) {
            str = str.substring(0, idx + digit + 1);
        } else {
            appendNum = digit - len + idx + 1;
            for (int i = 0; i < appendNum; i++) {
                str += "0";
            }
        }
        return str;
    }

    /**
     * Requires exactly eleven characters: a three-character prefix from the listed groups, then
     * eight digits. The pattern is compiled again on every call.
     */
    public static boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        String regExp = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    public static String formatNum(int num) {
        // Integer division drops the remainder, so 123456 gives "12万". Values of 99999 and below,
        // including negatives, print in full.
        if (num > 99999) {
            return num / 10000 + "万";
        }
        return String.valueOf(num);
    }

    public static boolean onlyNumCha(String content) {
        // Returns false only for empty text or text containing a space; no other character is
        // checked.
        return !(content.contains(" ") || content.equals(""));
    }

    /**
     * Only the length decides, plus the first character when there are 11 characters; the
     * characters are not checked to be digits.
     */
    public static boolean isFixedTelephone(String telephone) {
        boolean isFixedTelephone = false;   //是否是固定电话，默认不是
        switch (telephone.length()) {
            case 7:
                isFixedTelephone = true;   //固定电话的长度是7位时，是固定电话
                break;
            case 8:
                isFixedTelephone = true;
                break;
            case 11:   //固定电话的长度是11时，并且以0开头，才是固定电话（以区号和 0 开头）
                if (telephone.substring(0, 1).equals("0")) {
                    isFixedTelephone = true;
                } else {
                    isFixedTelephone = false;
                }
                break;
            default:
                isFixedTelephone = false;
        }
        return isFixedTelephone;
    }

    /**
     * Rewrites an expression for reading aloud: a '-' at the start or right after '=' becomes 负,
     * any other '-' becomes 减, and '=' becomes 等于. So "3-5=-2" gives "3减5等于负2", and the result is
     * also written to the error log.
     */
    public static String hasSubtract(String text) {
        StringBuffer newText = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (text.substring(i, i + 1).equals("-")) {
                if (i == 0) {   //本身就在开头
                    newText.append("负");
                } else {
                    if (text.substring(i - 1, i).equals("=")) { //判断负数
                        newText.append("负");  //算数开头,判断负数
                    } else {
                        newText.append("减");
                    }
                }
            } else {
                if (text.substring(i, i + 1).equals("=")) {
                    newText.append("等于");
                } else {
                    newText.append(text.substring(i, i + 1));
                }
            }
        }
        Log.e("----", String.valueOf(newText));
        return String.valueOf(newText);
    }

    /**
     * 天气预报朗读加入负号
     *
     * @param text 符合条件的字符串
     */
    public static String weatherSpeechFixed(String text) {
        // Positions are measured from the first ':'. "气温:-5--1°" gives "气温:零下5至零下1度".
        // A text without ':' has no temperatures to read, only degree signs.
        if (!text.contains(":")) {
            return text.replace("°", "度");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            //第一步 判断第一段如果是-号改成负
            if (i == text.indexOf(":") + 1 && text.substring(i, i + 1).equals("-")) {//判断负数
                sb.append("零下");
            }
            //第二步 判断气温两个-号替换第一个是负 第二个是至
            else if (i >= text.indexOf(":") + 1 && text.substring(i - 1, i).equals("-") && text.substring(i, i + 1).equals("-")) {//判断负数
                sb.append("零下");
            } else if (i > text.indexOf(":") + 1 && text.substring(i, i + 1).equals("-")) {//判断至
                sb.append("至");

            }
            //第三步判断度数符合
            else if (text.substring(i, i + 1).equals("°")) {
                sb.append("度");

            }
            else {
                sb.append(text.substring(i, i + 1));
            }
        }
        return String.valueOf(sb);
    }
}
