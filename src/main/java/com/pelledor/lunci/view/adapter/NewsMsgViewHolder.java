/*
 * Renders a news message as a vertical stack of inflated rows, one per news item, each with a
 * title, an optional picture and a click action. Rows are rebuilt from scratch on every bind, and
 * an item with a URL opens it in WebActivity while one without shows a short toast.
 */
package com.pelledor.lunci.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelledor.lunci.R;
import com.pelledor.lunci.activity.WebActivity;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.News;
import com.pelledor.lunci.util.StrUtil;

import java.util.List;

import org.json.JSONObject;

public class NewsMsgViewHolder extends MsgViewHolder {
    private LinearLayout vList;

    public NewsMsgViewHolder(View itemView) {
        super(itemView);
        vList = (LinearLayout) itemView.findViewById(R.id.list);
    }

    @Override
    public void bindMsg(Msg msg) {
        List<News> _newsList = msg.getNewsList();
        // All rows are cleared first because the holder is reused for other messages with
        // different item counts.
        vList.removeAllViews();
        LayoutInflater _inflater = LayoutInflater.from(itemView.getContext());
        if (_newsList != null && !_newsList.isEmpty()) {
            for (int _i = 0; _i < _newsList.size(); _i++) {
                vList.addView(createItemView(_newsList.get(_i), _inflater));
            }
        } else {
            // An empty or null list still gets one blank row built from an empty JSON object,
            // which guarantees a child exists for the divider step below.
            vList.addView(createItemView(new News(new JSONObject()), _inflater));
        }
        // Only the last row's divider is hidden: with three items, rows one and two keep theirs
        // and row three loses it.
        vList.getChildAt(vList.getChildCount() - 1).findViewById(R.id.divider).setVisibility(View.GONE);
    }

    private View createItemView(News news, LayoutInflater inflater) {
        View _view = inflater.inflate(R.layout.item_list_news_item, vList, false);
        TextView _tvTitle = (TextView) _view.findViewById(R.id.title);
        _tvTitle.setText(news.getTitle());
        // Without a picture the image resource is set to 0, which clears any image a previous use
        // of the view left behind.
        if (!StrUtil.isEmptyString(news.getPicture())) {
            ImageView _imageView = (ImageView) _view.findViewById(R.id.picture);
            Picasso.with(_view.getContext())
                    .load(news.getPicture())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_default_large)
                    .error(R.drawable.ic_default_large)
                    .into(_imageView);
        } else {
            ((ImageView) _view.findViewById(R.id.picture)).setImageResource(0);
        }
        setOnClickListener(_view, news.getUrl());
        return _view;
    }

    private void setOnClickListener(View view, final String url) {
        // The URL is checked once when the listener is built, so each row gets exactly one of the
        // two click behaviours.
        if (!StrUtil.isEmptyString(url)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.launch(view.getContext(), url, true);
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), "很抱歉，该新闻没有链接", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
