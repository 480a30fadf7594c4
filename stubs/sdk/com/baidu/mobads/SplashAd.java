// Stand-in for the Baidu mobile ads SDK class com.baidu.mobads.SplashAd. There is no ad service:
// every splash ad fails (onAdFailed, posted to the main looper), so the splash goes on.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAd(Context context, ViewGroup adContainer, final SplashAdListener listener,
                    String adPlaceId, boolean canClick) {
        handler.post(() -> listener.onAdFailed("no ad service"));
    }

    /** No ad videos are cached. */
    public static void setMaxVideoCacheCapacityMb(int capacityMb) {
    }

    /** Drops the failure report if it has not been delivered yet. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
