// Stand-in for the iFlytek MSC SDK interface com.iflytek.cloud.LexiconListener.
package com.iflytek.cloud;

public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
