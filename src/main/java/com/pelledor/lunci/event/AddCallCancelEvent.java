/*
 * Event object carrying one flag, isScoll, which is always true because nothing ever assigns it.
 */
package com.pelledor.lunci.event;

public class AddCallCancelEvent {
    private boolean isScoll = true;

    public boolean isIsScoll() {
        return isScoll;
    }

}
