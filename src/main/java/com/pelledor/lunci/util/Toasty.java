/*
 * Shows a toast from any thread by posting it to a handler on the main looper, using the context
 * in Configs.APP_CONTEXT.
 */
package com.pelledor.lunci.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.pelledor.lunci.Configs;

public class Toasty {
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void show(@NonNull final String content, final int duration) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any duration other than LENGTH_SHORT, including arbitrary ints, shows as
                    // LENGTH_LONG.
                    if (duration == Toast.LENGTH_SHORT) {
                        Toast.makeText(Configs.APP_CONTEXT, content, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Configs.APP_CONTEXT, content, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }
}
