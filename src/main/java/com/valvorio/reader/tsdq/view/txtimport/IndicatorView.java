/*
 * Draws a horizontal bar under a row of tabs that slides with a ViewPager. setViewPager records
 * the page count and registers a listener whose scroll callbacks store the fractional page
 * position in offset and request a redraw. onDraw then splits the width into count equal slots and
 * draws one slot-wide line centred on that position, 1 dp above the bottom edge.
 */
package com.valvorio.reader.tsdq.view.txtimport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.valvorio.reader.mfxszsdq.R;

public class IndicatorView extends LinearLayout {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int count = 0;
    public float offset = 0;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // density is already set here because field initializers run before the constructor body,
        // even though it is declared at the end of the class.
        paint.setStrokeWidth(density * 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.colorPrimary));

        // A LinearLayout skips onDraw by default; this makes the bar get drawn.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (count == 0) {
            return;
        }

        // Integer slot width. The centre works out to average × (offset + 0.5): with a width of
        // 300, count 3 and offset 1.5, average is 100, startX is 200, and the line runs from 150
        // to 250.
        int average = getWidth() / count;
        float startX = (average * offset + average * (offset + 1)) / 2;
        canvas.drawLine(startX - average / 2f, getHeight() - density,
                startX + average / 2f, getHeight() - density, paint);
    }

    public void setViewPager(ViewPager viewPager) {

        // The pager must already have an adapter; the count is read only once, at this call.
        count = viewPager.getAdapter().getCount();

        viewPager.removeOnPageChangeListener(pageListener); //防止重复添加
        viewPager.addOnPageChangeListener(pageListener);

    }

    public final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            offset = position + positionOffset;
            postInvalidate();
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Pixels per dp, used for the 2 dp stroke and the 1 dp lift from the bottom.
     */
    public final float density = getResources().getDisplayMetrics().density;
}
