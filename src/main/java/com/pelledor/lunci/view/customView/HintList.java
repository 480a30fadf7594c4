/*
 * Shows a header line and a list of tappable hint rows, and each row sends its own text through
 * BotAI.sendMsg when clicked. The constructor inflates hint_list, wires the refresh button and
 * fills the list right away. refreshHintList picks which tips to show from Configs.TIPS and hands
 * them to setHintList, which rebuilds the rows from scratch.
 */
package com.pelledor.lunci.view.customView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.botbackend.BotAI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class HintList extends FrameLayout {
    private TextView vHeadMessage;
    private LinearLayout vHintList;

    public HintList(Context context) {
        this(context, null);
    }

    public HintList(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintList(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.hint_list, this, true);
        vHeadMessage = (TextView) findViewById(R.id.hint_head);
        vHintList = (LinearLayout) findViewById(R.id.hint_list);
        findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshHintList();
            }
        });
        refreshHintList();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HintList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    public void setHeadMessage(String headMessage) {
        vHeadMessage.setText(headMessage);
    }

    /**
     * Old rows are cleared first, so each call replaces the list rather than appending to it; each
     * hint is shown wrapped in double quotes but sent without them.
     */
    public void setHintList(String[] hintList) {
        vHintList.removeAllViews();
        for (final String hint : hintList) {
            TextView _textView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_hint_list, this, false);
            _textView.setText("\"" + hint + "\"");
            _textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BotAI.sendMsg(hint);
                }
            });
            vHintList.addView(_textView);
        }
    }

    public void setHintList(List<String> hintList) {
        setHintList(hintList.toArray(new String[0]));
    }

    public void refreshHintList() {
        List<String> _hints;
        // With more than six tips, six distinct ones are drawn at random. Otherwise
        // Configs.initTips is called and the whole Configs.TIPS list is shown, or the rows stay
        // unchanged if it is still null.
        if (Configs.TIPS != null && Configs.TIPS.size() > 6) {
            Random _random = new Random();
            _hints = new ArrayList<>(6);
            for (int _i=0; _i<6; _i++) {
                String _temp = Configs.TIPS.get(_random.nextInt(Configs.TIPS.size()));
                if (!_hints.contains(_temp)) {
                    _hints.add(_temp);
                } else {
                    // A repeated draw undoes this step, so the loop ends only after six different
                    // tips are collected.
                    _i--;
                }
            }
            Collections.sort(_hints, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.length() - o2.length();
                }
            });
            // After the ascending length sort, these four swaps reorder ranks 0..5 as 0,2,4,5,3,1:
            // for lengths 1..6 the list becomes 1,3,5,6,4,2.
            Collections.swap(_hints, 1, 5);
            Collections.swap(_hints, 1, 2);
            Collections.swap(_hints, 3, 4);
            Collections.swap(_hints, 2, 3);
        } else {
            Configs.initTips();
            _hints = Configs.TIPS;
        }
        if (_hints != null) {
            setHintList(_hints);
        }
    }
}
