/*
 * Adapter for the FM track list screen. It wraps the Fm list with one blank border row at each end
 * and binds each track's title, play count, update date and progress. Track rows are EventBus
 * subscribers only while attached to the window. The adapter registers them on attach and
 * unregisters them on detach, and it keeps the attached ones in a list so unregisterAllHolders can
 * drop them together. Each row reacts to UpdateMusicProgressEvent for its own URL: it switches
 * between a play icon and an animated line view and refreshes the progress text. Row clicks reach
 * the adapter, which forwards the tagged position to an OnItemClickListener.
 */
package com.pelledor.lunci.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.event.UpdateMusicProgressEvent;
import com.pelledor.lunci.model.Fm;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.util.StrUtil;
import com.pelledor.lunci.util.TimeUtil;
import com.pelledor.lunci.view.customView.MusicLineView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FmListAdapter extends RecyclerView.Adapter<MsgViewHolder> implements View.OnClickListener {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_BORDER = 1;
    /**
     * Static, so its value is shared by every adapter instance. When set, the next bind of the
     * first track shows a spinning loading icon and clears the flag.
     */
    public static boolean isFirst = false;
    private List<Fm> mFmList;
    private String mUrl;
    private OnItemClickListener mOnItemClickListener = null;

    /**
     * The holders currently attached and registered with EventBus.
     */
    private List<FmListViewHoler> fmListViewHoler;

    public FmListAdapter(List<Fm> fmList) {
        mFmList = fmList;
        fmListViewHoler = new ArrayList<>();

    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the adapter position set in onBindViewHolder, so it counts the leading
            // border: the first track arrives as 1.
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MsgViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fmlist, parent, false);
            holder = new FmListViewHoler(view);
            // Only track rows get the adapter as click listener; border rows take no clicks.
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
        // With recycling off, a holder is not reused for a different position while it is
        // subscribed to progress events.
        holder.setIsRecyclable(false);
        if (holder instanceof BorderViewHolder) {
        } else if (holder instanceof FmListViewHoler) {
            // Positions are offset by the top border. With three tracks there are five rows: rows
            // 0 and 4 are borders, and rows 1 to 3 map to list indices 0 to 2.
            final int _position = position - 1;
            FmListViewHoler viewHoler = (FmListViewHoler) holder;
            mUrl = mFmList.get(_position).getTrackUrl();
            String progress;
            // Duration is stored in seconds and converted to milliseconds. 86400000 ms is one day:
            // a 90 s track gives 90000 and is kept, while anything one day or longer is shown with
            // length 0.
            int _length = mFmList.get(_position).getDuration() * 1000;
            if (_length >= 86400000) {          //length长度太大是异常情况
                _length = 0;
            }
            // Elapsed time comes from MediaUtil for this track's URL, formatted against the total
            // length.
            progress = TimeUtil.formatTimeProgress(
                    MediaUtil.getProgress(mUrl),
                    _length);

            viewHoler.progressFm.setText(progress);
            viewHoler.albumFm.setText("【" + mFmList.get(_position).getAlbumName() + "】" + mFmList.get(_position).getTrackTitle());
            viewHoler.numberFm.setText(StrUtil.formatNum(mFmList.get(_position).getPlayCount()));
            String time = TimeUtil.formatDateYM(mFmList.get(_position).getUpdateTime());
            viewHoler.timeFm.setText(time);
            if (_position == 0 && isFirst) {
                viewHoler.stateFm.setImageResource(R.drawable.fm_loading);
                viewHoler.stateFm.startAnimation(AnimationUtils.loadAnimation(Configs.APP_CONTEXT, R.anim.rotation_fast));
                isFirst = false;
            }

        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the top and bottom borders.
        return mFmList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 and the last position are borders; every position in between is a track.
        if ((position + 1 == getItemCount()) || position == 0) {
            return TYPE_BORDER;
        }
        return TYPE_ITEM;
    }


    @Override
    public void onViewAttachedToWindow(MsgViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FmListViewHoler) {
            FmListViewHoler viewHolder = (FmListViewHoler) holder;
            // Registering on attach means only on-screen rows receive progress events.
            EventBus.getDefault().register(viewHolder);
            fmListViewHoler.add(viewHolder);
        }

    }

    @Override
    public void onViewDetachedFromWindow(MsgViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof FmListViewHoler) {
            EventBus.getDefault().unregister(holder);
            fmListViewHoler.remove(holder);
        }
        if (holder instanceof BorderViewHolder) {
            EventBus.getDefault().unregister(holder);
        }
    }

    public void unregisterAllHolders() {
        // Unregisters every holder still in the list but leaves the list itself unchanged.
        for (FmListViewHoler _holder : fmListViewHoler) {
            EventBus.getDefault().unregister(_holder);
        }
    }


    public class FmListViewHoler extends MsgViewHolder {
        TextView albumFm;
        ImageView stateFm;
        MusicLineView musicLineView;
        TextView progressFm;
        TextView numberFm;
        TextView timeFm;
        /**
         * Starts at 1 and goes up after the first playing update swaps in the line view, so the
         * swap and onStart happen once per playback. It is reset to 1 when playback stops.
         */
        int FLAG = 1;

        public FmListViewHoler(View itemView) {
            super(itemView);
            albumFm = (TextView) itemView.findViewById(R.id.tv_fm_album);
            stateFm = (ImageView) itemView.findViewById(R.id.iv_fm_state);
            musicLineView = (MusicLineView) itemView.findViewById(R.id.mlv_fm);
            progressFm = (TextView) itemView.findViewById(R.id.tv_fm_progress);
            numberFm = (TextView) itemView.findViewById(R.id.tv_fm_playnumber);
            timeFm = (TextView) itemView.findViewById(R.id.tv_fm_playtime);

            albumFm.setSingleLine(true);
        }

        @Override
        public void bindMsg(Msg msg) {

        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void updateProgress(UpdateMusicProgressEvent updateMusicProgressEvent) {

            // Each row ignores events for other tracks. Subtracting 1 from getLayoutPosition()
            // removes the border offset, as in onBindViewHolder.
            if (mFmList.get(getLayoutPosition() - 1).getTrackUrl().equals(updateMusicProgressEvent.getUrl())) {
                if (MediaUtil.isPlaying(updateMusicProgressEvent.getUrl())) {
                    if (FLAG == 1) {
                        stateFm.clearAnimation();
                        stateFm.setVisibility(View.GONE);
                        musicLineView.setVisibility(View.VISIBLE);
                        musicLineView.onStart();
                        FLAG++;
                    }

                    int _length = MediaUtil.getLength(updateMusicProgressEvent.getUrl());
                    MediaUtil.getProgress(updateMusicProgressEvent.getUrl());
                    if (_length >= 86400000) {          //length长度太大是异常情况
                        _length = 0;
                    }
                    String progress = TimeUtil.formatTimeProgress(
                            MediaUtil.getProgress(updateMusicProgressEvent.getUrl()),
                            _length);
                    progressFm.setText(progress);
                    // Marquee scrolling needs the title selected and focusable; a repeat limit of
                    // -1 keeps it scrolling with no limit.
                    albumFm.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    albumFm.setSelected(true);
                    albumFm.setFocusable(true);
                    albumFm.setFocusableInTouchMode(true);
                    albumFm.setMarqueeRepeatLimit(-1);


                } else {
                    // Paused or stopped: reset the flag so the next playing update swaps in the
                    // line view again, and show the play icon with an end-ellipsized title.
                    FLAG = 1;
                    musicLineView.onStop();
                    musicLineView.setVisibility(View.GONE);
                    stateFm.setVisibility(View.VISIBLE);
                    stateFm.setImageResource(R.drawable.msg_music_play);
                    albumFm.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        }
    }


}
