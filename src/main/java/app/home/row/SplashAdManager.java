/*
 * Loads a full-screen splash ad through the ad SDK and shows its view in a SplashDialog. The
 * constructor builds one AdSlot sized to the screen; requestSplash starts a load that reports to
 * splashListener, which creates and shows the dialog, then attaches the interaction listener and,
 * for download-type ads, the download listener. Those listeners dismiss the dialog or make it
 * cancelable, and record clicks, skips, time-overs and app-install steps through ReaderStore.
 * Setting active to false before the load returns keeps the dialog from appearing.
 */
package app.home.row;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.valvorio.reader.mfxszsdq.R;
import com.umeng.analytics.MobclickAgent;

import app.store.db.ReaderStore;

public class SplashAdManager {
    public final Context context;
    public final AdSlot adSlot;
    /**
     * Null until an ad has loaded and its dialog has been created.
     */
    public SplashDialog splashDialog;

    /**
     * Read in onSplashAdLoad; when false, an ad that arrives is dropped without being shown.
     */
    public boolean active = true;


    public SplashAdManager(Context context) {
        this.context = context;
        String splashId = context.getResources().getString(R.string.ad_chshj_splash_code);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;


        // The requested image size is the whole screen in pixels, read from the display metrics
        // once at construction.
        adSlot = new AdSlot.Builder()
                .setCodeId(splashId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build();
    }

    public void requestSplash() {
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative ttAdNative = adManager.createAdNative(context);
        // A new native loader is made on each request, and 3000 is passed as the load timeout in
        // milliseconds.
        ttAdNative.loadSplashAd(adSlot, splashListener, 3000);
    }

    public final TTAdNative.SplashAdListener splashListener = new TTAdNative.SplashAdListener() {
        @Override
        public void onError(int code, String message) {
            // Load errors and timeouts are only logged; no dialog has been created, so there is
            // nothing to dismiss.
            Log.d("SplashAd", "load splash error: " + message);
        }

        @Override
        public void onTimeout() {
            Log.d("SplashAd", "load splash timeout");
        }

        @Override
        public void onSplashAdLoad(TTSplashAd ttSplashAd) {
            Log.d("SplashAd", "splash add success");
            if (ttSplashAd == null || !active) {
                return;
            }
            View view = ttSplashAd.getSplashView();
            splashDialog = new SplashDialog(context);
            splashDialog.adView = view;
            splashDialog.show();
            // Listeners are attached after show(), the download listener only for ads whose
            // interaction type is download.
            ttSplashAd.setSplashInteractionListener(interactionListener);
            if (ttSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                ttSplashAd.setDownloadListener(downloadListener);
            }
        }

    };


    public final TTSplashAd.AdInteractionListener interactionListener = new TTSplashAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, int type) {
            Log.d("SplashAd", "onAdClicked");
            // A click makes the dialog cancelable so the user can back out of it, and records a
            // click response.
            splashDialog.setCancelable(true);
            ReaderStore.trackAdUserResponse("click");
        }

        @Override
        public void onAdShow(View view, int type) {
            // Each ad impression is counted as an analytics event against the app context.
            MobclickAgent.onEvent(ReaderStore.app, "AdShow");
        }

        @Override
        public void onAdSkip() {
            Log.d("SplashAd", "onAdSkip");
            if (splashDialog != null) {
                splashDialog.dismiss();
            }
            ReaderStore.trackAdUserResponse("skip");
        }

        @Override
        public void onAdTimeOver() {
            Log.d("SplashAd", "onAdTimeOver");
            // The time-over path marks the dialog cancelable before dismissing it; the skip path
            // dismisses directly.
            if (splashDialog != null) {
                splashDialog.setCancelable(true);
                splashDialog.dismiss();
            }
            ReaderStore.trackAdUserResponse("timeOver");
        }
    };

    public final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        public boolean started = false;

        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d("SplashAd", "start download");
            if (!started) {
                started = true;
            }
            // Once a download is active, failed, finished or installed, the dialog becomes
            // cancelable if it is still showing; a pause is recorded but leaves the dialog alone.
            if (splashDialog != null && splashDialog.isShowing()) {
                splashDialog.setCancelable(true);
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d("SplashAd", "pause download");
            ReaderStore.trackAdAppInstall("downloadPause", appName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d("SplashAd", "download fail");
            ReaderStore.trackAdAppInstall("downloadFail", appName);
            if (splashDialog != null && splashDialog.isShowing()) {
                splashDialog.setCancelable(true);
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            Log.d("SplashAd", "download finished");
            ReaderStore.trackAdAppInstall("downloadFinish", appName);
            if (splashDialog != null && splashDialog.isShowing()) {
                splashDialog.setCancelable(true);
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            Log.d("SplashAd", "install " + appName + " success, " + fileName);
            ReaderStore.trackAdAppInstall("installSuccess", appName);
            if (splashDialog != null && splashDialog.isShowing()) {
                splashDialog.setCancelable(true);
            }
        }
    };
}
