/*
 * One shared instance with a static start flag that begins false; every getInstance call
 * overwrites the flag, so isStart reflects the last call for all holders.
 */
package com.pelledor.lunci.event;

public class SpeechRecognitionEvent {

    private static boolean sStart;

    static {
        sStart = false;
    }

    private static SpeechRecognitionEvent sInstance;

    private SpeechRecognitionEvent() {
    }

    public static SpeechRecognitionEvent getInstance(boolean start) {
        sStart = start;
        if (sInstance == null) {
            sInstance = new SpeechRecognitionEvent();
        }
        return sInstance;
    }

    public boolean isStart() {
        return sStart;
    }
}
