/*
 * Draws page dots for a ViewPager. setViewPager registers pageListener, which keeps currentPage in
 * step with the selected page and redraws. onDraw lays out one circle per adapter page, centred as
 * a group.
 */
package com.valvorio.reader.utils.ui.viewpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, centred; the dot of the current page is filled white, the
 * others half transparent. The dot size follows the view height.
 */
public class CirclePageIndicator extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ViewPager viewPager;
    public int currentPage = 0;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks the listener from a previous pager so that pager no longer moves currentPage.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    public final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // A single page or an empty adapter shows no dots.
        if (count <= 1) {
            return;
        }
        float radius = getHeight() / 2f;
        float gap = radius * 2;
        // Dots are spaced by one diameter: height 10 and 3 pages give radius 5, gap 10 and total
        // 3*10 + 2*10 = 50.
        float total = count * radius * 2 + (count - 1) * gap;
        // x is the first dot's centre; with width 200 it is (200 - 50) / 2 + 5 = 80, then 100 and
        // 120.
        float x = (getWidth() - total) / 2f + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPage ? Color.WHITE : 0x80ffffff);
            canvas.drawCircle(x, radius, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
