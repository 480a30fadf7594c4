/*
 * Shows the restaurant results attached to one stored message as swipeable detail pages, starting
 * at the item that was tapped. launch passes the message id and position in the intent and stops
 * the active speech synthesizer. initFields loads the restaurant list through MsgData, or shows an
 * error and finishes when there is none. initViews runs only when a list exists; it sets a "detail
 * n/total" title and a ViewPager that makes one RestaurantFragment per entry. The title is rebuilt
 * on every page change.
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
import com.pelledor.lunci.model.Restaurant;
import com.pelledor.lunci.speech.MySpeechSynthesizer;
import com.pelledor.lunci.speech.XFSynthesizer;
import com.pelledor.lunci.view.customView.MyTitleBar;
import com.pelledor.lunci.view.fragment.RestaurantFragment;

import java.util.List;

public class RestaurantActivity extends BaseActivity {
    private long mMsgId;
    private List<Restaurant> mRestaurants;
    private MyTitleBar vTitleBar;

    public static void launch(Context context, long msgId, int itemPosition) {
        Intent _intent = new Intent(context, RestaurantActivity.class)
                .putExtra("msg_id", msgId)
                .putExtra("item_position", itemPosition);
        context.startActivity(_intent);
        // The synthesizer stopped depends on Configs.XF_NO_ENOUGH_LICENSE, so playing speech is
        // cut off when the detail screen opens.
        if (Configs.XF_NO_ENOUGH_LICENSE) {
            MySpeechSynthesizer.getInstance().stop();
        } else {
            XFSynthesizer.getInstance().stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant);
        initFields();
        // A null list means initFields has already called finish(). Stopping here keeps initViews
        // from reading the size of a null list.
        if (mRestaurants == null) {
            return;
        }
        initViews();
    }

    @Override
    protected void initFields() {
        // An absent id defaults to 0 and goes to MsgData like any other id.
        mMsgId = getIntent().getLongExtra("msg_id", 0);
        Msg _msg = MsgData.getMsg(mMsgId);
        // A missing message and a message with no restaurant list both lead to the error toast
        // below.
        if (_msg != null) {
            mRestaurants = _msg.getRestaurantList();
        }
        if (mRestaurants == null) {
            Toast.makeText(this, "很抱歉，餐馆查询服务出错了", Toast.LENGTH_SHORT).show();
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
        // The intent carries a 0-based index and the title shows it 1-based: index 0 in a 4-item
        // list gives a title ending in "1/4".
        int _position = getIntent().getIntExtra("item_position", 0);
        vTitleBar.setTitle(getString(R.string.resterant_detail) + (_position + 1) + "/" + mRestaurants.size());

        ViewPager _viewPager = findViewById(R.id.view_pager);
        _viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), mMsgId, mRestaurants));
        // This runs before the listener is added, so the initial page does not trigger
        // onPageSelected; the title above already matches it.
        _viewPager.setCurrentItem(_position);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                vTitleBar.setTitle(getString(R.string.resterant_detail) + (position + 1) + "/" + mRestaurants.size());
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
     * Static nested adapter with no reference to the activity. getItem builds a new
     * RestaurantFragment for each requested position, and the state adapter may call it again
     * after dropping an off-screen page.
     */
    private static class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        private long mMsgId;
        private List<Restaurant> mRestaurants;

        public MyViewPagerAdapter(FragmentManager fm, long msgId, List<Restaurant> restaurants) {
            super(fm);
            mMsgId = msgId;
            mRestaurants = restaurants;
        }

        @Override
        public Fragment getItem(int position) {
            return new RestaurantFragment(mMsgId, mRestaurants, position);
        }

        @Override
        public int getCount() {
            // Guards against a null list by reporting zero pages.
            return mRestaurants == null ? 0 : mRestaurants.size();
        }
    }
}
