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
import com.pelledor.lunci.model.Fm;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.view.adapter.FmListAdapter;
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

/**
 * Lists FM tracks taken from Configs.FM_INFO. The parsed list and parse state are static, so they
 * outlive this activity and are shared by every instance.
 */
public class FMListActivity extends BaseActivity {

    @BindView(R.id.rv_fm)
    MyRecyclerView fmList;
    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    private FmListAdapter mAdapter;
    private static List<Fm> mList = new ArrayList<>();
    /**
     * 1 means mFmInfo still has to be parsed into mList; 2 means it has been parsed.
     */
    private static int parseState = 1;
    private static JSONObject mFmInfo;
    View lastClickedRow;

    private boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fmlist);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // Sets a static adapter flag that nothing in this class resets.
        if (intent != null && intent.getStringExtra("FIRST") != null
                && intent.getStringExtra("FIRST").equals("1")) {
            FmListAdapter.isFirst = true;
        }
        // The first launch adopts Configs.FM_INFO. A different non-null FM_INFO clears the list
        // and forces a reparse. A null FM_INFO keeps the old data.
        if (mFmInfo == null) {
            mFmInfo = Configs.FM_INFO;
        } else if (!mFmInfo.equals(Configs.FM_INFO)) {
            if (Configs.FM_INFO != null) {
                mList.clear();
                mFmInfo = Configs.FM_INFO;
                parseState = 1;
            }
        }
        try {
            if (mFmInfo != null && parseState == 1) {
                mList.clear();
                // With a "tracks" array, each entry becomes one Fm; otherwise the object itself is
                // one track. Missing fields default to 1 for duration, play count and created
                // time, an empty string for URLs, and fixed text for titles.
                JSONArray list = mFmInfo.optJSONArray("tracks");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        Fm fm = new Fm(
                                list.getJSONObject(i).optInt("duration", 1),
                                list.getJSONObject(i).optString("album_title", "unknown"),
                                list.getJSONObject(i).optString("cover_url_large", ""),
                                list.getJSONObject(i).optString("play_url_64", ""),
                                list.getJSONObject(i).optString("track_title", "unkown"),
                                list.getJSONObject(i).optInt("play_count", 1),
                                list.getJSONObject(i).optLong("created_at", 1));
                        mList.add(fm);
                    }
                } else {
                    Fm fm = new Fm(
                            mFmInfo.optInt("duration", 1),
                            mFmInfo.optString("album_title", "unknown"),
                            mFmInfo.optString("cover_url_large", ""),
                            mFmInfo.optString("play_url_64", ""),
                            mFmInfo.optString("track_title", "unkown"),
                            mFmInfo.optInt("play_count", 1),
                            mFmInfo.optLong("created_at", 1));
                    mList.add(fm);
                }
                parseState = 2;
            } else if (mFmInfo != null) {
                if (!mFmInfo.equals(Configs.FM_INFO)) {
                    mList.clear();
                    JSONArray list = mFmInfo.optJSONArray("tracks");
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            Fm fm = new Fm(
                                    list.getJSONObject(i).optInt("duration", 1),
                                    list.getJSONObject(i).optString("album_title", "unknown"),
                                    list.getJSONObject(i).optString("cover_url_large", ""),
                                    list.getJSONObject(i).optString("play_url_64", ""),
                                    list.getJSONObject(i).optString("track_title", "unkown"),
                                    list.getJSONObject(i).optInt("play_count", 1),
                                    list.getJSONObject(i).optLong("created_at", 1));
                            mList.add(fm);
                        }
                    } else {
                        Fm fm = new Fm(
                                mFmInfo.optInt("duration", 1),
                                mFmInfo.optString("album_title", "unknown"),
                                mFmInfo.optString("cover_url_large", ""),
                                mFmInfo.optString("play_url_64", ""),
                                mFmInfo.optString("track_title", "unkown"),
                                mFmInfo.optInt("play_count", 1),
                                mFmInfo.optLong("created_at", 1));
                        mList.add(fm);
                    }
                }
            }
            // Publishes the same list object, so later changes to mList also show in
            // Configs.FM_LIST.
            Configs.FM_LIST = mList;
        } catch (JSONException e) {
            // A malformed entry stops parsing. Tracks added before it stay in mList until the next
            // parse clears it, parseState stays 1, and FM_LIST is not reassigned.
            e.printStackTrace();
        }
        initViews();
        initFields();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on2ParamsEvent(TwoParamsEvent event) {
        switch (event.getName()) {
            case "FmLoading": {
                // getChildAt counts only attached rows, so the index is relative to the first
                // visible row. An off-screen row gives null.
                View view = fmList.getChildAt(Integer.decode(event.getIndex()));
                ImageView iv = (ImageView) view.findViewById(R.id.iv_fm_state);
                iv.setVisibility(View.VISIBLE);
                view.findViewById(R.id.mlv_fm).setVisibility(View.GONE);
                iv.setImageResource(R.drawable.fm_loading);
                iv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotation_fast));
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void initFields() {
        fmList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FmListAdapter(mList);
        fmList.setAdapter(mAdapter);
        // Click positions are one ahead of mList indices: position 1 maps to mList.get(0).
        mAdapter.setOnItemClickListener(new FmListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (MediaUtil.play(mList.get(position - 1).getTrackUrl())) {
                    // Clicking the track that is already playing pauses it and records that the
                    // user paused. Otherwise the earlier indicators are reset and this track
                    // starts with a loading spinner.
                    if (MediaUtil.isPlaying(mList.get(position - 1).getTrackUrl())) {
                        MediaUtil.pause();
                        MediaUtil.userPausing = true;
                    } else {
                        if (!MediaUtil.isPlaying()) {
                            // Resets the icon on the first track's row, when it is laid out, only
                            // when nothing is playing.
                            View firstRow = fmList.getLayoutManager().findViewByPosition(1);
                            ImageView ivState = firstRow == null ? null : (ImageView) firstRow.findViewById(R.id.iv_fm_state);
                            if (ivState != null) {
                                ivState.clearAnimation();
                                ivState.setImageResource(R.drawable.msg_music_play);
                            }
                        }
                        // lastClickedRow is the last clicked row, so its spinner can be stopped when
                        // another track is chosen.
                        if (lastClickedRow != null) {
                            ImageView iv = (ImageView) lastClickedRow.findViewById(R.id.iv_fm_state);
                            if (iv != null) {
                                iv.clearAnimation();
                                iv.setImageResource(R.drawable.msg_music_play);
                            }
                        }
                        ImageView iv = (ImageView) view.findViewById(R.id.iv_fm_state);
                        iv.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.mlv_fm).setVisibility(View.GONE);
                        iv.setImageResource(R.drawable.fm_loading);
                        iv.startAnimation(AnimationUtils.loadAnimation(FMListActivity.this, R.anim.rotation_fast));
                        Fm fm = mList.get(position - 1);
                        // The posted title is "【album】track": album "News" and track "Morning"
                        // give "【News】Morning".
                        EventBus.getDefault().post(new MusicEvent(fm.getTrackUrl(), "", "【" + fm.getAlbumName() + "】" + fm.getTrackTitle(), fm.getAlbumIcon()));
                        MediaUtil.play(fm.getTrackUrl());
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
                FMListActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases adapter holders and MusicLineView state. The static list and FM info survive
        // for the next launch.
        mAdapter.unregisterAllHolders();
        MusicLineView.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
