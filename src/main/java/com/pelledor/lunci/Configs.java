package com.pelledor.lunci;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.model.Fm;
import com.pelledor.lunci.model.Song;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide state. Values that the app saves through SettingsData are loaded from it in
 * setAppContext; the backend address is the setting "BACKEND_HOST".
 */
public class Configs {
    public static final String VERSION = "1.0";
    public static int THEME = R.style.AppTheme;

    public static Context APP_CONTEXT;
    public static ContentResolver CONTENT_RESOLVER;
    public static String DEVICE_ID;
    public static List<Activity> ACTIVITIES = new ArrayList<>();

    public static String BACKEND_HOST;
    public static String BACKEND_URL;
    public static String CODE_ACTIVE_BLUETOOTH_URL;
    public static String TTS_TOKEN = "";

    public static String LANGUAGE = "zh";
    public static boolean FIRST_INSTALL = true;
    public static boolean FIRST_SIM = true;
    public static boolean SHOULD_WAKE_UP;
    public static boolean SHOULD_WAKEUP;
    public static boolean SHOULD_UPLOAD_APP;
    public static boolean SHOULD_UPLOAD_CONTACT;
    public static boolean SHOULD_TRANSLATE;
    public static boolean SHOW_DEBUG;
    public static boolean XF_NO_ENOUGH_LICENSE;
    public static int SOFT_INPUT_HEIGHT;
    public static int NAVIGATION_BAR_HEIGHT;

    public static boolean TEXT_INPUT;
    public static boolean DIALOG_END = true;
    public static boolean IS_NO_REPLY;
    public static boolean CALLING;
    public static boolean IS_CONFIRM;
    public static boolean IS_PLAYING_SPEECH;
    public static boolean IS_IGNORE_UPDATE_CONTACTS;
    public static boolean isNavi;

    public static boolean HAS_PLAY;
    public static boolean LOSS_AUDIO;
    public static boolean LOCATION;
    public static boolean DISCONNECT;
    public static boolean ACTIVATION;
    public static boolean BLUETOOTH_UP;

    public static String CITY = "";
    public static double LATITUDE;
    public static double LONGITUDE;

    public static JSONObject MUSIC_INFO;
    public static JSONObject FM_INFO;
    public static JSONObject CHILD_INFO;
    public static List<Song> MUSIC_LIST;
    public static List<Fm> FM_LIST;

    public static LinkedHashMap<String, Integer> QUICK_FUNCTIONS;
    public static List<String> TIPS;
    public static ArrayList<String> HELP_GROUPS = new ArrayList<>();
    public static Map<String, ArrayList<String>> SERVICE_MAP = new HashMap<>();
    public static Map<String, ArrayList<String>> HINT_MAP = new HashMap<>();
    public static String DIR_HELP = "android_asset/";
    public static Map<String, Integer> WEATHER_ICONS = new HashMap<>();

    static {
        WEATHER_ICONS.put("晴", R.drawable.weather_sunny);
        WEATHER_ICONS.put("多云", R.drawable.weather_cloudy);
        WEATHER_ICONS.put("阴", R.drawable.weather_overcast);
        WEATHER_ICONS.put("小雨", R.drawable.weather_rain);
        WEATHER_ICONS.put("中雨", R.drawable.weather_rain);
        WEATHER_ICONS.put("大雨", R.drawable.weather_rain);
        WEATHER_ICONS.put("阵雨", R.drawable.weather_rain);
        WEATHER_ICONS.put("雷阵雨", R.drawable.weather_rain);
        WEATHER_ICONS.put("小雪", R.drawable.weather_snow);
        WEATHER_ICONS.put("中雪", R.drawable.weather_snow);
        WEATHER_ICONS.put("大雪", R.drawable.weather_snow);
    }

    public static void setAppContext(Context context) {
        APP_CONTEXT = context;
        CONTENT_RESOLVER = context.getContentResolver();
        DEVICE_ID = Settings.Secure.getString(CONTENT_RESOLVER, Settings.Secure.ANDROID_ID);
        setBackendHost(SettingsData.getString("BACKEND_HOST", "http://127.0.0.1:8080/"));
        FIRST_SIM = SettingsData.getBoolean("FIRST_SIM", true);
        SHOULD_WAKE_UP = SettingsData.getBoolean("SHOULD_WAKE_UP", false);
        SHOULD_UPLOAD_APP = SettingsData.getBoolean("SHOULD_UPLOAD_APP", false);
        SOFT_INPUT_HEIGHT = SettingsData.getInt("SOFT_INPUT_HEIGHT", 600);
        NAVIGATION_BAR_HEIGHT = SettingsData.getInt("NAVIGATION_BAR_HEIGHT", 0);
    }

    /**
     * The chat and activation addresses hang on the backend address.
     */
    public static void setBackendHost(String host) {
        BACKEND_HOST = host;
        BACKEND_URL = host + "chat/";
        CODE_ACTIVE_BLUETOOTH_URL = host + "operation/active/";
    }

    public static void initQuickFunctions() {
        QUICK_FUNCTIONS = new LinkedHashMap<>();
    }

    public static void initTips() {
        TIPS = new ArrayList<>();
    }

    public static void initHelps() {
        HELP_GROUPS.clear();
        SERVICE_MAP.clear();
        HINT_MAP.clear();
    }
}
