/*
 * Lets the user choose between Chinese and English by toggling two check marks, then applies the
 * choice when the finish text is pressed. Applying it saves the code to SettingsData and
 * Configs.LANGUAGE, switches the speech recognizer, and updates the app resources' locale. It then
 * rebuilds the language-dependent data in Configs and restarts MainActivity in a fresh task.
 */
package com.pelledor.lunci.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.speech.MySpeechRecognizer;
import com.pelledor.lunci.speech.XFRecognizer;
import com.pelledor.lunci.view.customView.MyTitleBar;

import java.util.Locale;

public class LanguageActivity extends BaseActivity {
    private LinearLayout lChina, lEnglish;
    private ImageView english, china;
    private MyTitleBar title;
    private TextView finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        // initViews runs before initFields here because initFields reads the check mark views that
        // initViews finds.
        initViews();
        initFields();
    }

    @Override
    protected void initFields() {

        // Marks the saved language; any other value of Configs.LANGUAGE leaves both marks as the
        // layout sets them.
        if (Configs.LANGUAGE.equals("zh")){
            china.setVisibility(View.VISIBLE);
            english.setVisibility(View.GONE);
        }else if (Configs.LANGUAGE.equals("en")){
            english.setVisibility(View.VISIBLE);
            china.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initViews() {
        lChina = (LinearLayout) findViewById(R.id.ll_china);
        lEnglish = (LinearLayout) findViewById(R.id.ll_english);
        title = (MyTitleBar) findViewById(R.id.title_bar);
        finish = (TextView) findViewById(R.id.tv_finish);
        china = (ImageView) findViewById(R.id.iv_china);
        english = (ImageView) findViewById(R.id.iv_english);

        title.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        lChina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row click makes its own mark the only visible one, so after any row click
                // exactly one mark shows.
                if (china.getVisibility()==View.GONE){
                    china.setVisibility(View.VISIBLE);
                    english.setVisibility(View.GONE);
                }
            }
        });

        lEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (english.getVisibility()==View.GONE){
                    english.setVisibility(View.VISIBLE);
                    china.setVisibility(View.GONE);
                }
            }
        });

        title.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the locale on the application context's resources rather than this
                // activity's.
                Resources resources = Configs.APP_CONTEXT.getResources();//获得res资源对象
                DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
                Configuration config = resources.getConfiguration();//获得设置对象
                // Configuration.setLocale exists from API 17, and older versions assign the locale
                // field directly. Both branches do the same saving and recognizer switching.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Chinese is applied only when its mark is visible; otherwise English is
                    // applied, even if neither mark shows.
                    if (china.getVisibility()==View.VISIBLE){
                        config.setLocale(Locale.CHINA);
                        SettingsData.save("LANGUAGE","zh");
                        Configs.LANGUAGE="zh";
                        // Configs.XF_NO_ENOUGH_LICENSE picks the recognizer: MySpeechRecognizer
                        // when set, XFRecognizer otherwise.
                        if (Configs.XF_NO_ENOUGH_LICENSE){
                            MySpeechRecognizer.getInstance().setLanguage("zh");
                        }else {
                            XFRecognizer.getInstance().setLanguage("zh");
                        }
                    }else {

                        config.setLocale(Locale.ENGLISH);
                        SettingsData.save("LANGUAGE","en");
                        Configs.LANGUAGE="en";
                        if (Configs.XF_NO_ENOUGH_LICENSE){
                            // English reaches the recognizer only when Configs.SHOULD_TRANSLATE is
                            // set; otherwise the recognizer's language is left unchanged.
                            if (Configs.SHOULD_TRANSLATE){
                                MySpeechRecognizer.getInstance().setLanguage("en");
                            }
                        }else {
                            if (Configs.SHOULD_TRANSLATE){
                                XFRecognizer.getInstance().setLanguage("en");
                            }
                        }
                    }
                }else {
                    if (china.getVisibility()==View.VISIBLE){
                        config.locale = Locale.CHINA; //简体中文
                        SettingsData.save("LANGUAGE","zh");
                        Configs.LANGUAGE="zh";
                        if (Configs.XF_NO_ENOUGH_LICENSE){
                            MySpeechRecognizer.getInstance().setLanguage("zh");
                        }else {
                            XFRecognizer.getInstance().setLanguage("zh");
                        }
                    }else {
                        config.locale = Locale.ENGLISH; //英文
                        SettingsData.save("LANGUAGE","en");
                        Configs.LANGUAGE="en";
                        if (Configs.XF_NO_ENOUGH_LICENSE){
                            if (Configs.SHOULD_TRANSLATE){
                                MySpeechRecognizer.getInstance().setLanguage("en");
                            }
                        }else {
                            if (Configs.SHOULD_TRANSLATE){
                                XFRecognizer.getInstance().setLanguage("en");
                            }
                        }
                    }
                }

                // Applies the chosen locale, so strings loaded from these resources afterwards
                // come in the new language.
                resources.updateConfiguration(config, dm);

                finish();


                // Rebuilt after the locale update so any resource strings they read are in the
                // chosen language.
                Configs.initQuickFunctions();
                Configs.initTips();
                Configs.initHelps();

                Intent intent=new Intent(LanguageActivity.this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK removes the existing screens, so the app
                // starts again from MainActivity under the new locale.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });



    }
}
