/*
 * Checks runtime permissions against Configs.APP_CONTEXT and requests missing ones through the
 * newest activity in Configs.ACTIVITIES. A callback is kept in sOnResults under the request code
 * given to that activity, and each request takes the next code.
 */
package com.pelledor.lunci.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.pelledor.lunci.Configs;

public class PermissionUtil {

    /**
     * Maps a request code to its callback; only requestPermission with a callback adds entries.
     */
    public static SparseArray<OnResult> sOnResults = new SparseArray<>();

    private static int sRequestCode = 1;

    public static boolean checkPermission(String permission) {
        return (ContextCompat.checkSelfPermission(Configs.APP_CONTEXT, permission) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Calls onSuccess at once when the permission is already granted. Otherwise the callback waits
     * in sOnResults for the request's result, or fails at once with ERROR_NO_ACTIVITY when there
     * is no activity. Example: the first two requests use codes 1 and 2.
     */
    public static void requestPermission(String permission, OnResult onResult) {
        if (ContextCompat.checkSelfPermission(Configs.APP_CONTEXT, permission) == PackageManager.PERMISSION_GRANTED) {
            onResult.onSuccess();
        } else {
            Activity _activity = null;
            if (Configs.ACTIVITIES != null && !Configs.ACTIVITIES.isEmpty()) {
                _activity = Configs.ACTIVITIES.get(Configs.ACTIVITIES.size() - 1);
            }
            if (_activity != null) {
                sOnResults.append(sRequestCode, onResult);
                ActivityCompat.requestPermissions(_activity, new String[] {permission}, sRequestCode);
                sRequestCode++;
            } else {
                onResult.onFailed(PermissionUtil.ERROR_NO_ACTIVITY);
                LogUtil.e("权限请求失败——无可用activity, permission=%s", permission);
            }
        }
    }

    /**
     * Requests only when the permission is denied; it stores no callback but still uses up a
     * request code.
     */
    public static void requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(Configs.APP_CONTEXT, permission) == PackageManager.PERMISSION_DENIED) {
            Activity _activity = null;
            if (Configs.ACTIVITIES != null && !Configs.ACTIVITIES.isEmpty()) {
                _activity = Configs.ACTIVITIES.get(Configs.ACTIVITIES.size() - 1);
            }
            if (_activity != null) {
                ActivityCompat.requestPermissions(_activity, new String[] {permission}, sRequestCode);
                sRequestCode++;
            } else {
                LogUtil.e("权限请求失败——无可用activity, permission=%s", permission);
            }
        }
    }


    public interface OnResult {
        void onSuccess();
        void onFailed(int error);
    }

    public static final int ERROR_NO_ACTIVITY = 1;
    public static final int ERROR_DENIED = 2;
}
