package com.pelledor.lunci.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.botbackend.BotAI;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.event.AddCallCancelEvent;
import com.pelledor.lunci.event.AddMsgEvent;
import com.pelledor.lunci.event.RefreshMsgListEvent;
import com.pelledor.lunci.event.ShowToastEvent;
import com.pelledor.lunci.speech.MySpeechSynthesizer;
import com.pelledor.lunci.speech.XFSynthesizer;
import com.pelledor.lunci.util.StrUtil;
import com.pelledor.lunci.util.TimeUtil;
import com.pelledor.lunci.view.adapter.MsgListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The chat screen: the conversation, typed input, and the replies spoken as MsgData's flags say.
 */
public class MainActivity extends BaseActivity {
    private RecyclerView mMsgList;
    private MsgListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initFields();
        initViews();
        EventBus.getDefault().register(this);
        if (MsgData.getMsgList().isEmpty()) {
            MsgData.loadHistory();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initFields() {
        TimeUtil.init();
        mAdapter = new MsgListAdapter(MsgData.getMsgList());
    }

    @Override
    protected void initViews() {
        mMsgList = (RecyclerView) findViewById(R.id.rv_msg);
        mMsgList.setLayoutManager(new LinearLayoutManager(this));
        mMsgList.setAdapter(mAdapter);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MsgData.loadHistory();
            }
        });
        mInput = (EditText) findViewById(R.id.et_input);
        findViewById(R.id.bt_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send:
                String text = mInput.getText().toString().trim();
                if (!text.isEmpty()) {
                    Configs.TEXT_INPUT = true;
                    mInput.setText("");
                    BotAI.sendMsg(text);
                }
                break;
            default:
                break;
        }
    }

    private void scrollToBottom() {
        mMsgList.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddMsgEvent(final AddMsgEvent event) {
        mAdapter.notifyDataSetChanged();
        if (event.isScroll()) {
            scrollToBottom();
        }
        String text = event.getTextRead();
        if (event.getmBDSpeechFinish() != null) {
            MySpeechSynthesizer.getInstance().speak(text, event.getmBDSpeechFinish());
        } else if (event.getOnSpeechFinish() != null) {
            XFSynthesizer.getInstance().speak(text, event.getOnSpeechFinish());
        } else if (event.isRead() && event.isStopReading() && !StrUtil.isEmptyString(text)) {
            if (Configs.XF_NO_ENOUGH_LICENSE) {
                MySpeechSynthesizer.getInstance().speak(text, false);
            } else {
                XFSynthesizer.getInstance().speak(text, false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddCallCancelEvent(AddCallCancelEvent event) {
        mAdapter.notifyDataSetChanged();
        if (event.isIsScoll()) {
            scrollToBottom();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMsgListEvent(RefreshMsgListEvent event) {
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(event.hasMore());
        if (event.getNewItemCount() > 0) {
            mMsgList.scrollToPosition(event.getNewItemCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowToastEvent(ShowToastEvent event) {
        Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
