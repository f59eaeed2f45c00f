// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): a reward video. Showing it plays nothing: it reports onAdShow, then the video is skipped
// and closed (onSkippedVideo, onAdClose) WITHOUT a reward. Only a test's own call of
// grantNextRewardForTest() makes the next shown video complete with onRewardVerify(true, ...).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public class TTRewardVideoAd {
    private static final AtomicBoolean GRANT_NEXT = new AtomicBoolean(false);

    /** Test hook: the next reward video shown completes and verifies its reward (once). */
    public static void grantNextRewardForTest() {
        GRANT_NEXT.set(true);
    }

    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    /**
     * Empty here; the SDK shows or hides the download bar on the video by this flag.
     */
    public void setShowDownLoadBar(boolean show) {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        TTAdNative.MAIN.post(() -> {
            l.onAdShow();
            if (GRANT_NEXT.getAndSet(false)) {
                l.onVideoComplete();
                l.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName());
            } else {
                l.onSkippedVideo();
            }
            l.onAdClose();
        });
    }
}
