package com.pelledor.lunci.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageUtil {
    private LanguageUtil() {
    }

    /**
     * A context whose resources follow the language: "zh" is Chinese, anything else English, as in
     * MyApplication.
     */
    public static Context attachBaseContext(Context base, String language) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale("zh".equals(language) ? Locale.CHINA : Locale.ENGLISH);
        return base.createConfigurationContext(configuration);
    }
}
