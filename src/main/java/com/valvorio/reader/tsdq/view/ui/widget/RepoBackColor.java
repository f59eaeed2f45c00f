/*
 * Paints the coloured header behind horizontally paged channels, as a shape whose bottom edge can
 * bend into a curve. ProgressEvents arrive from EventBus only while the view is attached. They
 * fill static maps keyed by channel index and set the shared scrollPosition. Each event recomputes
 * the blended colour, the wave depths or both, then requests a redraw. The blended colour also
 * sets the dark flag, and a change of that flag recolours the tabs and search button of the
 * fragment held by the dark listener.
 */
package com.valvorio.reader.tsdq.view.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.valvorio.reader.tsdq.view.home.RepoFragment;
import com.valvorio.reader.tsdq.view.home.RepoFragmentDarkListener;
import com.valvorio.reader.utils.ui.viewpage.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.reader.event.ProgressEvent;
import app.core.common.base.ui.scale.ScreenScale;

public class RepoBackColor extends LinearLayout {

    /**
     * Declares no methods; setDark casts any set listener to RepoFragmentDarkListener to reach its
     * fragment.
     */
    public interface DarkListener {
    }

    public final static ScreenScale designSize = new ScreenScale(621, 1104);
    // 曲线底部的基准高度
    public final static int waveHeight = ScreenScale.statusBarHeight + designSize.scale(45) + designSize.scale(15);
    // 每个索引对应的背景颜色
    public final static Map<Integer, Integer> colors = new HashMap<>();
    // 每个索引的滚动偏移
    public final static Map<Integer, Integer> scrollOffsets = new HashMap<>();
    // 每个索引的宽度
    public final static Map<Integer, Integer> headerHeights = new HashMap<>();
    // 当前位置，整数部分是索引，小数部分是两个索引之间的进度
    public static float scrollPosition = 0;

    /**
     * Returns the position stored by the last type 1 event, which every instance shares.
     */
    public static float getRepoHPosition() {
        return scrollPosition;
    }

    /**
     * 曲线的状态，从一页到另一页，
     */
    public static class WaveState {
        public final static int maxOffset = designSize.scale(50);
        public final static int minOffset = designSize.scale(60);

        /**
         * y is the depth of both side edges below waveHeight, and x is the depth of the curve's
         * control points. When the two match, the bottom is a straight line.
         */
        public int y = 0;
        /**
         * Evaluated while y is still 0, so the initial state has x at minus minOffset.
         */
        public int x = y - minOffset;
        public int color = Color.WHITE;
    }

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public final WaveState waveState = new WaveState();
    public DarkListener darkListener;
    /**
     * Starts false, so a first light colour makes no listener call while a first dark one does.
     */
    public boolean dark = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach stops a detached view from receiving
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public RepoBackColor(Context context) {
        this(context, null);
    }

    public RepoBackColor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default when it has no background; this turns drawing on so
        // the wave is painted.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(waveState.color);
        path.reset();
        // The path traces the top edge left to right, then runs down the right edge to waveHeight
        // plus y.
        path.moveTo(0, 0);
        path.rLineTo(getWidth(), 0);
        path.rLineTo(0, waveHeight + waveState.y);

        if (waveState.x != waveState.y) {
            // Both control points sit at the horizontal middle at depth waveHeight plus x, so the
            // curve back to the left edge bends in the middle by the sign of x minus y.
            path.cubicTo(getWidth() / 2, waveHeight + waveState.x,
                    getWidth() / 2, waveHeight + waveState.x,
                    0, waveHeight + waveState.y);
        } else {
            path.rLineTo(-getWidth(), 0);
        }

        path.close();
        canvas.drawPath(path, paint);
    }

    @Subscribe
    public void onScrollEvent(ProgressEvent progressEvent) {
        if (progressEvent == null) {
            return;
        }

        switch (progressEvent.eventType) {
            case 3:
                // Event 3 carries a colour in color, and event 4 carries the header height in headerHeight.
                colors.put(progressEvent.channelId, progressEvent.color);
                updateColor();
                break;
            case 4:
                headerHeights.put(progressEvent.channelId, progressEvent.headerHeight);
                updateWave();
                break;
            // Event 2 carries one channel's vertical scroll offset, which affects both its colour
            // and its wave point.
            case 2:
                scrollOffsets.put(progressEvent.channelId, progressEvent.scrollOffset);
                updateColor();
                updateWave();
                break;
            // Event 1 moves the shared horizontal position between channels, so both colour and
            // wave are interpolated again.
            case 1:
                scrollPosition = progressEvent.scrollPosition;
                updateColor();
                updateWave();
                break;
        }

        // Runs after every event, including unknown types. postInvalidate may be called from any
        // thread, and by default EventBus delivers on the posting thread.
        postInvalidate();
    }

    /**
     * Missing map entries count as 0, so a channel with no data yields the flat point (0, 0).
     */
    public final Point pointFor(Integer value) {
        if (value == null) {
            return null;
        }

        Integer headerHeight = headerHeights.get(value);
        headerHeight = (headerHeight == null) ? 0 : headerHeight;
        Integer scrollOffset = scrollOffsets.get(value);
        scrollOffset = (scrollOffset == null) ? 0 : scrollOffset;

        int x, y;
        // Once the scroll has passed the header height, both points sit at 0 and the wave is flat
        // at its base height.
        if (scrollOffset >= headerHeight) {
            x = y = 0;
        } else if (scrollOffset > WaveState.maxOffset) {
            // Past maxOffset both depths shrink together as the header scrolls away. For example,
            // a header of 300 and an offset of 250 give x = y = 50, provided 250 exceeds
            // maxOffset.
            x = y = headerHeight - scrollOffset;
        } else {
            // Within maxOffset, x stays fixed and y eases back toward x. For example, a header
            // height of 300 and an offset of 0 give x = 300 - scale(50) and y = x - scale(60).
            x = headerHeight - WaveState.maxOffset;
            y = (int) (x - WaveState.minOffset * (1 - scrollOffset * 1f / WaveState.maxOffset));
        }

        return new Point(x, y);
    }

    public final void updateWave() {
        // 从一个数组的那个地方开始。
        float position = RepoBackColor.scrollPosition;
        // 一段的开始，一段的结尾。
        int start = (int) Math.floor(position);
        // For a whole position, ceil equals floor, so both ends are the same channel and percent
        // is 0.
        int end = (int) Math.ceil(position);
        // 偏离中点多少
        float percent = position - start;

        Point startPoint = pointFor(start);
        Point endPoint = pointFor(end);

        if (startPoint != null && endPoint != null) {
            // Interpolates linearly across the channel pair: position 1.25 weights channel 1 by
            // 0.75 and channel 2 by 0.25. The point's x feeds waveState.y, and its y feeds
            // waveState.x.
            waveState.y = (int) (startPoint.x * (1 - percent) + endPoint.x * percent);
            waveState.x = (int) (startPoint.y * (1 - percent) + endPoint.y * percent);
        } else if (startPoint != null) {
            waveState.y = startPoint.x;
            waveState.x = startPoint.y;
        } else if (endPoint != null) {
            waveState.y = endPoint.x;
            waveState.x = endPoint.y;
        }
    }

    public final void updateColor() {
        // 从一个数组的那个地方开始。
        float position = RepoBackColor.scrollPosition;
        // 一段的开始，一段的结尾。
        int start = (int) Math.floor(position);
        // Start and end come from the same floor and ceil split as in updateWave, so colour and
        // wave stay in step.
        int end = (int) Math.ceil(position);

        Integer startColor = colors.get(start);
        Integer startScrollState = scrollOffsets.get(start);
        startScrollState = (startScrollState == null) ? 0 : startScrollState;
        Integer startHeaderHeight = headerHeights.get(start);
        startHeaderHeight = (startHeaderHeight == null) ? 0 : startHeaderHeight;
        // A page with no colour, or one scrolled past its header height, counts as white.
        if (startColor == null || startScrollState >= startHeaderHeight) {
            // 未知的都是白色的
            startColor = Color.WHITE;
        }

        Integer endColor = colors.get(end);
        Integer endScrollState = scrollOffsets.get(end);
        endScrollState = (endScrollState == null) ? 0 : endScrollState;
        Integer endHeaderHeight = headerHeights.get(end);
        endHeaderHeight = (endHeaderHeight == null) ? 0 : endHeaderHeight;
        if (endColor == null || endScrollState >= endHeaderHeight) {
            // 未知的都是白色的
            endColor = Color.WHITE;
        }

        // 计算两边的颜色。
        int color = ColorUtils.blendARGB(startColor, endColor, position - start);
        waveState.color = color;

        int blue = Color.blue(color);
        int red = Color.red(color);
        int green = Color.green(color);
        // The colour is light only when all three channels exceed 220. For example, 230, 230, 230
        // stays light, while 255, 200, 255 counts as dark.
        if (blue > 220 && red > 220 && green > 220) {
            setDark(false);
        } else {
            setDark(true);
        }
    }

    public void setDarkListener(DarkListener listener) {
        darkListener = listener;
    }

    /**
     * Acts only when the flag changes, and the flag updates even without a listener. A listener
     * set later therefore gets no call until the next change.
     */
    private void setDark(boolean dark) {
        if (this.dark == dark) {
            return;
        }

        this.dark = dark;

        if (darkListener == null) {
            return;
        }

        // 改变字体和工具栏的互为黑白色。
        RepoFragmentDarkListener listener = (RepoFragmentDarkListener) darkListener;
        TabPageIndicator tabIndicator = listener.fragment.tabIndicator;
        // With no tab indicator yet, the new flag is kept but nothing is recoloured.
        if (tabIndicator == null) {
            return;
        }

        // A dark background gets white tabs, a white selected tab and a white search icon. A light
        // one gets black tabs and icon, with 0xfff44336 for the selected tab.
        int darkColor = dark ? Color.WHITE : Color.BLACK;
        tabIndicator.setTabColor(darkColor);
        tabIndicator.setTabSelectColor(dark ? Color.WHITE : 0xfff44336);
        RepoFragment.getSearchButton(listener.fragment).setSupportImageTintList(ColorStateList.valueOf(darkColor));
    }
}
