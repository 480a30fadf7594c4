/*
 * Holds the app's process-wide state as public static fields: the context, the device id, the
 * backend, translate and speech-service addresses, the dialogue and media flags, the location, and
 * the tables the UI reads. setAppContext has to run before anything reads a host or a saved flag,
 * because it loads those from SettingsData and derives the chat and activation URLs through
 * setBackendHost. switchBackendHost swaps the stored current and alternate hosts and applies the
 * new one. The three init methods read LANGUAGE each time they are called, so the quick functions,
 * tips and help tables follow the language that was set at their last call.
 */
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
import java.util.Arrays;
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
    /**
     * The translate and text-to-speech services' addresses, ending in "/": the settings
     * "TRANSLATE_HOST" and "TTS_HOST".
     */
    public static String TRANSLATE_HOST;
    public static String TTS_HOST;

    /**
     * "zh" selects the Chinese tables in initQuickFunctions, initTips and initHelps; any other
     * value selects the English ones.
     */
    public static String LANGUAGE = "zh";
    public static boolean FIRST_INSTALL = true;
    public static boolean FIRST_SIM = true;
    /**
     * Loaded from the "SHOULD_WAKE_UP" setting in setAppContext; MainActivity starts
     * XFWakeupService in onCreate when this is true.
     */
    public static boolean SHOULD_WAKE_UP;
    public static boolean SHOULD_WAKEUP;
    public static boolean SHOULD_UPLOAD_APP;
    public static boolean SHOULD_UPLOAD_CONTACT;
    /**
     * Flipped by MainActivity's translate switch, which also sets the switch's activated look from
     * it.
     */
    public static boolean SHOULD_TRANSLATE;
    public static boolean SHOW_DEBUG;
    /**
     * When true, MainActivity listens and speaks through MySpeechRecognizer and
     * MySpeechSynthesizer; when false, it uses the XF recognizer and synthesizer.
     */
    public static boolean XF_NO_ENOUGH_LICENSE;
    /**
     * Defaults to 600 when unsaved; MainActivity gives this height to the quick-functions panel
     * whenever the keyboard shows.
     */
    public static int SOFT_INPUT_HEIGHT;
    public static int NAVIGATION_BAR_HEIGHT;

    /**
     * MainActivity sets this to true when typed text is sent and to false when listening starts;
     * while it is true, a spoken reply does not reopen the microphone.
     */
    public static boolean TEXT_INPUT;
    /**
     * Starts as true; MainActivity's listenAgain restarts listening only while this is false.
     */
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

    /**
     * The label of the debug-only quick function; MainActivity compares a tapped label with this
     * to switch servers instead of sending the label.
     */
    public static final String SWITCH_SERVER = "切换服务器";
    /**
     * Null until initQuickFunctions runs; a LinkedHashMap keeps the labels in the order they were
     * put, so the panel follows the array order.
     */
    public static LinkedHashMap<String, Integer> QUICK_FUNCTIONS;
    /**
     * Null until initTips runs; MainActivity takes the first six, so the list needs at least six
     * entries (each language has ten).
     */
    public static List<String> TIPS;
    /**
     * Cleared and refilled by initHelps: the group names in order, the service names under each
     * group, and the example phrases under each service name.
     */
    public static ArrayList<String> HELP_GROUPS = new ArrayList<>();
    public static Map<String, ArrayList<String>> SERVICE_MAP = new HashMap<>();
    public static Map<String, ArrayList<String>> HINT_MAP = new HashMap<>();
    public static String DIR_HELP = "android_asset/";
    /**
     * Several rain and snow conditions share one drawable; a condition that is not listed gets
     * null from the map.
     */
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
        // The platform's per-device ANDROID_ID, read through the resolver that was just stored.
        DEVICE_ID = Settings.Secure.getString(CONTENT_RESOLVER, Settings.Secure.ANDROID_ID);
        // Goes through setBackendHost so that the chat and activation URLs are derived from the
        // stored host and not only the host field.
        setBackendHost(SettingsData.getString("BACKEND_HOST", "http://127.0.0.1:8080/"));
        TRANSLATE_HOST = SettingsData.getString("TRANSLATE_HOST", "http://api.fanyi.baidu.com/");
        TTS_HOST = SettingsData.getString("TTS_HOST", "http://tsn.baidu.com/");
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
        // The paths are appended directly, so the host has to end in "/": a host "H/" gives
        // "H/chat/" and "H/operation/active/".
        BACKEND_URL = host + "chat/";
        CODE_ACTIVE_BLUETOOTH_URL = host + "operation/active/";
    }

    /**
     * The debug switch between the backend address in use and the other one the settings hold
     * ("OTHER_BACKEND_HOST"); the choice is saved.
     */
    public static void switchBackendHost() {
        // The alternate host is read before anything is saved, because the next line overwrites
        // that setting with the current host.
        String _other = SettingsData.getString("OTHER_BACKEND_HOST", "http://127.0.0.1:8081/");
        // Saving the current host as the alternate makes the switch a swap: calling this twice
        // brings back the first host.
        SettingsData.save("OTHER_BACKEND_HOST", BACKEND_HOST);
        SettingsData.save("BACKEND_HOST", _other);
        setBackendHost(_other);
    }

    /**
     * The panel shows two pages of 8: 9 to 16 entries, label to icon. The labels are sent as they
     * are, so each one is a request.
     */
    public static void initQuickFunctions() {
        // A new map on each call, so repeated calls do not stack entries, and the debug entry is
        // present only if SHOW_DEBUG was true at this call.
        QUICK_FUNCTIONS = new LinkedHashMap<>();
        // The labels and _icons are paired by index, so both arrays must keep the same length and
        // order; with 14 of each, the map holds 14 entries, or 15 with the debug entry.
        String[] _labels = LANGUAGE.equals("zh")
                ? new String[]{"查天气", "看新闻", "听音乐", "听电台", "讲笑话", "讲故事", "查股票", "附近美食",
                "现在几点", "今天几号", "打电话", "发短信", "设闹钟", "翻译"}
                : new String[]{"Weather", "News", "Music", "Radio", "Joke", "Story", "Stocks", "Food nearby",
                "Time", "Date", "Call", "Message", "Alarm", "Translate"};
        int[] _icons = {R.drawable.qf_weather, R.drawable.qf_news, R.drawable.qf_music, R.drawable.qf_radio,
                R.drawable.qf_joke, R.drawable.qf_story, R.drawable.qf_stock, R.drawable.qf_food,
                R.drawable.qf_time, R.drawable.qf_date, R.drawable.qf_call, R.drawable.qf_sms,
                R.drawable.qf_alarm, R.drawable.qf_translate};
        for (int _i = 0; _i < _labels.length; _i++) {
            QUICK_FUNCTIONS.put(_labels[_i], _icons[_i]);
        }
        if (SHOW_DEBUG) {
            QUICK_FUNCTIONS.put(SWITCH_SERVER, R.drawable.qf_server);
        }
    }

    public static void initTips() {
        TIPS = LANGUAGE.equals("zh")
                ? Arrays.asList("现在几点了", "讲个笑话", "今天天气怎么样", "1加1等于几", "播放周杰伦的歌",
                "附近有什么好吃的", "打电话给妈妈", "明天早上7点叫我起床", "打开计算器", "天安门在哪里")
                : Arrays.asList("What time is it", "Tell me a joke", "What's the weather today",
                "What is 1 plus 1", "Play some music", "Find food nearby", "Call mom",
                "Wake me up at 7 tomorrow", "Open the calculator", "Where is Tiananmen");
    }

    /**
     * Groups, the services in each and example phrases for each service. A service's icon is
     * help_icons/<service>.png under DIR_HELP.
     */
    public static void initHelps() {
        // Clearing first keeps a second call, for example after a language change, from mixing the
        // old language's groups with the new ones.
        HELP_GROUPS.clear();
        SERVICE_MAP.clear();
        HINT_MAP.clear();
        // In each group, the first row holds only the group name, and each later row is a service
        // name followed by its example phrases.
        String[][][] _groups = LANGUAGE.equals("zh") ? new String[][][]{
                {{"生活"}, {"天气", "北京天气怎么样", "明天会下雨吗"}, {"时间", "现在几点了", "今天几号"},
                        {"计算", "12乘以3等于几", "100除以4"}},
                {{"娱乐"}, {"音乐", "播放周杰伦的歌", "来首歌"}, {"笑话", "讲个笑话"}, {"新闻", "看新闻"}},
                {{"出行与通讯"}, {"地图", "天安门在哪里", "附近的加油站"}, {"电话", "打电话给妈妈"},
                        {"闹钟", "明天早上7点叫我起床"}}
        } : new String[][][]{
                {{"Daily life"}, {"Weather", "What's the weather in Beijing", "Will it rain tomorrow"},
                        {"Time", "What time is it", "What's the date today"},
                        {"Calculator", "What is 12 times 3", "100 divided by 4"}},
                {{"Entertainment"}, {"Music", "Play some music"}, {"Jokes", "Tell me a joke"},
                        {"News", "Show me the news"}},
                {{"Travel and phone"}, {"Maps", "Where is Tiananmen", "Gas stations nearby"},
                        {"Calls", "Call mom"}, {"Alarms", "Wake me up at 7 tomorrow"}}
        };
        for (String[][] _group : _groups) {
            HELP_GROUPS.add(_group[0][0]);
            ArrayList<String> _services = new ArrayList<>();
            // Starts at 1 to skip the group-name row.
            for (int _i = 1; _i < _group.length; _i++) {
                _services.add(_group[_i][0]);
                // subList(1, length) drops the service name and is copied because subList is only
                // a view; for example {"Jokes", "Tell me a joke"} puts "Jokes" -> ["Tell me a
                // joke"], and a row with only a name would give an empty list.
                HINT_MAP.put(_group[_i][0], new ArrayList<>(Arrays.asList(_group[_i]).subList(1, _group[_i].length)));
            }
            // The group name maps to its services in the order they were listed.
            SERVICE_MAP.put(_group[0][0], _services);
        }
    }
}
