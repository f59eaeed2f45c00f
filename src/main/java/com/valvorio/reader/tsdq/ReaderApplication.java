/*
 * Application start-up that prepares shared state before any activity runs. It enables multidex
 * and initialises screen scaling from the display metrics. Next it sets up the ReaderStore
 * preferences and store. Last it initialises the UMConfigure analytics SDK and the TTAdSdk ad SDK,
 * in that order.
 */
package com.valvorio.reader.tsdq;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.valvorio.reader.mfxszsdq.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.store.db.ReaderStore;
import app.core.util.AppStartup;
import app.core.common.base.ui.scale.ScreenScale;

public class ReaderApplication extends MultiDexApplication {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Reads the app key and channel from string resources, turns off SDK logging, and enables
     * automatic page collection. It also hands the application to ReaderStore.
     */
    public final void initUmeng() {
        String appKey = getResources().getString(R.string.umeng_app_key);
        String channel = getResources().getString(R.string.umeng_app_channel);
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        ReaderStore.setApplication(this);
    }

    public final void initAdSdk() {
        String appId = getResources().getString(R.string.ad_chshj_appid);
        String appName = getResources().getString(R.string.app_name);
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        // The ad SDK's permission request is made before TTAdSdk.init.
        ttAdManager.requestPermissionIfNecessary(this);
        // The ad SDK is configured with no title bar, direct downloads only on Wi-Fi, no
        // notifications on the lock screen page, and no multi-process support.
        TTAdSdk.init(this, new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(false)
                .appName(appName)
                .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_NO_TITLE_BAR)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(false)
                .debug(false)
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI)
                .supportMultiProcess(false)
                .build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppStartup.init();
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size, density and status bar height are captured once here, before any activity
        // is created.
        ScreenScale.init(dm.widthPixels, dm.heightPixels, ReaderStore.getStatusBarHeight(getResources()), dm.density);
        // The ReaderStore preferences are set up before the SDK calls and before HomeActivity
        // reads keys such as isAgree.
        ReaderStore.initPrefs(this);
        ReaderStore.init(this);
        getCacheDir().getPath();
        initUmeng();
        initAdSdk();
    }
}
