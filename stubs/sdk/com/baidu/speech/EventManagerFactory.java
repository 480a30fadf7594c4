// Stand-in for the Baidu speech SDK class com.baidu.speech.EventManagerFactory. Only the "asr"
// manager is stood in for.
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        return new AsrEventManager(context);
    }
}
