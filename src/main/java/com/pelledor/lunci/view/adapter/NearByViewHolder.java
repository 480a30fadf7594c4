/*
 * Fills a nearby-places card from a message: the first place fills the fixed header image and
 * title, and each later place becomes an inflated row appended to the list layout. Every header
 * and row gets a click listener that opens NearByActivity with the message creation time, the
 * item's index and the list name, which bindMsg stores in fields before any listener runs.
 */
package com.pelledor.lunci.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.lunci.R;
import com.pelledor.lunci.activity.NearByActivity;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.NearBy;
import com.pelledor.lunci.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class NearByViewHolder extends MsgViewHolder {
    private List<NearBy> mNearBys = new ArrayList<>();
    private String nearByName;
    private long mMsgId;

    private LinearLayout vList;
    private ImageView vHeaderView;
    private TextView vHeaderTitle;

    public NearByViewHolder(View itemView) {
        super(itemView);
        vList = (LinearLayout) itemView.findViewById(R.id.list);
        vHeaderView = (ImageView) itemView.findViewById(R.id.header_view);
        vHeaderTitle = (TextView) itemView.findViewById(R.id.header_title);
    }

    @Override
    public void bindMsg(Msg msg) {
        mMsgId = msg.getCreateTime();
        mNearBys = msg.getNearByList();
        nearByName = msg.getNearByName();
        // The layout's first child is kept and every later child removed, so rows added by an
        // earlier bind of this recycled holder don't pile up; for example 5 children become 1
        // before the new rows are added.
        vList.removeViews(1, vList.getChildCount() - 1);
        // A null or empty list leaves no rows and shows the default image and a load-failed title
        // in the header.
        if (mNearBys != null && !mNearBys.isEmpty()) {
            vHeaderTitle.setText(mNearBys.get(0).getName());
            if (!StrUtil.isEmptyString(mNearBys.get(0).getPhoto())) {
                Picasso.with(itemView.getContext())
                        .load(mNearBys.get(0).getPhoto())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.ic_default_large)
                        .error(R.drawable.ic_default_large)
                        .into(vHeaderView);
            } else {
                vHeaderView.setImageResource(R.drawable.ic_default_large);
            }
            setOnClickListener(vHeaderView, 0);

            LayoutInflater _inflater = LayoutInflater.from(itemView.getContext());
            // Rows start at index 1 because index 0 is shown in the header, and each row passes on
            // its list index: 4 places give rows for indices 1, 2 and 3.
            for (int _i = 1; _i < mNearBys.size(); _i++) {
                vList.addView(createItemView(_i, mNearBys.get(_i), _inflater));
            }
        } else {
            vHeaderView.setImageResource(R.drawable.ic_default_large);
            vHeaderTitle.setText("加载失败");
        }
    }

    private View createItemView(int position, NearBy nearBy, LayoutInflater inflater) {
        View _view = inflater.inflate(R.layout.item_list_restaurant_item, vList, false);
        TextView _tvTitle = (TextView) _view.findViewById(R.id.title);
        _tvTitle.setText(nearBy.getName());
        // Rows with a photo load it through Picasso with the large default as placeholder and
        // error image; rows without one get the small default directly.
        if (!StrUtil.isEmptyString(nearBy.getPhoto())) {
            ImageView _imageView = (ImageView) _view.findViewById(R.id.picture);
            Picasso.with(_view.getContext())
                    .load(nearBy.getPhoto())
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
                // mMsgId and nearByName are read when the click happens, not when the listener is
                // set, so they hold the values of the latest bind.
                NearByActivity.launch(view.getContext(), mMsgId, itemPosition, nearByName);
            }
        });
    }

}
