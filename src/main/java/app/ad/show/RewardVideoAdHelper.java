/*
 * Loads a rewarded video for a code id and shows it as soon as it arrives, reporting the outcome
 * through a RewardCallback. The constructor fixes the reward name, amount, user id and media
 * extra. Each showRewardVideo call builds a new slot sized to the screen and starts a load. A load
 * failure goes to callback.onError. A loaded ad gets a RewardInteractionListener wrapping the same
 * callback plus a no-op download listener, and is then shown on the given activity.
 */
package app.ad.show;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardVideoAdHelper {
    public final String codeId;
    public final String rewardName;
    public final int rewardAmount;
    public final String userId;
    public final String mediaExtra;

    public RewardVideoAdHelper(
            String codeId, String rewardName, int rewardAmount, String userId, String mediaExtra
    ) {
        this.codeId = codeId;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
        // A null user id or media extra becomes an empty string, so the slot builder below always
        // receives a non-null value.
        this.userId = userId == null ? "" : userId;
        this.mediaExtra = mediaExtra == null ? "" : mediaExtra;
    }

    /**
     * Turns playback events into onRewardResult calls; show, bar click, close and complete only
     * log.
     */
    public static class RewardInteractionListener
            implements TTRewardVideoAd.RewardAdInteractionListener {

        /**
         * May be null, and every use in this class checks for that first.
         */
        public final RewardCallback callback;

        public RewardInteractionListener(RewardCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdShow() {
            Log.d("AdRewardVideo", "rewardVideoAd show");
        }

        @Override
        public void onAdVideoBarClick() {
            Log.d("AdRewardVideo", "rewardVideoAd bar click");
        }

        @Override
        public void onAdClose() {
            Log.d("AdRewardVideo", "rewardVideoAd close");
        }

        @Override
        public void onVideoComplete() {
            Log.d("AdRewardVideo", "rewardVideoAd complete");
        }

        @Override
        public void onVideoError() {
            Log.d("AdRewardVideo", "reward video error.");
            // A playback error is reported as reward not earned.
            if (this.callback != null) this.callback.onRewardResult(false);
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            Log.d("AdRewardVideo", "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);
            // Passes the verify flag through as given; the amount and name are only logged.
            if (this.callback != null) this.callback.onRewardResult(rewardVerify);
        }

        @Override
        public void onSkippedVideo() {
            Log.d("AdRewardVideo", "reward video skipped.");
            // Skipping the video counts as not rewarded.
            if (this.callback != null) this.callback.onRewardResult(false);
        }
    }

    /**
     * Has only empty handlers, and showRewardVideo attaches it to every loaded reward ad.
     */
    public final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }

        @Override
        public void onIdle() {
        }
    };

    /**
     * onRewardResult gets the playback outcome from RewardInteractionListener, and onError gets
     * load failures from showRewardVideo.
     */
    public interface RewardCallback {
        void onRewardResult(boolean verified);

        void onError(int code, String message);
    }

    /**
     * Nothing is cached between calls: each call makes a new slot and a new TTAdNative bound to
     * the activity.
     */
    public void showRewardVideo(Activity activity, RewardCallback callback) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // The accepted image size is the screen size in pixels; for example, a 1080 x 2340 display
        // gives setImageAcceptedSize(1080, 2340).
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(width, height)
                .setRewardName(rewardName)
                .setRewardAmount(rewardAmount)
                .setUserID(userId)
                .setOrientation(1)
                .setMediaExtra(mediaExtra)
                .build();

        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("AdRewardVideo", "rewardVideoAd error:" + code + ", " + message);
                // The load-error path calls the callback without a null check, so callers must
                // pass a non-null callback.
                callback.onError(code, message);
            }

            @Override
            public void onRewardVideoCached() {
                Log.d("AdRewardVideo", "rewardVideoAd cached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                Log.d("AdRewardVideo", "rewardVideoAd loaded");
                ttRewardVideoAd.setShowDownLoadBar(false);
                // The listeners are attached before showRewardVideoAd, so events from the start of
                // playback reach the callback.
                ttRewardVideoAd.setRewardAdInteractionListener(new RewardInteractionListener(callback));
                ttRewardVideoAd.setDownloadListener(RewardVideoAdHelper.this.downloadListener);
                // Shown as soon as it loads, without waiting for onRewardVideoCached.
                ttRewardVideoAd.showRewardVideoAd(activity);
            }
        });
    }
}
