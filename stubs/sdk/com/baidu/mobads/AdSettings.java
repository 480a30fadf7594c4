// Stand-in for the Baidu mobile ads SDK class com.baidu.mobads.AdSettings. There is no ad service
// behind the stand-ins, so there is nothing to configure.
package com.baidu.mobads;

public class AdSettings {

    public static void setSupportHttps(boolean supportHttps) {
    }
}
