/*
 * Shows one image full screen in a zoomable PhotoView, loaded by Picasso from the URL passed
 * through launch. A tap on a zoomed image resets the zoom, a tap at normal scale leaves, and
 * leaving through back or tap plays the scale_down exit animation.
 */
package com.pelledor.lunci.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelledor.lunci.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends BaseActivity {

    private PhotoView vPhotoView;

    private String mUrl;

    /**
     * The scale-up animation grows from the source view's bounds (its start is relative to the
     * source). The "url" key must match the one read in initFields.
     */
    public static void launch(Context context, ImageView source, String url) {
        Intent _intent = new Intent(context, ImageActivity.class);
        _intent.putExtra("url", url);
        ActivityCompat.startActivity(context, _intent, ActivityOptionsCompat.
                makeScaleUpAnimation(source, 0, 0, source.getWidth(), source.getHeight()).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initFields();
        initViews();
    }

    @Override
    protected void initFields() {
        // Read once here; initViews must come after this call because it loads mUrl.
        mUrl = getIntent().getStringExtra("url");
    }

    @Override
    protected void initViews() {
        vPhotoView = (PhotoView) findViewById(R.id.photo_view);

        // The same default drawable is shown while loading and when loading fails.
        Picasso.with(this)
                .load(mUrl)
                .placeholder(R.drawable.ic_default_large)
                .error(R.drawable.ic_default_large)
                .into(vPhotoView);

        vPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Any zoom other than 1 is animated back to 1 first, so it takes a second tap to
                // leave.
                if(vPhotoView.getScale() != 1)
                    vPhotoView.setScale(1, true);
                else
                    onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition after finish replaces the default exit with scale_down,
        // matching the scale-up entry from launch.
        finish();
        overridePendingTransition(0, R.anim.scale_down);
    }
}
