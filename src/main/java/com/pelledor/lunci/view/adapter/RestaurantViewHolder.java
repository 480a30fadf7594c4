/*
 * Fills a restaurant card from a message in header-plus-rows form: the first restaurant drives the
 * header title and image, and the rest become rows inflated into the list layout. Clicking the
 * header or a row opens RestaurantActivity with the message creation time and that restaurant's
 * index in the list.
 */
package com.pelledor.lunci.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.lunci.R;
import com.pelledor.lunci.activity.RestaurantActivity;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.Restaurant;
import com.pelledor.lunci.util.StrUtil;

import java.util.List;

public class RestaurantViewHolder extends MsgViewHolder {
    private List<Restaurant> mRestaurants;
    private long mMsgId;

    private LinearLayout vList;
    private ImageView vHeaderView;
    private TextView vHeaderTitle;

    public RestaurantViewHolder(View itemView) {
        super(itemView);
        vList = (LinearLayout) itemView.findViewById(R.id.list);
        vHeaderView = (ImageView) itemView.findViewById(R.id.header_view);
        vHeaderTitle = (TextView) itemView.findViewById(R.id.header_title);
    }

    @Override
    public void bindMsg(Msg msg) {
        mMsgId = msg.getCreateTime();
        mRestaurants = msg.getRestaurantList();
        // Only the first child survives, so rows from a previous bind of this recycled holder are
        // dropped before new ones are added.
        vList.removeViews(1, vList.getChildCount() - 1);
        if (mRestaurants != null && !mRestaurants.isEmpty()) {
            vHeaderTitle.setText(mRestaurants.get(0).getName());
            if (!StrUtil.isEmptyString(mRestaurants.get(0).getPhoto())) {
                Picasso.with(itemView.getContext())
                        .load(mRestaurants.get(0).getPhoto())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.ic_default_large)
                        .error(R.drawable.ic_default_large)
                        .into(vHeaderView);
            } else {
                // Any Picasso load still pending for the header from an earlier bind is cancelled,
                // so it can't land over the default image set next.
                Picasso.with(itemView.getContext()).cancelRequest(vHeaderView);
                vHeaderView.setImageResource(R.drawable.ic_default_large);
            }
            // The header always stands for index 0 of mRestaurants.
            setOnClickListener(vHeaderView, 0);

            LayoutInflater _inflater = LayoutInflater.from(itemView.getContext());
            // Rows begin at index 1 since index 0 is the header, so the index a row passes on
            // equals its position in mRestaurants; 3 restaurants give rows 1 and 2.
            for (int _i = 1; _i < mRestaurants.size(); _i++) {
                vList.addView(createItemView(_i, mRestaurants.get(_i), _inflater));
            }
        } else {
            vHeaderView.setImageResource(R.drawable.ic_default_large);
            // On a null or empty list the header listener is cleared, so a tap can't open a
            // restaurant from a previously bound message.
            vHeaderView.setOnClickListener(null);
            vHeaderTitle.setText("加载失败");
        }
    }

    private View createItemView(int position, Restaurant restaurant, LayoutInflater inflater) {
        View _view = inflater.inflate(R.layout.item_list_restaurant_item, vList, false);
        TextView _tvTitle = (TextView) _view.findViewById(R.id.title);
        _tvTitle.setText(restaurant.getName());
        // Rows with a photo load it through Picasso with the large default as placeholder and
        // error image; rows without one get the small default.
        if (!StrUtil.isEmptyString(restaurant.getPhoto())) {
            ImageView _imageView = (ImageView) _view.findViewById(R.id.picture);
            Picasso.with(_view.getContext())
                    .load(restaurant.getPhoto())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_default_large)
                    .error(R.drawable.ic_default_large)
                    .into(_imageView);
        } else {
            ((ImageView) _view.findViewById(R.id.picture))
                    .setImageResource(R.drawable.ic_default_small);
        }
        setOnClickListener(_view, position);
        return _view;
    }

    private void setOnClickListener(View view, final int itemPosition) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMsgId is read at click time, so it always carries the value from the latest
                // bind.
                RestaurantActivity.launch(view.getContext(), mMsgId, itemPosition);
            }
        });
    }

}
