// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.SpeechUtility. There is no speech cloud
// to log in to: the appid is not used and nothing is licensed.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
