/*
 * Draws a white panel behind the scrolled content, starting at contentHeight, with corners that
 * flatten as the page scrolls. The same scroll drives the app bar's fade from clear to white.
 * setScrollRange must be called first: until then both values are 0 and onScrollChanged returns
 * early. Any listener passed to setOnScrollListener must be a DetailScrollListener, because
 * onScrollChanged casts it to reach the activity and the last progress.
 */
package com.valvorio.reader.tsdq.view.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.valvorio.reader.tsdq.view.DetailActivity;
import com.valvorio.reader.tsdq.view.DetailScrollListener;

import app.core.common.base.ui.scale.ScreenScale;

public class DetailBgScrollView extends ScrollView {

    /**
     * Declares no methods; onScrollChanged casts any set listener to DetailScrollListener.
     */
    public interface ScrollListener {
    }

    public static final ScreenScale designSize = new ScreenScale(621, 1104);
    public final int extraHeight = designSize.scale(15);

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public int contentHeight = 0;
    public int scrollMax = 0;
    public ScrollListener scrollListener;

    public DetailBgScrollView(Context context) {
        this(context, null);
    }

    public DetailBgScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * The range used by both the fade and the corner radius is contentHeight minus viewportHeight.
     */
    public void setScrollRange(int contentHeight, int viewportHeight) {
        this.contentHeight = contentHeight;
        this.scrollMax = viewportHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int offset = getScrollY();
        // In scrolled canvas coordinates the rect reaches extraHeight past the visible bottom, so
        // only its upper corners show.
        rect.set(0, contentHeight, getWidth(), getHeight() + offset + extraHeight);
        // With a range of 400 and scrollY 100, percent is 0.75, giving a radius of 0.75 times
        // extraHeight. At scrollY 400 the radius reaches 0.
        float percent = 1 - offset * 1.0f / (contentHeight - scrollMax);
        // Negative percents, and the NaN of an empty range (0 / 0), are clamped, so the corner
        // radius never drops below 0.
        float radius = (percent > 0) ? extraHeight * percent : 0;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener == null || contentHeight - scrollMax <= 0) {
            return;
        }

        // With a range of 400 and scrollY 200, p is 0.5, giving an app bar alpha of 127.
        // Overscroll past the range is capped at 1.
        float p = getScrollY() * 1.0f / (contentHeight - scrollMax);
        if (p > 1) {
            p = 1;
        }

        DetailScrollListener dsl = (DetailScrollListener) scrollListener;
        if (p == 1f && dsl.lastProgress == 1f) {
            // 顶部变白后就不再继续
            return;
        }

        // Storing p lets the check above skip later events once both the last and the current
        // progress are 1.
        dsl.lastProgress = p;

        DetailActivity.getAppBar(dsl.activity).setBackgroundColor(Color.argb((int) (p * 255), 255, 255, 255));
        // The foreground turns black only at full opacity, which is also when ValvorioAppBar
        // starts drawing its shadow.
        DetailActivity.getAppBar(dsl.activity).setForegroundColor(p == 1 ? Color.BLACK : 0xffe6e6e6);
    }
}
