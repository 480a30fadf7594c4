/*
 * Carries a reply text with four flags (isRead, isScroll, isLoop, isStopReading) and, optionally,
 * a finish callback for one of two synthesizer classes. The callback constructors fix the flags to
 * read, scroll, no loop and stop reading. clearOnSpeechFinish drops the callback of whichever
 * synthesizer Configs.XF_NO_ENOUGH_LICENSE selects.
 */
package com.pelledor.lunci.event;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.speech.MySpeechSynthesizer;
import com.pelledor.lunci.speech.XFSynthesizer;

public class AddMsgEvent {
    private String mTextRead;// 回复内容
    private boolean isRead;
    private boolean isScroll;
    private boolean isLoop;
    private boolean isStopReading;
    private MySpeechSynthesizer.OnSpeechFinish mBDSpeechFinish;
    private XFSynthesizer.OnSpeechFinish mOnSpeechFinish;

    /**
     * Leaves both finish callbacks null, so both getters return null for events built this way.
     */
    public AddMsgEvent(String data, boolean isRead, boolean isScroll, boolean isLoop, boolean isStopReading) {
        mTextRead = data;
        this.isStopReading = isStopReading;
        this.isRead = isRead;
        this.isScroll = isScroll;
        this.isLoop = isLoop;
    }

    public AddMsgEvent(String data, MySpeechSynthesizer.OnSpeechFinish finish) {
        mTextRead = data;
        this.mBDSpeechFinish = finish;
        isScroll = true;
        isRead = true;
        isLoop = false;
        isStopReading = true;
    }

    public AddMsgEvent(String data, XFSynthesizer.OnSpeechFinish finish) {
        mTextRead = data;
        this.mOnSpeechFinish = finish;
        isScroll = true;
        isRead = true;
        isLoop = false;
        isStopReading = true;
    }

    public String getTextRead() {
        return mTextRead;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isScroll() {
        return isScroll;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public boolean isStopReading() {
        return isStopReading;
    }

    public XFSynthesizer.OnSpeechFinish getOnSpeechFinish() {
        return mOnSpeechFinish;
    }

    public MySpeechSynthesizer.OnSpeechFinish getmBDSpeechFinish() {
        return mBDSpeechFinish;
    }

    /**
     * When XF_NO_ENOUGH_LICENSE is true only the MySpeechSynthesizer callback is nulled, otherwise
     * only the XFSynthesizer one; the other field is left exactly as it was.
     */
    public void clearOnSpeechFinish() {
        if (Configs.XF_NO_ENOUGH_LICENSE) {
            mBDSpeechFinish = null;
        } else {
            mOnSpeechFinish = null;
        }
    }
}
