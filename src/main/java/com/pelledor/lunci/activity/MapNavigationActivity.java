package com.pelledor.lunci.activity;

import android.view.View;

import android.content.Context;

public class MapNavigationActivity extends BaseActivity {
    public static MapNavigationActivity instance;

    public static void launch(Context context, String name, double lat, double lng) {
    }

    public static void launch(Context context, String from, String fromCity, String to, String toCity) {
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
}
