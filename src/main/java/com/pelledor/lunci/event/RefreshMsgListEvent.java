/*
 * Reuses one instance while hasMore and newItemCount are static, so values read back are those of
 * the latest getInstance call, not necessarily the call that produced a given reference.
 */
package com.pelledor.lunci.event;

public class RefreshMsgListEvent {
    private static boolean hasMore;
    private static int newItemCount;
    private static RefreshMsgListEvent sInstance;

    private RefreshMsgListEvent() {
    }

    public static RefreshMsgListEvent getInstance(boolean more, int count) {
        hasMore = more;
        newItemCount = count;
        if (sInstance == null) {
            sInstance = new RefreshMsgListEvent();
        }

        return sInstance;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public int getNewItemCount() {
        return newItemCount;
    }
}
