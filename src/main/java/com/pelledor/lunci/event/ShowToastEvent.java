/*
 * Returns one shared instance; the message is static, so getMessage yields the text passed to the
 * most recent getInstance call.
 */
package com.pelledor.lunci.event;

public class ShowToastEvent {
    private static ShowToastEvent sInstance;
    private static String sMessage;
    
    private ShowToastEvent() {
    }

    public static ShowToastEvent getInstance(String message) {
        sMessage = message;
        if (sInstance == null) {
            sInstance = new ShowToastEvent();
        }

        return sInstance;
    }

    public String getMessage() {
        return sMessage;
    }
}
