package com.pelledor.lunci.botbackend;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.event.ShowToastEvent;
import com.pelledor.lunci.util.HttpUtil;
import com.pelledor.lunci.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Posts the installed apps' labels and packages with the device id to the backend, so that its
 * launch replies can name the apps on this phone.
 */
public class AppUploader {
    /**
     * showResult: a failure is told in a toast.
     */
    public static void upload(final boolean showResult) {
        PackageManager _packageManager = Configs.APP_CONTEXT.getPackageManager();
        JSONObject _json = new JSONObject();
        try {
            JSONArray _apps = new JSONArray();
            for (ApplicationInfo _info : _packageManager.getInstalledApplications(0)) {
                _apps.put(new JSONObject()
                        .put("name", _packageManager.getApplicationLabel(_info).toString())
                        .put("package", _info.packageName));
            }
            _json.put("device_id", Configs.DEVICE_ID).put("apps", _apps);
        } catch (JSONException e) {
            LogUtil.e("Creating the app list failed: %s", e.toString());
            return;
        }
        HttpUtil.postJsonAsyn(Configs.BACKEND_HOST + "operation/apps/", _json.toString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("Uploading the app list failed: %s", e.toString());
                if (showResult) {
                    EventBus.getDefault().post(ShowToastEvent.getInstance(
                            Configs.APP_CONTEXT.getString(R.string.network_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }
}
