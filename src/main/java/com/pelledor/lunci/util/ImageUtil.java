/*
 * Converts between dp and pixels using the app context's screen density, rounding to the nearest
 * integer.
 */
package com.pelledor.lunci.util;

import com.pelledor.lunci.Configs;

public class ImageUtil {
    public static int Dp2Px(float dpValue) {
        final float scale = Configs.APP_CONTEXT.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 10.3 dp at density 2 is 20.6, giving 21 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int Px2Dp(float pxValue) {
        final float scale = Configs.APP_CONTEXT.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
