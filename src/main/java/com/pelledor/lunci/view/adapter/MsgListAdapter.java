/*
 * Feeds a chat-style RecyclerView from a message list, with a border row added before the first
 * and after the last message. Each message's type picks both the view type and the holder class,
 * and onBindViewHolder hands the holder its message, or null for borders. Music and FM holders are
 * kept in lists while their views are attached, so unregisterAllHolders can remove those still on
 * screen from the default EventBus.
 */
package com.pelledor.lunci.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelledor.lunci.R;
import com.pelledor.lunci.model.Msg;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MsgListAdapter extends RecyclerView.Adapter<MsgViewHolder> {
    /**
     * Kept by reference; row count and types read it live, so callers must notify after changing
     * it.
     */
    private List<Msg> mMsgList;
    /**
     * Holds only music holders currently attached to the window; detaching removes them.
     */
    private List<MsgViewHolder> mMusicHolders;
    private List<MsgViewHolder> mFmHolders;

    public MsgListAdapter(@NonNull List<Msg> msgList) {
        mMsgList = msgList;
        mMusicHolders = new ArrayList<>();
        mFmHolders = new ArrayList<>();
    }

    @Override
    public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        MsgViewHolder holder = null;
        // The view type is the message's own type, with BORDER reserved for borders. A type with no
        // case here leaves holder null, so every type a Msg can report needs a case.
        switch (viewType) {
            case Msg.Type.BORDER:
                holder = new BorderViewHolder(inflater.inflate(R.layout.item_border, parent, false));
                break;
            case Msg.Type.TIME_TAG:
                holder = new TimeTagViewHolder(inflater.inflate(R.layout.item_time_tag, parent, false));
                break;
            case Msg.Type.TEXT_SEND:
                holder = new TextMsgViewHolder(inflater.inflate(R.layout.item_text_send, parent, false));
                break;
            case Msg.Type.TEXT_REPLY:
                holder = new TextMsgViewHolder(inflater.inflate(R.layout.item_text_reply, parent, false));
                break;
            case Msg.Type.IMAGE_REPLY:
                holder = new ImageMsgViewHolder(inflater.inflate(R.layout.item_image_reply, parent, false));
                break;
            case Msg.Type.NEWS:
                holder = new NewsMsgViewHolder(inflater.inflate(R.layout.item_news_list, parent, false));
                break;
            case Msg.Type.URL:
                holder = new UrlMsgViewHolder(inflater.inflate(R.layout.item_url_reply, parent, false));
                break;
            case Msg.Type.CALL_CANCEL:
                holder = new CallCancelViewHolder(inflater.inflate(R.layout.item_cancel_call, parent, false));
                break;
            case Msg.Type.WEATHER:
                holder = new WeatherViewHolder(inflater.inflate(R.layout.item_weather, parent, false));
                break;
            case Msg.Type.MUSIC:
                holder = new MusicViewHolder(inflater.inflate(R.layout.item_music, parent, false));
                break;
            case Msg.Type.FINANCE:
                holder = new StockViewHolder(inflater.inflate(R.layout.item_stock, parent, false));
                break;
            case Msg.Type.RESTAURANT:
                // Restaurant and nearby rows share the item_list layout, and child rows reuse the
                // music layout with their own holder.
                holder = new RestaurantViewHolder(inflater.inflate(R.layout.item_list, parent, false));
                break;
            case Msg.Type.CANDIDATES:
                holder = new CandiateMsgViewHolder(inflater.inflate(R.layout.item_list_candiate, parent, false));
                break;
            case Msg.Type.NEARBY:
                holder = new NearByViewHolder(inflater.inflate(R.layout.item_list, parent, false));
                break;
            case Msg.Type.FM:
                holder = new FMViewHolder(inflater.inflate(R.layout.item_fm, parent, false));
                break;
            case Msg.Type.CHILD:
                holder = new ChildViewHolder(inflater.inflate(R.layout.item_music, parent, false));
                break;
            case Msg.Type.TRANSLATE:
                holder = new TranslateViewHolder(inflater.inflate(R.layout.item_translate, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MsgViewHolder msgViewHolder, int position) {
        // Row p shows message p - 1. With 3 messages there are 5 rows; rows 0 and 4 get null and
        // rows 1 to 3 get messages 0 to 2.
        if (position == 0 || position == getItemCount() - 1) {
            msgViewHolder.bindMsg(null);
        } else {
            msgViewHolder.bindMsg(mMsgList.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the borders, so an empty list still shows two rows.
        return mMsgList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // first and last rows are borders
        if (position == 0 || position == getItemCount() - 1) {
            return Msg.Type.BORDER;
        } else {
            return mMsgList.get(position - 1).getType();
        }
    }

    @Override
    public void onViewAttachedToWindow(MsgViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A holder can be attached again after detaching, so each attach adds it and each detach
        // removes it, keeping one entry per attached holder.
        if (holder instanceof MusicViewHolder) {
            mMusicHolders.add(holder);
        }
        if (holder instanceof FMViewHolder) {
            mFmHolders.add(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(MsgViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof MusicViewHolder) {
            mMusicHolders.remove(holder);
        }
        if (holder instanceof FMViewHolder) {
            mFmHolders.remove(holder);
        }
    }

    /**
     * Covers only holders attached at call time; holders already detached are not in either list.
     */
    public void unregisterAllHolders() {
        for (MsgViewHolder holder : mMusicHolders) {
            EventBus.getDefault().unregister(holder);
        }
        for (MsgViewHolder holder : mFmHolders) {
            EventBus.getDefault().unregister(holder);
        }
    }
}
