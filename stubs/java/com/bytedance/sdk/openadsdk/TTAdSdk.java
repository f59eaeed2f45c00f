// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): the SDK entry point. init only keeps the configuration; no network, no real ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static boolean isInitSuccess() {
        return config != null;
    }

    /** The configuration given to init (null before init). */
    public static TTAdConfig getConfig() {
        return config;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
