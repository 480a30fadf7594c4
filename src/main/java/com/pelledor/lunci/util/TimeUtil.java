/*
 * Date and time formatting helpers. init() stores the current year, month, week of month and day
 * in static fields, and formatDate compares timestamps against them. So init() must run before
 * formatDate, and its labels stay relative to the last init() call. The remaining methods are
 * standalone conversions.
 */
package com.pelledor.lunci.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtil {

    public static int year;
    public static int month;
    public static int week;
    public static int day;

    public static void init() {
        GregorianCalendar calendar = new GregorianCalendar();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        week = calendar.get(Calendar.WEEK_OF_MONTH);
        day = calendar.get(Calendar.DATE);
    }

    /**
     * Chooses the label by comparing with the stored fields. An earlier year shows the full date.
     * Another month, or two or more days back, shows month and day. Exactly one day back shows 昨天,
     * and anything else shows only the time. With day = 15, a time on the 14th of the same month
     * gives "昨天 HH:mm".
     */
    public static String formatDate(long ms) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(ms);

        SimpleDateFormat formatter;
        if (gc.get(Calendar.YEAR) < year) {
            formatter = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);
        } else if (gc.get(Calendar.MONTH) != month || (day - gc.get(Calendar.DATE) > 1)) {
            formatter = new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA);
        } else if (day - gc.get(Calendar.DATE) == 1) {
            formatter = new SimpleDateFormat("昨天 HH:mm", Locale.CHINA);
        } else {
            formatter = new SimpleDateFormat("HH:mm", Locale.CHINA);
        }

        Date date = new Date(ms);
        return formatter.format(date);
    }
    public static String formatDateYM(long ms) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.CHINA);

        Date date = new Date(ms);
        return formatter.format(date);
    }

    public static String formatTimeProgress(int progress, int duration) {

        // A duration of a day or more is shown as zero. Once the duration reaches an hour, both
        // sides get hours: 65000 of 3720000 ms gives "00:01:05 / 01:02:00".
        if (duration >= 86400 * 1000) {
            duration = 0;
        }
        boolean addHour = duration >= 3600 * 1000;
        return formatTime(progress, addHour) + " / " + formatTime(duration, addHour);
    }

    /**
     * Matching ignores case. Returns Calendar.SUNDAY through Calendar.SATURDAY, or -1 for any
     * other name.
     */
    public static int getWeekday(String str) {
        int day = -1;
        switch (str.toLowerCase()) {
            case "sunday":
                day = Calendar.SUNDAY;
                break;
            case "monday":
                day = Calendar.MONDAY;
                break;
            case "tuesday":
                day = Calendar.TUESDAY;
                break;
            case "wednesday":
                day = Calendar.WEDNESDAY;
                break;
            case "thursday":
                day = Calendar.THURSDAY;
                break;
            case "friday":
                day = Calendar.FRIDAY;
                break;
            case "saturday":
                day = Calendar.SATURDAY;
        }
        return day;
    }

    /**
     * Converts milliseconds to zero-padded mm:ss, clamping negatives to 0. Without addHour the
     * hours are dropped, so 3720000 shows "02:00".
     */
    public static String formatTime(int time, boolean addHour) {
        if (time < 0) time = 0;
        int hours = time / 3600000;
        int mins = (time - hours * 3600000) / 60000;
        int secs = (time - hours * 3600000 - mins * 60000) / 1000;
        String result = String.format("%02d:%02d", mins, secs);
        if (addHour) {
            result = String.format("%02d:", hours) + result;
        }
        return result;
    }

    public static String dateToString(Date date) {
        String formatType = "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(formatType).format(date);
    }

    /**
     * Gives eight digits in the default time zone; UserActionUtil builds its day keys from this.
     */
    public static String getCurrentDate() {
        String formatType = "yyyyMMdd";
        return new SimpleDateFormat(formatType).format(new Date());
    }
}
