/*
 * Thin wrappers over android.util.Log under one tag, with formatting done by a shared helper. The
 * debug flag starts as true and stays so until init() reads the app's debuggable flag, so d() and
 * json() log before init.
 */
package com.pelledor.lunci.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.pelledor.lunci.Configs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * android.util.Log with String.format messages. Extra arguments are ignored; a format that does
 * not fit its arguments logs them after the text. Debug lines show only in debuggable builds.
 */
public class LogUtil {
    private static final String TAG = "Lunci";
    private static boolean sDebug = true;

    private LogUtil() {
    }

    public static void init() {
        // Needs Configs.APP_CONTEXT to be set beforehand.
        sDebug = (Configs.APP_CONTEXT.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is logged as given, so a message such as "50%" isn't parsed
        // as a format.
        if (args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            // Example: format("%d", "x") fails and logs "%d [x]".
            return format + " " + Arrays.toString(args);
        }
    }

    public static void d(String format, Object... args) {
        if (sDebug) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void json(String json) {
        if (!sDebug || json == null) {
            return;
        }
        try {
            String text = json.trim();
            // A trimmed text starting with "[" is parsed as an array, anything else as an object;
            // both are indented by 2.
            d(text.startsWith("[") ? new JSONArray(text).toString(2) : new JSONObject(text).toString(2));
        } catch (JSONException e) {
            // Text that isn't JSON is logged unchanged.
            d(json);
        }
    }
}
