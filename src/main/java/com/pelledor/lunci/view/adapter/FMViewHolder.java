/*
 * An FM message bubble that follows the same pattern as ChildViewHolder. bindMsg reads the first
 * Fm of the message into fields. The click listener created in the constructor then uses those
 * fields in one of two ways. With a single track, it toggles that track's playback through
 * MediaUtil. With several tracks, it puts the parsed message data in Configs.FM_INFO and opens
 * FMListActivity. The MusicEvent posted on play has an empty artist and uses the bracketed album
 * name joined to the track title.
 */
package com.pelledor.lunci.view.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.activity.FMListActivity;
import com.pelledor.lunci.event.MusicEvent;
import com.pelledor.lunci.model.Fm;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.util.StrUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

class FMViewHolder extends MsgViewHolder {

    private final ImageView mRecordIcon;
    private final RelativeLayout mContainer;
    private final TextView mFmName;
    private final TextView m2More;
    private final TextView mAlbum;
    private String mUrl;
    private String mName;
    private String mAlbumName;
    private JSONObject data;
    private boolean isSingle;
    private String albumIcon;

    public FMViewHolder(View itemView) {
        super(itemView);

        mRecordIcon = itemView.findViewById(R.id.record_icon);
        mContainer = itemView.findViewById(R.id.rl_fm);
        mFmName = itemView.findViewById(R.id.song_name);
        m2More = itemView.findViewById(R.id.tv_to_more);
        mAlbum = itemView.findViewById(R.id.artist);
        mContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSingle) {
                    // MediaUtil.play(mUrl) is called first, and the pause-or-resume step runs only
                    // when it returns true.
                    if (MediaUtil.play(mUrl)) {
                        if (MediaUtil.isPlaying(mUrl)) {
                            MediaUtil.pause();
                            MediaUtil.userPausing = true;
                        } else {
                            // Title example: album "News" and track "Ep 3" give "【News】Ep 3",
                            // because mAlbumName already carries the brackets.
                            EventBus.getDefault().post(new MusicEvent(mUrl, "", mAlbumName + mName, albumIcon));
                            MediaUtil.play();
                            MediaUtil.userPausing = false;
                        }
                    }
                } else {
                    Configs.FM_INFO = data;
                    // While Configs.isNavi is set, the data is stored but no screen opens.
                    if (!Configs.isNavi) {
                        Intent intent = new Intent(itemView.getContext(), FMListActivity.class);
                        itemView.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void bindMsg(Msg msg) {
        // bindMsg needs at least one entry: get(0) throws on an empty list, and unlike
        // ChildViewHolder, nothing here catches it.
        Fm fm = msg.getFmList().get(0);
        isSingle = msg.getFmList().size() <= 1;
        if (isSingle) {
            m2More.setText("点击播放");
        } else {
            m2More.setText("查看更多");
            try {
                data = new JSONObject(msg.getData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (fm != null) {
            // The brackets are added once here, so both the album label and the MusicEvent title
            // include them.
            mAlbumName = "【" + fm.getAlbumName() + "】";
            mUrl = fm.getTrackUrl();
            mName = fm.getTrackTitle();
            mFmName.setText(mName);
            mAlbum.setText(mAlbumName);
            albumIcon = fm.getAlbumIcon();
            // With no cover URL, the default FM image is set directly; otherwise Picasso uses it
            // as placeholder and error image.
            if (StrUtil.isEmptyString(albumIcon)) {
                mRecordIcon.setImageResource(R.drawable.msg_fm_default);
            } else {
                Picasso.with(itemView.getContext())
                        .load(albumIcon)
                        .placeholder(R.drawable.msg_fm_default)
                        .error(R.drawable.msg_fm_default)
                        .centerCrop()
                        .fit()
                        .into(mRecordIcon);
            }
        }
    }
}
