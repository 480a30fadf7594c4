/*
 * Wraps one string, passed in as fmInfoList, and returns it unchanged from getFmInfo.
 */
package com.pelledor.lunci.event;

public class FmListEvent {
    private String fmInfo;

    public FmListEvent(String fmInfoList) {
        this.fmInfo = fmInfoList;
    }

    public String getFmInfo() {
        return fmInfo;
    }
}
