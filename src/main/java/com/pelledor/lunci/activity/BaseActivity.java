package com.pelledor.lunci.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.util.LanguageUtil;
import com.pelledor.lunci.util.LogUtil;
import com.pelledor.lunci.util.PermissionUtil;

/**
 * Base for every screen. It keeps Configs.ACTIVITIES in step with live instances, applies the
 * theme and stored language, and routes permission results to PermissionUtil callbacks.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configs.ACTIVITIES.add(this);
        // Runs before subclasses call setContentView, so their inflated views get Configs.THEME.
        setTheme(Configs.THEME);
        LogUtil.w("%s onCreate", getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.w("%s onDestroy", getClass().getSimpleName());
        Configs.ACTIVITIES.remove(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so every activity resolves resources in Configs.LANGUAGE.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, Configs.LANGUAGE));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result decides the outcome. An empty result, such as a cancelled request,
        // counts as denied and reports ERROR_DENIED. The callback is removed afterwards, so each request
        // code fires once.
        PermissionUtil.OnResult onResult = PermissionUtil.sOnResults.get(requestCode);
        if (onResult != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onResult.onSuccess();
            } else {
                onResult.onFailed(PermissionUtil.ERROR_DENIED);
                LogUtil.e("权限请求失败——用户拒绝权限, permission=%s", permissions.length>0 ? permissions[0] : "null");
            }
            PermissionUtil.sOnResults.delete(requestCode);
        } else {
            LogUtil.w("Unknown permission request: requestCode=%s, permission=%s, result=%s", requestCode,
                    permissions.length>0 ? permissions[0] : "null", grantResults.length>0 ? grantResults[0] : "null");
        }
    }

    protected abstract void initFields();

    protected abstract void initViews();
}
