/*
 * Lists songs in a RecyclerView between a top and a bottom border row and tracks playback for each
 * song row. Taps on a song row reach an optional OnItemClickListener with the row's adapter
 * position. Song holders are registered with the default EventBus while attached, and their
 * updateProgress handler redraws the progress text and switches between a play icon and an
 * animated line view as MediaUtil reports the song playing or stopped. The static isFirst flag
 * lets the next bound song row show a loading spinner once.
 */
package com.pelledor.lunci.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.event.UpdateMusicProgressEvent;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.Song;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.util.TimeUtil;
import com.pelledor.lunci.view.customView.MusicLineView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicListAdapter extends RecyclerView.Adapter<MsgViewHolder> implements View.OnClickListener {
    private List<Song> mMusicList;
    private List<MusicListViewHoler> musicViewHolderList;
    /**
     * Set from outside; the next song row bound while it is true shows the spinner, and binding
     * clears it, so only one row gets the spinner per setting.
     */
    public static  boolean isFirst=false;
    /**
     * Overwritten on every song bind and read only within that bind.
     */
    private String mUrl;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_BORDER = 1;

    private OnItemClickListener mOnItemClickListener = null;

    public MusicListAdapter(List<Song> songList) {
        mMusicList = songList;
        musicViewHolderList = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        //将点击事件发出去
        if (mOnItemClickListener != null) {
            // The tag is the adapter position set in onBindViewHolder, so it counts the top
            // border; tag 1 is song 0.
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MsgViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_musiclist, parent, false);
            holder = new MusicListViewHoler(view);
            view.setOnClickListener(this);
        } else if (viewType == TYPE_BORDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border, parent, false);
            holder = new BorderViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(MsgViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // Holders are never reused, so a holder's FLAG and animation state stay with the song it
        // was first bound to.
        holder.setIsRecyclable(false);
        if (holder instanceof BorderViewHolder) {

        } else if (holder instanceof MusicListViewHoler) {
            MusicListViewHoler viewHoler = (MusicListViewHoler) holder;
            // Row p shows song p - 1, because row 0 is the top border.
            mUrl = mMusicList.get(position-1).getUrl();
            int length = MediaUtil.getLength(mUrl);
            // A length of 24 hours (86,400,000 ms) or more is shown as 0; for example 90,000,000
            // becomes 0 while 180,000 stays 180,000.
            length = length >= 24 * 60 * 60 * 1000 ? 0 : length;
            String progress = TimeUtil.formatTimeProgress(MediaUtil.getProgress(mUrl), length);
            viewHoler.progressFm.setText(progress);
            viewHoler.singer.setText(mMusicList.get(position-1).getArtist());
            viewHoler.name.setText(mMusicList.get(position-1).getName());
            if (isFirst) {
                viewHoler.stateFm.setImageResource(R.drawable.fm_loading);
                viewHoler.stateFm.startAnimation(AnimationUtils.loadAnimation(Configs.APP_CONTEXT, R.anim.rotation_fast));
                isFirst=false;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mMusicList.size() + 2;
    }


    @Override
    public int getItemViewType(int position) {
        // With 2 songs there are 4 rows: positions 0 and 3 are borders, and 1 and 2 are songs.
        return position + 1 == getItemCount() || position == 0 ? TYPE_BORDER : TYPE_ITEM;
    }

    @Override
    public void onViewAttachedToWindow(MsgViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder instanceof MusicListViewHoler) {
            MusicListViewHoler viewHoler = (MusicListViewHoler) holder;
            // Registering on attach and unregistering on detach keeps only on-screen song rows
            // receiving progress events.
            EventBus.getDefault().register(viewHoler);
            musicViewHolderList.add(viewHoler);
        }

    }

    @Override
    public void onViewDetachedFromWindow(MsgViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof MusicListViewHoler) {
            EventBus.getDefault().unregister(holder);
            musicViewHolderList.remove(holder);
        }
        if (holder instanceof BorderViewHolder) {
            EventBus.getDefault().unregister(holder);
        }
    }

    /**
     * Unregisters only the song holders still attached; detached ones were unregistered when they
     * left the window.
     */
    public void unregisterAllHolders() {
        for (MusicListViewHoler holder : musicViewHolderList) {
            EventBus.getDefault().unregister(holder);
        }
    }

    //接口
    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public class MusicListViewHoler extends MsgViewHolder {
        TextView singer;
        TextView name;
        ImageView stateFm;
        TextView progressFm;
        MusicLineView musicLineView;
        /**
         * 1 until the first playing event swaps the state icon for the line animation, then 2 so
         * the swap runs once; a stop event resets it to 1.
         */
        int FLAG=1;
        public MusicListViewHoler(View itemView) {
            super(itemView);
            singer = (TextView) itemView.findViewById(R.id.tv_singer);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            stateFm = (ImageView) itemView.findViewById(R.id.iv_state);
            progressFm = (TextView) itemView.findViewById(R.id.tv_progress);
            musicLineView = (MusicLineView) itemView.findViewById(R.id.mlv_music);
            singer.setSingleLine(true);
            name.setSingleLine(true);
        }

        @Override
        public void bindMsg(Msg msg) {

        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void updateProgress(UpdateMusicProgressEvent updateMusicProgressEvent) {
            // Events carry a song URL, and only the row whose song has that URL reacts; the -1
            // skips the top border row.
            if (mMusicList.get(getLayoutPosition()-1).getUrl().equals(updateMusicProgressEvent.getUrl())) {
                if (MediaUtil.isPlaying(updateMusicProgressEvent.getUrl())) {
                    if (FLAG==1){
                        stateFm.clearAnimation();
                        stateFm.setVisibility(View.GONE);
                        musicLineView.setVisibility(View.VISIBLE);
                        musicLineView.onStart();
                        FLAG++;
                    }

                    // Repeats the bind-time calculation, including the 24-hour cap that turns a
                    // length too large to be real into 0.
                    int length = MediaUtil.getLength(updateMusicProgressEvent.getUrl());
                    MediaUtil.getProgress(updateMusicProgressEvent.getUrl());
                    length = length >= 24 * 60 * 60 * 1000 ? 0 : length;
                    String time = TimeUtil.formatTimeProgress(MediaUtil.getProgress(updateMusicProgressEvent.getUrl()), length);
                    progressFm.setText(time);
                } else {
                    // Resetting the flag lets the next playing event start the line animation
                    // again.
                    FLAG=1;
                    musicLineView.onStop();
                    musicLineView.setVisibility(View.GONE);
                    stateFm.setVisibility(View.VISIBLE);
                    stateFm.setImageResource(R.drawable.msg_music_play);
                }
            }
        }
    }
}
