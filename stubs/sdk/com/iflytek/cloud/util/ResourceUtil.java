// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.util.ResourceUtil.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE {
        assets
    }

    /** The asset's path as an android_asset URI (the stand-in wakeuper reads no resource). */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return "file:///android_asset/" + path;
    }
}
