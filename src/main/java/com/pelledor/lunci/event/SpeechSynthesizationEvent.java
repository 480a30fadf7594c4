/*
 * One shared instance with a static start flag that begins false; each getInstance call overwrites
 * it, so isStart reports the latest value to every holder of the instance.
 */
package com.pelledor.lunci.event;

public class SpeechSynthesizationEvent {

    private static boolean sStart;

    static {
        sStart = false;
    }

    private static SpeechSynthesizationEvent sInstance;

    private SpeechSynthesizationEvent() {
    }

    public static SpeechSynthesizationEvent getInstance(boolean start) {
        sStart = start;
        if (sInstance == null) {
            sInstance = new SpeechSynthesizationEvent();
        }
        return sInstance;
    }

    public boolean isStart() {
        return sStart;
    }
}
