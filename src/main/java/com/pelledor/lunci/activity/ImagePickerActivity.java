package com.pelledor.lunci.activity;

import android.view.View;

public class ImagePickerActivity extends BaseActivity {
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
