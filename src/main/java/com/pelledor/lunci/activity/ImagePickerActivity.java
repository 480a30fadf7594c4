/*
 * Queries the MediaStore for image file paths, newest first, shows them in a three-column grid
 * that loads each file with Picasso, and returns the tapped path to the caller. initFields fills
 * mPaths once in onCreate, before initViews builds the adapter that reads it by position, so
 * images added while the screen is open do not appear. Tapping an image sets RESULT_OK and
 * finishes. The title bar's navigation icon finishes without setting a result, which the caller
 * receives as RESULT_CANCELED.
 */
package com.pelledor.lunci.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelledor.lunci.R;
import com.pelledor.lunci.util.ImageUtil;
import com.pelledor.lunci.view.customView.MyTitleBar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the device's pictures (MediaStore) and returns the chosen one's path, as a one-item list
 * under FeedbackActivity.EXTRA_RESULT ("select_result").
 */
public class ImagePickerActivity extends BaseActivity implements ImageCallBack {
    /**
     * Filled once in initFields; the adapter's item count and bindings read from it directly.
     */
    private List<String> mPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        initFields();
        initViews();
    }

    @Override
    protected void initFields() {
        // The projection holds only the DATA column, so column 0 of each row is the file path, and
        // DATE_ADDED DESC puts the newest images first.
        Cursor _cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves mPaths empty, so the grid shows nothing. The cursor is closed once
        // every row has been read.
        if (_cursor != null) {
            while (_cursor.moveToNext()) {
                mPaths.add(_cursor.getString(0));
            }
            _cursor.close();
        }
    }

    @Override
    protected void initViews() {
        MyTitleBar _titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        _titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView _images = (RecyclerView) findViewById(R.id.rv_images);
        _images.setLayoutManager(new GridLayoutManager(this, 3));
        _images.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView _image = new ImageView(parent.getContext());
                // Each cell fills its column's width and has a fixed height of 120 dp, converted
                // to pixels.
                _image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtil.Dp2Px(120)));
                _image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(_image) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final String _path = mPaths.get(position);
                ImageView _image = (ImageView) holder.itemView;
                // Uses the file name as the content description, so each cell has a spoken label.
                _image.setContentDescription(new File(_path).getName());
                // fit() waits for the view's size and decodes the file down to it, and centerCrop
                // fills the cell.
                Picasso.with(ImagePickerActivity.this).load(new File(_path)).fit().centerCrop().into(_image);
                // Holders are recycled, so the listener is set again on each bind so that it
                // captures this position's path.
                _image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSingleImageSelected(_path);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mPaths.size();
            }
        });
    }

    @Override
    public void onSingleImageSelected(String path) {
        // putStringArrayListExtra needs an ArrayList, so the single path is copied out of the
        // immutable singleton list.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(FeedbackActivity.EXTRA_RESULT,
                new ArrayList<>(Collections.singletonList(path))));
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
