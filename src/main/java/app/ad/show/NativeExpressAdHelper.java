/*
 * Loads native express ads into a fixed ad slot and records each one once it has rendered, keeping
 * its view. The constructor builds the slot and the ad loader, and running loadAdRunnable sends
 * the request. The load callback attaches an ExpressInteractionListener to every returned ad,
 * attaches the shared downloadListener to download-type ads, then calls render(). The outcome
 * arrives through asynchronous callbacks: a successful render adds the ad to renderedAds and its
 * view to adViewMap, so both stay empty until the first render succeeds.
 */
package app.ad.show;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NativeExpressAdHelper {
    public static void log(String message) {
        Log.d("AdNativeShow", message);
    }

    /**
     * Built once in the constructor and reused by every run of loadAdRunnable, so each request
     * asks for the same code id, ad count of three and size.
     */
    public final AdSlot adSlot;
    //总的广告列表
    public final List<TTNativeExpressAd> renderedAds;
    /**
     * Keys each successfully rendered ad to the view passed to onRenderSuccess; putting the same
     * ad again replaces the stored view.
     */
    public final HashMap<TTNativeExpressAd, View> adViewMap;

    /**
     * Built from context.getApplicationContext(), and the helper keeps no field for the caller's
     * context.
     */
    public TTAdNative adNative;

    public NativeExpressAdHelper(Context context, String codeId) {
        this.renderedAds = new ArrayList<>();
        this.adViewMap = new HashMap<>();
        float density = context.getResources().getDisplayMetrics().density;

        // Both the express view size and the image size are the fixed 411 x 345 values, whatever
        // the screen density.
        final int width = 411;
        final int height = 345;
        Log.d("AdNativeShow", "request ad: " + width + " x " + height);
        adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(width, height)
                .setImageAcceptedSize(width, height)
                .build();
        adNative = TTAdSdk.getAdManager().createAdNative(context.getApplicationContext());
    }

    /**
     * Each run sends one request; renderedAds and adViewMap fill only later, as each returned ad
     * finishes rendering.
     */
    public Runnable loadAdRunnable = new Runnable() {
        @Override
        public void run() {
            adNative.loadNativeExpressAd(NativeExpressAdHelper.this.adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    // A failed load only logs, and the collections keep whatever they held before.
                    log("load ad error: " + message + ", " + code);
                }


                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    for (int i = 0; i < ads.size(); i++) {
                        TTNativeExpressAd ad = ads.get(i);
                        // The listener is set before render() so that render callbacks reach the
                        // listener bound to this particular ad.
                        ad.setExpressInteractionListener(new ExpressInteractionListener(ad));
                        // download-type ads also report to the download listener
                        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            ad.setDownloadListener(downloadListener);
                        }
                        // render() leads to onRenderSuccess or onRenderFail on this ad's listener,
                        // and only success records the ad.
                        ad.render();
                    }
                    log("load ad: " + ads.size() + "  at  " + Thread.currentThread().getId());
                }
            });
        }
    };

    /**
     * Holds its own ad because the render callbacks pass only a view, so onRenderSuccess needs
     * this field to key the view by ad.
     */
    public class ExpressInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {

        public TTNativeExpressAd expressAd;

        public ExpressInteractionListener(TTNativeExpressAd expressAd) {
            this.expressAd = expressAd;
        }

        @Override
        public void onAdClicked(View view, int type) {
            log("广告被点击");
        }

        @Override
        public void onAdShow(View view, int type) {
            log("广告展示");
        }

        /**
         * 模版广告渲染失败回调
         */
        @Override
        public void onRenderFail(View view, String msg, int code) {
            log("render fail: " + msg + "," + code);

        }

        /**
         * 模版广告渲染成功回调
         *
         * @param view  模板广告 View
         * @param width 广告的期望宽
         * @param height 广告的期望高
         */
        @Override
        public void onRenderSuccess(View view, float width, float height) {
            log("渲染成功:" + width + "x" + height + " at " + Thread.currentThread().getId());

            renderedAds.add(expressAd);
            renderedAds.add(expressAd);
            // Keyed by the ad this listener holds, so a view is found with the same
            // TTNativeExpressAd object that renderedAds contains.
            adViewMap.put(expressAd, view);
        }

    }

    /**
     * One instance is shared by every download-type ad this helper loads, so its state spans all
     * of them.
     */
    public final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        public boolean activeLogged = false;

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // The flag belongs to the shared listener, so only the first active callback across
            // all ads and downloads is logged, and later progress stays silent.
            if (!activeLogged) {
                activeLogged = true;
                log("下载中，点击暂停");
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            log("下载暂停，点击继续");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            log("下载失败，点击重新下载");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            log("点击安装");
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            log("安装完成，点击图片打开");
        }

        @Override
        public void onIdle() {
            log("点击开始下载");
        }
    };

}
