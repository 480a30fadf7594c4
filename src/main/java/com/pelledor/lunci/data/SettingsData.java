package com.pelledor.lunci.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelledor.lunci.Configs;

/**
 * The app's saved settings, in SharedPreferences. Usable before init(): the preferences are
 * opened on first use.
 */
public class SettingsData {
    private static SharedPreferences sPreferences;

    private SettingsData() {
    }

    public static void init() {
        sPreferences = Configs.APP_CONTEXT.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences() {
        if (sPreferences == null) {
            init();
        }
        return sPreferences;
    }

    public static String getString(String key, String def) {
        return preferences().getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return preferences().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return preferences().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return preferences().getLong(key, def);
    }

    public static void save(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void save(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static void save(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static void save(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }
}
