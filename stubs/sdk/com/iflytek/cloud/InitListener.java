// Stand-in for the iFlytek MSC SDK interface com.iflytek.cloud.InitListener.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
