/*
 * Shows page-load progress as a filled bar. setProgress clamps the value, stores it, sets
 * visibility and asks for a redraw; onDraw fills that share of the width from the left.
 */
package com.valvorio.reader.tsdq.view.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin progress line across the top of a web page. setProgress takes 0..100; at 100 the line
 * hides itself, below 100 it shows.
 */
public class WebViewProgressBar extends View {
    public final Paint paint = new Paint();
    public int progress = 0;

    public WebViewProgressBar(Context context) {
        this(context, null);
    }

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffff6f61);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, e.g. 150 becomes 100 (hidden) and -5 becomes 0 (shown,
        // empty).
        this.progress = Math.max(0, Math.min(100, progress));
        setVisibility(this.progress >= 100 ? GONE : VISIBLE);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A width of 1080 at progress 45 fills 0..486 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
