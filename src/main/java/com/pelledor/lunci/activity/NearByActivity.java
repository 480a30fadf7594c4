/*
 * Shows the nearby-search results attached to one stored message as swipeable pages, opened at the
 * item the user tapped. launch puts the message id, item position and service name into the intent
 * and stops whichever speech synthesizer is active. onCreate then has initFields load the list
 * through MsgData. Only when a list is found does initViews build the title bar and a ViewPager
 * whose adapter makes one NearByFragment per entry. The title combines the service name with a
 * 1-based position over the list size, and it is rebuilt on every page change.
 */
package com.pelledor.lunci.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.NearBy;
import com.pelledor.lunci.speech.MySpeechSynthesizer;
import com.pelledor.lunci.speech.XFSynthesizer;
import com.pelledor.lunci.view.customView.MyTitleBar;
import com.pelledor.lunci.view.fragment.NearByFragment;

import java.util.List;

public class NearByActivity extends BaseActivity {
    private long mMsgId;
    /**
     * Filled from the message in initFields. It stays null when the message or its list is
     * missing, and onCreate checks that before building views.
     */
    private List<NearBy> mNearBys;
    private MyTitleBar vTitleBar;
    private static String mServerName;

    public static void launch(Context context, long msgId, int itemPosition, String serverName) {
        Intent _intent = new Intent(context, NearByActivity.class)
                .putExtra("msg_id", msgId)
                .putExtra("item_position", itemPosition)
                .putExtra("server_name", serverName);
        context.startActivity(_intent);
        // The service name goes into a static field as well as the intent; the screen takes the
        // intent's again when it is created, so a restored screen keeps its title.
        NearByActivity.mServerName = serverName;
        // Configs.XF_NO_ENOUGH_LICENSE chooses which synthesizer gets stopped, so speech that is
        // still playing ends as the detail screen opens.
        if (Configs.XF_NO_ENOUGH_LICENSE) {
            MySpeechSynthesizer.getInstance().stop();
        } else {
            XFSynthesizer.getInstance().stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by);
        initFields();
        // initFields has already called finish() in this case. Returning here skips initViews,
        // which reads the list's size for the title.
        if (mNearBys == null) {
            return;
        }
        initViews();
    }

    @Override
    protected void initFields() {
        // A missing id falls back to 0, and that value is looked up like any other id.
        mMsgId = getIntent().getLongExtra("msg_id", 0);
        mServerName = getIntent().getStringExtra("server_name");
        Msg _msg = MsgData.getMsg(mMsgId);
        // A missing message, or one without a list, closes the screen with an error.
        if (_msg != null) {
            mNearBys = _msg.getNearByList();
        }
        if (mNearBys == null) {
            Toast.makeText(this, "很抱歉，附近查询服务出错了", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void initViews() {
        vTitleBar = findViewById(R.id.title_bar);
        vTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The position is 0-based in the intent but shown 1-based: position 2 in a 5-entry list
        // gives a title ending in "3/5".
        int _position = getIntent().getIntExtra("item_position", 0);
        vTitleBar.setTitle(mServerName+"详情 " + (_position + 1) + "/" + mNearBys.size());

        ViewPager _viewPager = findViewById(R.id.view_pager);
        _viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), mMsgId, mNearBys));
        // The starting page is set before the listener is added, so onPageSelected does not fire
        // for it; the title set above covers that page.
        _viewPager.setCurrentItem(_position);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                vTitleBar.setTitle(mServerName+"详情 " + (position + 1) + "/" + mNearBys.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Static, so it holds no reference to the activity. It shares the message id and list, and
     * builds a new fragment each time the pager asks for a position, including after it has
     * dropped an off-screen page.
     */
    private static class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        private long mMsgId;
        private List<NearBy> mNearBys;

        public MyViewPagerAdapter(FragmentManager fm, long msgId, List<NearBy> nearBys) {
            super(fm);
            mMsgId = msgId;
            mNearBys = nearBys;
        }

        @Override
        public Fragment getItem(int position) {
            return new NearByFragment(mMsgId, mNearBys, position);
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager instead of an exception.
            return mNearBys == null ? 0 : mNearBys.size();
        }
    }
}
