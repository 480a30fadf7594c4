/*
 * Reuses one instance whose shown flag is a public static field, so a getInstance call or any
 * direct write to sIsShowed changes what isShowed returns for every holder.
 */
package com.pelledor.lunci.event;

public class KeyboardEvent {
    private static KeyboardEvent sInstance;
    public static boolean sIsShowed;

    static {
        sIsShowed = false;
    }

    private KeyboardEvent() {
    }

    public static KeyboardEvent getInstance(boolean isShowed) {
        sIsShowed = isShowed;
        if (sInstance == null) {
            sInstance = new KeyboardEvent();
        }

        return sInstance;
    }

    public boolean isShowed() {
        return sIsShowed;
    }
}
