/*
 * Shows an image reply in the message list: it loads the message's image URL with Picasso, using a
 * small default drawable while loading and on error. Tapping the image opens ImageActivity with
 * the image view and the same URL.
 */
package com.pelledor.lunci.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelledor.lunci.R;
import com.pelledor.lunci.activity.ImageActivity;
import com.pelledor.lunci.model.Msg;

public class ImageMsgViewHolder extends MsgViewHolder {
    private ImageView mImageView;

    public ImageMsgViewHolder(View itemView) {
        super(itemView);
        mImageView = (ImageView) itemView.findViewById(R.id.image);
    }

    @Override
    public void bindMsg(final Msg msg) {
        Picasso.with(itemView.getContext()).load(msg.getImageUrl()).placeholder(R.drawable.ic_default_small).error(R.drawable.ic_default_small).into(mImageView);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageActivity.launch(itemView.getContext(), mImageView, msg.getImageUrl());
            }
        });
    }
}
