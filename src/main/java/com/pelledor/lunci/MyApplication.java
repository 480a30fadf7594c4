package com.pelledor.lunci;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.iflytek.cloud.SpeechUtility;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.util.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Calendar;
import java.util.Locale;

/**
 * Application entry point. It sets global config, the UI language, the daily license flag, crash
 * reporting, logging and speech before any activity starts.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Configs.setAppContext(MyApplication.this);

        // Load language
        Configs.LANGUAGE = SettingsData.getString("LANGUAGE", "zh");
        Configs.FIRST_INSTALL = SettingsData.getBoolean("FIRST_INSTALL", true);
        // On first install, the device language replaces the stored value only when it is "zh" or
        // "en". Any other device language keeps the stored value, which defaults to "zh".
        if (Configs.FIRST_INSTALL) {
            String locale = Locale.getDefault().getLanguage();
            if (locale.equals("zh")) {
                Configs.LANGUAGE = "zh";
            } else if (locale.equals("en")) {
                Configs.LANGUAGE = "en";
            }
            // Saved, so later starts keep this language, or the one chosen since.
            SettingsData.save("LANGUAGE", Configs.LANGUAGE);
            SettingsData.save("FIRST_INSTALL", false);
        }
        // Every value other than "zh" falls back to English.
        if (Configs.LANGUAGE.equals("zh")) {
            changeAppLanguage(this, Locale.CHINA);
        } else {
            changeAppLanguage(this, Locale.ENGLISH);
        }

        // Speech manufactures: check license expire
        initSpeechManufactures();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        LogUtil.init();
        initActivityLife();
        // maxMemory is in bytes, and integer division truncates it to whole MB: 268435456 bytes
        // logs 256.
        LogUtil.w("Max Memory = %s MB", Runtime.getRuntime().maxMemory() / (1024 * 1024));

        // Voice
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.e("Low Memory!");
    }

    /**
     * Updates the shared Resources configuration of the given context in place. API 17 and up use
     * setLocale; older versions set the public locale field.
     */
    public static void changeAppLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * XF_NO_ENOUGH_DAY holds a day-of-year. The flag stays set only while today has that number:
     * stored 45 on day 45 gives true; on day 46 the value is reset to -1 and the flag is false.
     */
    public void initSpeechManufactures() {
        SettingsData.init();
        int day = SettingsData.getInt("XF_NO_ENOUGH_DAY", -1);

        if (day == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            Configs.XF_NO_ENOUGH_LICENSE = true;
        } else {
            SettingsData.save("XF_NO_ENOUGH_DAY", -1);
            Configs.XF_NO_ENOUGH_LICENSE = false;
        }
    }

    private void initActivityLife() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

}
