/*
 * Shares one instance whose volume is static; getInstance stores the new float each time, and
 * getmVolume returns the most recent value.
 */
package com.pelledor.lunci.event;

public class VolumeChangeEvent {

    private static VolumeChangeEvent volumeChangeEvent;
    private static float mVolume;

    public static VolumeChangeEvent getInstance(float volume) {//音量变化
        mVolume = volume;
        if (volumeChangeEvent == null) {
            volumeChangeEvent = new VolumeChangeEvent();
        }
        return volumeChangeEvent;
    }

    public float getmVolume() {
        return mVolume;
    }
}
