/*
 * Reports whether the device has two or more call-capable phone accounts, and lists those
 * accounts, using the TelecomManager from the app-wide context. Both methods need API 23. Below
 * it, or when the service is unavailable, isMultiSim returns false and getSimList returns null.
 */
package com.pelledor.lunci.util;

import android.content.Context;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.pelledor.lunci.Configs;

import java.util.List;

public class DoubleSimUtil {

    public static boolean isMultiSim() {
        boolean isMultiSim = false;
        // The inner check also requires API 23, so on API 21 and 22 the result stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TelecomManager telecomManager =
                    (TelecomManager) Configs.APP_CONTEXT
                            .getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<PhoneAccountHandle> list = telecomManager.getCallCapablePhoneAccounts();
                if (list.size() >= 2) {
                    isMultiSim = true;
                }
            }
        }
        return isMultiSim;
    }

    public static List<PhoneAccountHandle> getSimList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager =
                    (TelecomManager) Configs.APP_CONTEXT
                            .getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                return telecomManager.getCallCapablePhoneAccounts();
            }
        }
        // Callers must handle null, both on older systems and when no TelecomManager is returned.
        return null;
    }
}
