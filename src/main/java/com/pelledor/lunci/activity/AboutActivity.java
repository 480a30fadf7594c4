package com.pelledor.lunci.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.view.customView.MyTitleBar;

public class AboutActivity extends BaseActivity {

    /**
     * No new-task flag is added, so callers should pass an Activity context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initFields();
        initViews();
    }

    @Override
    protected void initFields() {

    }

    @Override
    protected void initViews() {
        MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView versionText = (TextView) findViewById(R.id.version_text);
        // Shows the app name and version separated by one space, e.g. "X" and "1.2" give "X 1.2".
        versionText.setText(getString(R.string.app_name) + " " + Configs.VERSION);
    }

    @Override
    public void onClick(View v) {

    }
}
