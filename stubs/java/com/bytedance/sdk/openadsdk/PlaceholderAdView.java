// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): not an SDK class; the plain placeholder view every stand-in ad shows: a grey box
// reading "AD" that tells its ad when it is shown (attached) and clicked.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

class PlaceholderAdView extends TextView {
    private final Runnable onShow;

    PlaceholderAdView(Context context, Runnable onShow, Runnable onClick) {
        super(context);
        this.onShow = onShow;
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(v -> onClick.run());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onShow.run();
    }
}
