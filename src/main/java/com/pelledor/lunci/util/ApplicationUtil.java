/*
 * Keeps a static cache of the installed applications and of the PackageManager taken from the
 * app-wide context, and uses them to list app labels, find a package by a loose label match and
 * launch an app. refreshApps fills both fields. getApplicationLabels and findPackageName call it
 * only when either field is still null, so after the first load the list changes only when
 * refreshApps is called again. launchApplication turns a package name into its launch intent and
 * passes it to startActivity, which starts it only if some activity resolves it.
 */
package com.pelledor.lunci.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelledor.lunci.Configs;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ApplicationUtil {

    private static PackageManager sPackageManager;
    /**
     * Filled by refreshApps and reused by every lookup; apps installed or removed later are missed
     * until the next refresh.
     */
    private static List<ApplicationInfo> sApplications;

    public static void refreshApps() {
        if (sPackageManager == null) {
            sPackageManager = Configs.APP_CONTEXT.getPackageManager();
        }
        sApplications = sPackageManager.getInstalledApplications(0);
        LogUtil.d("ApplicationInfo updated");
    }

    public static List<String> getApplicationLabels() {
        if (sApplications == null || sPackageManager == null) {
            refreshApps();
        }
        List<String> _apps = new ArrayList<>(sApplications.size());
        for (ApplicationInfo _info : sApplications) {
            _apps.add(sPackageManager.getApplicationLabel(_info).toString());
        }
        return _apps;
    }

    public static String findPackageName(String keyword) {
        boolean _isSearched = false;
        // Labels are lowercased the same way below, so the match ignores case.
        keyword = keyword.toLowerCase();
        // Builds a subsequence pattern, so "wx" becomes ".*w.*x.*" and a label matches when it
        // holds the keyword's characters in order, with anything between. Each character is
        // quoted, so "+" or "(" stands for itself.
        StringBuilder _regex = new StringBuilder(".*");
        if (keyword != null) {
            for (char _c : keyword.toCharArray()) {
                _regex.append(Pattern.quote(String.valueOf(_c))).append(".*");
            }
        }
        Pattern _pattern = Pattern.compile(_regex.toString());
        String _packageName = null;
        if (sApplications == null || sPackageManager == null) {
            refreshApps();
        }
        // The first label matching the pattern wins, but a later label exactly equal to the
        // keyword replaces it. With labels "Weixin" then "wx" and keyword "wx", "Weixin" matches
        // first and "wx" then overrides it. The result is null when nothing matches.
        for (ApplicationInfo _info : sApplications) {
            if (!_isSearched
                    && _pattern.matcher(sPackageManager.getApplicationLabel(_info).toString().toLowerCase()).matches()) {
                _packageName = _info.packageName;
                _isSearched = true;
            }
            if (_isSearched && sPackageManager.getApplicationLabel(_info).toString().toLowerCase().equals(keyword)) {
                _packageName = _info.packageName;
            }
        }
        return _packageName;
    }

    public static boolean launchApplication(String packageName) {
        if (sPackageManager == null) {
            sPackageManager = Configs.APP_CONTEXT.getPackageManager();
        }
        Intent _intent = sPackageManager.getLaunchIntentForPackage(packageName);
        // A null intent means the package has no launchable activity, so the result is false and
        // nothing starts.
        return _intent != null && startActivity(_intent);
    }

    public static boolean startActivity(Intent intent) {
        // Resolving first means a start is only attempted when at least one default activity can
        // handle the intent.
        if (!Configs.APP_CONTEXT.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            // Required because the start comes from the application context rather than from an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Configs.APP_CONTEXT.startActivity(intent);
            return true;
        } else {
            LogUtil.e("No matching activity! intent=%s", intent.toString());
            return false;
        }
    }
}
