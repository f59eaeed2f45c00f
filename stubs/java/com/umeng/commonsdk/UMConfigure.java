// Stand-in for Umeng's common SDK class com.umeng.commonsdk.UMConfigure (not served): a plain stand-in
// that only records the settings it is initialised with; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    public static volatile boolean logEnabled;
    public static volatile String appKey;
    public static volatile String channel;
    public static volatile int deviceType;
    private static volatile boolean initialised;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Unlike the SDK, nothing is started; context and pushSecret go unused.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
        initialised = true;
    }

    public static boolean getInitStatus() {
        return initialised;
    }
}
