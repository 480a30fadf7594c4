/*
 * Lists songs parsed from the JSON in Configs.MUSIC_INFO and plays the one the user taps through
 * MediaUtil. Parsed songs go into the static mList, which is also published as Configs.MUSIC_LIST.
 * The static fields mMusicInfo and parseState let later instances reuse the parsed list while
 * Configs.MUSIC_INFO stays the same. A tap either pauses the playing song or shows a loading
 * spinner, posts a MusicEvent and starts playback. "MusicLoading" events from EventBus put the
 * same spinner on a row by index. The activity registers with EventBus in onCreate and unregisters
 * in onDestroy.
 */
package com.pelledor.lunci.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.event.MusicEvent;
import com.pelledor.lunci.event.TwoParamsEvent;
import com.pelledor.lunci.model.Song;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.view.adapter.MusicListAdapter;
import com.pelledor.lunci.view.customView.MusicLineView;
import com.pelledor.lunci.view.customView.MyRecyclerView;
import com.pelledor.lunci.view.customView.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicListActivity extends BaseActivity {

    /**
     * Static and public, so it outlives instances, is shared with the adapter, and is assigned to
     * Configs.MUSIC_LIST.
     */
    public static List<Song> mList = new ArrayList<>();
    /**
     * JSON the current mList was parsed from; compared with Configs.MUSIC_INFO to decide whether
     * to parse again.
     */
    private static JSONObject mMusicInfo;
    /**
     * 1 means mMusicInfo still needs parsing, 2 means mList already holds its songs.
     */
    private static int parseState = 1;
    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.rv_music)
    MyRecyclerView musicList;
    View lastClickedRow;
    private MusicListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musiclist);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);


        Intent intent = getIntent();
        // A FIRST extra equal to "1" sets the adapter's static isFirst flag.
        if (intent != null && intent.getStringExtra("FIRST") != null && intent.getStringExtra("FIRST").equals("1")) {
            MusicListAdapter.isFirst = true;
        }
        // The first open takes Configs.MUSIC_INFO; a later, different, non-null value replaces it,
        // clears the list and forces a new parse.
        if (mMusicInfo == null) {
            mMusicInfo = Configs.MUSIC_INFO;
        } else if (!mMusicInfo.equals(Configs.MUSIC_INFO) && Configs.MUSIC_INFO != null) {
            mList.clear();
            mMusicInfo = Configs.MUSIC_INFO;
            parseState = 1;
        }
        try {
            // Example: open with info A: parseState is 1, so A is parsed and parseState becomes 2.
            // Reopen with A: neither branch runs and mList is reused. Reopen with B: the lines
            // above reset parseState to 1, so B is parsed.
            if (mMusicInfo != null && parseState == 1) {
                mList.clear();
                JSONArray list = mMusicInfo.optJSONArray("song_list");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        // Missing keys get defaults: an empty URL, "unknown" name and artist, and
                        // the album icon default as written.
                        Song song = new Song(
                                list.getJSONObject(i).optString("musicUrl", ""),
                                list.getJSONObject(i).optString("songName", "unknown"),
                                list.getJSONObject(i).optString("artist", "unknown"),
                                list.getJSONObject(i).optString("albumIcon", "unkown")
                        );
                        mList.add(song);
                    }
                }
                parseState = 2;
            } else if (mMusicInfo != null && !mMusicInfo.equals(Configs.MUSIC_INFO)) {
                mList.clear();
                JSONArray list = mMusicInfo.optJSONArray("song_list");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        Song song = new Song(
                                list.getJSONObject(i).optString("musicUrl", ""),
                                list.getJSONObject(i).optString("songName", "unknown"),
                                list.getJSONObject(i).optString("artist", "unknown"),
                                list.getJSONObject(i).optString("albumIcon", "unkown")
                        );
                        mList.add(song);
                    }
                }
            }
            Configs.MUSIC_LIST = mList;
        } catch (JSONException e) {
            // A malformed entry stops parsing. Entries before it stay in mList until the next parse
            // clears it, and parseState is not set to 2.
            e.printStackTrace();
        }
        // Both run after mList is filled, because initFields hands mList to the adapter.
        initViews();
        initFields();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on2ParamsEvent(final TwoParamsEvent event) {
        switch (event.getName()) {
            case "MusicLoading":
                // The index string is parsed with Integer.decode, so hex and octal forms are
                // accepted; it selects among the RecyclerView's laid-out children, not by adapter
                // position.
                View itemView = musicList.getChildAt(Integer.decode(event.getIndex()));
                ImageView state = (ImageView) itemView.findViewById(R.id.iv_state);
                state.setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.mlv_music).setVisibility(View.GONE);
                state.setImageResource(R.drawable.fm_loading);
                state.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotation_fast));
                break;
        }
    }

    @Override
    protected void initFields() {
        musicList.setLayoutManager(new LinearLayoutManager(MusicListActivity.this));
        mAdapter = new MusicListAdapter(mList);
        musicList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MusicListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter position is one past the list index: position 1 is mList index 0.
                // The tap acts only when MediaUtil.play returns true for the song URL.
                if (MediaUtil.play(mList.get(position - 1).getUrl())) {
                    if (MediaUtil.isPlaying(mList.get(position - 1).getUrl())) {
                        // A tap on the song already playing pauses it and marks the pause as
                        // user-made.
                        MediaUtil.pause();
                        MediaUtil.userPausing = true;
                    } else {
                        // When nothing plays, resets the state icon of the first song's row, when
                        // it is laid out, to the play image.
                        if (!MediaUtil.isPlaying()) {
                            View firstRow = musicList.getLayoutManager().findViewByPosition(1);
                            ImageView firstRowState = firstRow == null ? null : (ImageView) firstRow.findViewById(R.id.iv_state);
                            if (firstRowState != null) {
                                firstRowState.clearAnimation();
                                firstRowState.setImageResource(R.drawable.msg_music_play);
                            }
                        }
                        // lastClickedRow is the last tapped row. Its spinner is cleared before the new
                        // row shows one.
                        if (lastClickedRow != null) {
                            ImageView state = (ImageView) lastClickedRow.findViewById(R.id.iv_state);
                            if (state != null) {
                                state.clearAnimation();
                                state.setImageResource(R.drawable.msg_music_play);
                            }
                        }
                        // 显示加载动画
                        ImageView state = (ImageView) view.findViewById(R.id.iv_state);
                        state.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.mlv_music).setVisibility(View.GONE);
                        state.setImageResource(R.drawable.fm_loading);
                        state.startAnimation(AnimationUtils.loadAnimation(MusicListActivity.this, R.anim.rotation_fast));

                        // Subscribers receive the song's URL, artist, name and icon before
                        // playback starts; the row is then remembered so its spinner can be reset
                        // on the next tap.
                        Song song = mList.get(position - 1);
                        EventBus.getDefault().post(new MusicEvent(
                                song.getUrl(),
                                song.getArtist(),
                                song.getName(),
                                song.getAlbumIcon()));
                        MediaUtil.play(song.getUrl());
                        MediaUtil.userPausing = false;
                        lastClickedRow = view;
                    }
                }

            }
        });
    }

    @Override
    protected void initViews() {
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's holders and MusicLineView's static state, then unregisters so no
        // events reach this finished instance.
        mAdapter.unregisterAllHolders();
        MusicLineView.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
