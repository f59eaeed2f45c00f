// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): a template (express) native ad. render() answers with a placeholder view of the slot's
// express size; the view reports onAdShow when attached and onAdClicked when clicked.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private View view;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    /**
     * The listener is dropped, unlike the SDK, which reports download progress to it.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void render() {
        TTAdNative.MAIN.post(() -> {
            view = new PlaceholderAdView(context,
                    () -> { if (listener != null) listener.onAdShow(view, getInteractionType()); },
                    () -> { if (listener != null) listener.onAdClicked(view, getInteractionType()); });
            if (listener != null) {
                listener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
            }
        });
    }
}
