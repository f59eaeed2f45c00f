// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): a splash ad. Its view is a placeholder that reports onAdShow when attached, onAdClicked
// when clicked, and onAdTimeOver when its 3 s countdown ends.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    static final long COUNTDOWN_MS = 3000;

    private View view;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        view = new PlaceholderAdView(context, this::shown, () -> {
            if (listener != null) listener.onAdClicked(view, getInteractionType());
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private void shown() {
        if (listener != null) listener.onAdShow(view, getInteractionType());
        TTAdNative.MAIN.postDelayed(() -> {
            if (listener != null) listener.onAdTimeOver();
        }, COUNTDOWN_MS);
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Always INTERACTION_TYPE_BROWSER here; the SDK gives the type of the ad it loaded.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
