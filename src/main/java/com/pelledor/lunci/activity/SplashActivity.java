/*
 * Splash screen that first checks that coarse location and external storage are not denied. It
 * then either shows a Baidu splash ad or waits two seconds before opening MainActivity. With the
 * ad, onAdPresent starts a three-second timer, onAdDismissed navigates, and a failed ad falls back
 * to a one-second timer. The static isClickAd flag, set in onPause whenever an ad object exists,
 * moves navigation from the timer and dismissal callbacks to onResume. onDestroy clears the flag,
 * destroys the ad and cancels any pending timer. Every path ends in startMainActivity.
 */
package com.pelledor.lunci.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.data.SettingsData;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

    private SplashAd mSplashAd;
    /**
     * The pending timer that opens main; cancelled when the splash is destroyed first.
     */
    private Timer mTimer;
    /**
     * Static flag, set on every pause once the ad shows. Once set, the timers and the ad dismissal
     * do not navigate, and onResume does instead.
     */
    private static boolean isClickAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkPermission();
    }

    /**
     * Creating SplashAd with the container and listener starts the ad. From then on mSplashAd is
     * non-null, which is what lets onPause set isClickAd.
     */
    public void baiduAd() {

        LinearLayout adsParent = findViewById(R.id.adsRl);
        AdSettings.setSupportHttps(true);
        SplashAd.setMaxVideoCacheCapacityMb(30);
        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdPresent() {
                setCountdown();
            }

            @Override
            public void onAdDismissed() {
                if (!isClickAd) {
                    startMainActivity();
                }
            }

            @Override
            public void onAdFailed(String s) {

                // Each new Timer replaces the stored reference, so onDestroy cancels only the
                // latest one.
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask.run executes on the Timer's own background thread, so
                        // navigation from the timers starts off the main thread.
                        startMainActivity();
                    }
                }, 1000);

            }

            @Override
            public void onAdClick() {

            }
        };

        mSplashAd = new SplashAd(this, adsParent, listener, "YOUR_BAIDU_AD_PLACE_ID", true);

    }

    @Override
    protected void initFields() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSplashAd != null) mSplashAd.destroy();
        if (mTimer != null) mTimer.cancel();
        // Reset because the field is static and would otherwise carry over to the next splash
        // instance.
        isClickAd = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initFields();
        // Returning after any pause while the ad shows, such as an ad click, goes straight to main.
        if (isClickAd) {
            startMainActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSplashAd != null) isClickAd = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void checkPermission() {
        // Both location and storage must not be denied before the ad or timer starts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
            // The debug flag comes from its own preferences file and is loaded before the
            // ad-or-timer choice.
            Configs.SHOW_DEBUG = getSharedPreferences("DEBUGMODEL", Context.MODE_PRIVATE).getBoolean("DEBUG", false);
            // IS_SHOW_BAIDU_AD defaults to false, so with no stored value the two-second timer
            // path is taken.
            if (SettingsData.getBoolean("IS_SHOW_BAIDU_AD", false)) {
                baiduAd();
            } else {
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        startMainActivity();
                    }
                }, 2000);
            }
        } else {
            // Nothing moves forward until onRequestPermissionsResult receives this same request
            // code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            // Only the first result, coarse location in the order requested, decides. If it is
            // refused, a toast shows and the screen stays without navigating.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Configs.SHOW_DEBUG = getSharedPreferences("DEBUGMODEL", Context.MODE_PRIVATE).getBoolean("DEBUG", false);
                if (SettingsData.getBoolean("IS_SHOW_BAIDU_AD", false)) {
                    baiduAd();
                } else {
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startMainActivity();
                        }
                    }, 2000);
                }
            } else {
                Toast.makeText(this, getString(R.string.must_request), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called from onAdPresent. After three seconds it navigates unless a pause has already set
     * isClickAd.
     */
    public void setCountdown() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isClickAd) {
                    startMainActivity();
                }
            }
        }, 3000);
    }

    /**
     * finish() takes the splash off the back stack, so pressing back in main does not return here.
     */
    public void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public boolean isShowAD() {
        Random random = new Random();
        return random.nextBoolean();
    }
}
