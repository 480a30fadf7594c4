package com.pelledor.lunci.data;

import android.os.Handler;
import android.os.Looper;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.event.AddCallCancelEvent;
import com.pelledor.lunci.event.AddMsgEvent;
import com.pelledor.lunci.event.RefreshMsgListEvent;
import com.pelledor.lunci.model.DaoMaster;
import com.pelledor.lunci.model.DaoSession;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.MsgDao;
import com.pelledor.lunci.speech.MySpeechSynthesizer;
import com.pelledor.lunci.speech.XFSynthesizer;
import com.pelledor.lunci.util.StrUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list and its store, "MsgRecords.db". Callers may be on any thread: each change is made
 * on the main thread, which then posts AddMsgEvent (the row's text and whether to speak it, scroll,
 * listen again and interrupt other speech), AddCallCancelEvent or RefreshMsgListEvent.
 * A reply is spoken only when both isRead and isStopReading are set.
 */
public class MsgData {
    private static final int PAGE_SIZE = 20;
    private static final long TIME_TAG_GAP = 5 * 60 * 1000;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final List<Msg> sMsgList = new ArrayList<>();
    private static DaoSession sDaoSession;
    private static long sLastTime;

    private MsgData() {
    }

    public static DaoSession getDaoSession() {
        if (sDaoSession == null) {
            sDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(Configs.APP_CONTEXT, "MsgRecords.db")
                    .getWritableDb()).newSession();
        }
        return sDaoSession;
    }

    public static List<Msg> getMsgList() {
        return sMsgList;
    }

    public static void addMsg(Msg msg) {
        addMsg(msg, true, true, true, true);
    }

    public static void addMsg(Msg msg, boolean isRead, boolean isScroll) {
        addMsg(msg, isRead, isScroll, true, true);
    }

    public static void addMsg(Msg msg, boolean isRead, boolean isScroll, boolean isLoop) {
        addMsg(msg, isRead, isScroll, isLoop, true);
    }

    public static void addMsg(final Msg msg, boolean isRead, boolean isScroll, boolean isLoop, boolean isStopReading) {
        add(msg, new AddMsgEvent(msg.getTextRead(), isRead && msg.getType() > 0, isScroll, isLoop, isStopReading));
    }

    /**
     * The message is spoken and the callback runs once after it; a speak-only message (type 21)
     * is not shown.
     */
    public static void addMsg(Msg msg, MySpeechSynthesizer.OnSpeechFinish finish) {
        add(msg, new AddMsgEvent(msg.getTextRead(), finish));
    }

    public static void addMsg(Msg msg, XFSynthesizer.OnSpeechFinish finish) {
        add(msg, new AddMsgEvent(msg.getTextRead(), finish));
    }

    /**
     * The cancel-call row: shown, never stored or spoken.
     */
    public static void addMsg(final Msg msg, String tag) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                sMsgList.add(msg);
                EventBus.getDefault().post(new AddCallCancelEvent());
            }
        });
    }

    private static void add(final Msg msg, final Object event) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (msg.getType() != 21) {
                    if (msg.getCreateTime() - sLastTime > TIME_TAG_GAP) {
                        store(new Msg());
                    }
                    store(msg);
                }
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Rows made in the same millisecond get the next free one: the time is the key.
     */
    private static void store(Msg msg) {
        if (msg.getCreateTime() <= sLastTime) {
            msg.setCreateTime(sLastTime + 1);
        }
        sLastTime = msg.getCreateTime();
        sMsgList.add(msg);
        getDaoSession().getMsgDao().insertOrReplace(msg);
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }

    /**
     * Puts the page of stored messages before the oldest shown one at the top of the list.
     */
    public static void loadHistory() {
        List<Msg> page = getDaoSession().getMsgDao().queryBuilder()
                .where(MsgDao.Properties.CreateTime.lt(sMsgList.isEmpty() ? Long.MAX_VALUE : sMsgList.get(0).getCreateTime()))
                .orderDesc(MsgDao.Properties.CreateTime).limit(PAGE_SIZE).list();
        for (Msg msg : page) {
            sMsgList.add(0, msg);
            sLastTime = Math.max(sLastTime, msg.getCreateTime());
        }
        EventBus.getDefault().post(RefreshMsgListEvent.getInstance(page.size() == PAGE_SIZE, page.size()));
    }

    public static Msg getMsg(long createTime) {
        return getDaoSession().getMsgDao().load(createTime);
    }

    public static long getAllDBInfo() {
        return getDaoSession().getMsgDao().count();
    }

    public static void deleteHistoryInfo() {
        getDaoSession().getMsgDao().deleteAll();
        getDaoSession().clear();
        sMsgList.clear();
        EventBus.getDefault().post(RefreshMsgListEvent.getInstance(false, 0));
    }

    /**
     * The backend corrects a name it heard wrong: the last thing the user said shows the right one.
     */
    public static void updateContact(final String name, final String originalName) {
        if (StrUtil.isEmptyString(name) || StrUtil.isEmptyString(originalName) || name.equals(originalName)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (int i = sMsgList.size() - 1; i >= 0; i--) {
                    Msg msg = sMsgList.get(i);
                    if (msg.getType() == -1) {
                        if (msg.getTextRead().contains(originalName)) {
                            msg.setTextRead(msg.getTextRead().replace(originalName, name));
                            getDaoSession().getMsgDao().update(msg);
                            EventBus.getDefault().post(RefreshMsgListEvent.getInstance(false, 0));
                        }
                        return;
                    }
                }
            }
        });
    }
}
