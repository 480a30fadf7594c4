/*
 * A music message bubble that either plays one track in place or opens the full list screen.
 * bindMsg takes the first Child of the message and stores its URL, title, artist and cover in
 * fields. It also uses the list size to decide whether a click plays or navigates. The click
 * listener set up in the constructor reads those fields, so it always acts on the last bound
 * message. Playback goes through the static MediaUtil player and its shared userPausing flag, and
 * every start or resume posts a MusicEvent on EventBus.
 */
package com.pelledor.lunci.view.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.activity.MusicListActivity;
import com.pelledor.lunci.event.MusicEvent;
import com.pelledor.lunci.model.Child;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildViewHolder extends MsgViewHolder {

    private final ImageView mRecordIcon;
    private final ImageView mMusicLogo;
    private final RelativeLayout mContainer;
    private final TextView mSongName;
    private final TextView m2More;
    private final TextView mArtist;
    private String mUrl;
    private List<Child> mList = new ArrayList<>();
    private String mName;
    private String mSinger;
    /**
     * Parsed message data handed to Configs.MUSIC_INFO. It is only set when the message holds more
     * than one child.
     */
    private JSONObject data;
    private boolean isSingle;
    private String albumIcon;

    public ChildViewHolder(View itemView) {
        super(itemView);
        mRecordIcon = itemView.findViewById(R.id.record_icon);
        mMusicLogo = itemView.findViewById(R.id.music_logo);
        mMusicLogo.setImageResource(R.drawable.kidstory);
        mContainer = itemView.findViewById(R.id.rl_music);
        mSongName = itemView.findViewById(R.id.song_name);
        m2More = itemView.findViewById(R.id.tv_to_more);
        mArtist = itemView.findViewById(R.id.artist);
        mContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three cases. If this URL is playing, pause it and record the pause as the
                // user's. If the same URL was paused by the user, resume without passing the URL
                // again. Otherwise hand this URL to MediaUtil to play.
                if (isSingle) {
                    if (MediaUtil.isPlaying(mUrl)) {
                        MediaUtil.pause();
                        MediaUtil.userPausing = true;
                    } else if (MediaUtil.isSameUrl(mUrl) && MediaUtil.userPausing) {
                        EventBus.getDefault().post(new MusicEvent(mUrl, mSinger, mName, albumIcon));
                        MediaUtil.play();
                        MediaUtil.userPausing = false;
                    } else {
                        EventBus.getDefault().post(new MusicEvent(mUrl, mSinger, mName, albumIcon));
                        MediaUtil.play(mUrl);
                        MediaUtil.userPausing = false;
                    }
                } else {
                    // The list screen reads its data from Configs.MUSIC_INFO; while Configs.isNavi
                    // is true, the field is set but no screen opens.
                    Configs.MUSIC_INFO = data;
                    if (!Configs.isNavi) {
                        Intent intent = new Intent(itemView.getContext(), MusicListActivity.class);
                        itemView.getContext().startActivity(intent);

                    }
                }

            }
        });
    }

    @Override
    public void bindMsg(Msg msg) {

        try {
            // A null or empty child list throws here, and the outer catch ends the bind with the
            // views unchanged.
            Child _child = msg.getChildList().get(0);
            // Exactly one child plays in place; two or more switch the click to the list screen.
            isSingle = msg.getChildList().size() <= 1;
            if (isSingle) {
                m2More.setText("点击播放");
            } else {
                m2More.setText("查看更多");
                try {
                    // If parsing fails, data keeps its earlier value.
                    data = new JSONObject(msg.getData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (_child != null) {
                mList.add(_child);
                mUrl = _child.getMusicUrl();
                // A null or empty URL, or any URL containing "http", is kept as given and shows
                // the story logo. Any other value is treated as local: it shows the local logo,
                // and the URL is replaced by the musicUrl field of the child's JSON.
                if (mUrl == null || mUrl.contains("http") || mUrl.equals("")) {
                    mMusicLogo.setImageResource(R.drawable.kidstory);
                } else {
                    mMusicLogo.setImageResource(R.drawable.local_music);
                    try {
                        mUrl = new JSONObject(_child.getJson()).optString("musicUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mName = _child.getName();
                mSinger = _child.getArtist();
                mSongName.setText(mName);
                mArtist.setText(mSinger);
                albumIcon = _child.getAlbumIcon();
                Log.e("---","albumIcon = "+albumIcon);
                // With no cover URL, the default album image is set directly. Otherwise Picasso
                // loads the cover and shows that same image while loading and on error.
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
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
