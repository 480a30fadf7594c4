/*
 * Shows one music message card and drives playback when it is tapped. bindMsg reads the first song
 * of the message into fields (URL, name, artist, album art) and decides whether the card stands
 * for one song or a list. The click listener set in the constructor reads those fields only when
 * tapped, so it acts on the latest bind. A single song toggles play, pause and resume through
 * MediaUtil and announces the track on EventBus, while a list hands its parsed JSON to
 * Configs.MUSIC_INFO and opens MusicListActivity.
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
import com.pelledor.lunci.activity.MusicListActivity;
import com.pelledor.lunci.event.MusicEvent;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.Song;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicViewHolder extends MsgViewHolder {
    private List<Song> mList = new ArrayList<>();
    private String mUrl;
    private String mName;
    private String mSinger;
    private String albumIcon;
    private boolean isSingle;
    private ImageView mRecordIcon;
    private ImageView mMusicLogo;
    private RelativeLayout mContainer;
    private TextView mSongName;
    private TextView m2More;
    private TextView mArtist;
    private JSONObject data;

    public MusicViewHolder(View itemView) {
        super(itemView);
        mRecordIcon = itemView.findViewById(R.id.record_icon);
        mMusicLogo = itemView.findViewById(R.id.music_logo);
        // The source logo is hidden here once, yet bindMsg still sets its drawable on every bind.
        mMusicLogo.setVisibility(View.GONE);
        mContainer = itemView.findViewById(R.id.rl_music);
        mSongName = itemView.findViewById(R.id.song_name);
        m2More = itemView.findViewById(R.id.tv_to_more);
        mArtist = itemView.findViewById(R.id.artist);

        mContainer.setOnClickListener((View v) -> {
            if (isSingle) {
                // MediaUtil.userPausing records that the pause came from this tap, so the next tap
                // on the same URL resumes with play() instead of restarting with play(mUrl); any
                // other URL is started fresh.
                if (MediaUtil.isPlaying(mUrl)) {
                    MediaUtil.pause();
                    MediaUtil.userPausing = true;
                } else {
                    if (MediaUtil.isSameUrl(mUrl) && MediaUtil.userPausing) {
                        EventBus.getDefault().post(
                                new MusicEvent(mUrl, mSinger, mName, albumIcon));
                        MediaUtil.play();
                        MediaUtil.userPausing = false;
                    } else {
                        EventBus.getDefault().post(
                                new MusicEvent(mUrl, mSinger, mName, albumIcon));
                        MediaUtil.play(mUrl);
                        MediaUtil.userPausing = false;
                    }
                }
            } else {
                // The JSON stored by bindMsg is handed over through a static field rather than the
                // Intent; while Configs.isNavi is true the field is still updated but no screen
                // opens.
                Configs.MUSIC_INFO = data;
                if (!Configs.isNavi) {
                    Intent intent = new Intent(itemView.getContext(), MusicListActivity.class);
                    itemView.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void bindMsg(Msg msg) {
        Song _song = msg.getMusicList().get(0);
        // get(0) needs a non-empty music list; a list of size 1 counts as single, anything longer
        // as a list.
        isSingle = msg.getMusicList().size() <= 1;
        if (isSingle) {
            m2More.setText("点击播放");
        } else {
            m2More.setText("查看更多");
            try {
                // data is parsed only for lists; if parsing fails it keeps whatever value an
                // earlier bind left in it.
                data = new JSONObject(msg.getData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (_song != null) {
            mList.add(_song);
            mUrl = _song.getMusicUrl();
            // A non-empty URL without "http" counts as local: a plain file path, for example, gets
            // the local logo and the playable URL is replaced by the musicUrl field of the song's
            // raw JSON, while an empty or http URL keeps the song URL and the other logo.
            if (mUrl != null && !mUrl.contains("http") && !mUrl.equals("")) {
                mMusicLogo.setImageResource(R.drawable.local_music);
                try {
                    mUrl = new JSONObject(_song.getJson()).optString("musicUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mMusicLogo.setImageResource(R.drawable.qqmusic_logo);
            }
            mName = _song.getName();
            mSinger = _song.getArtist();
            mSongName.setText(mName);
            mArtist.setText(mSinger);

            albumIcon = _song.getAlbumIcon();
            // With no album URL the default cover is set directly; otherwise Picasso shows that
            // same default while loading and on error, cropped to fit the view.
            if (StrUtil.isEmptyString(albumIcon)) {
                mRecordIcon.setImageResource(R.drawable.msg_music_album);
            } else {
                Picasso.with(itemView.getContext())
                        .load(albumIcon)
                        .placeholder(R.drawable.msg_music_album)
                        .error(R.drawable.msg_music_album)
                        .centerCrop()
                        .fit()
                        .into(mRecordIcon);
            }
        }
    }
}
