/*
 * Wraps ViewPager so that user swipes are ignored unless setScrollable(true) is called; scrollable
 * starts false.
 */
package com.valvorio.reader.tsdq.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 这是一个可以禁止滑动的ViewPager
 * */
public class NoSlidingViewPager extends ViewPager
{
    /**
     * Read on every touch event, so changing it takes effect on the next gesture.
     */
    public boolean scrollable = false;

    public NoSlidingViewPager(@NonNull Context context)
    {
        super(context);
    }

    public NoSlidingViewPager(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * scrollable 为 false 时既不拦截也不处理触摸事件，为 true 时交给 ViewPager 处理
     * */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return this.scrollable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false when not scrollable lets the event go back up to the parent. Page
        // changes made through setCurrentItem are unaffected.
        return this.scrollable && super.onTouchEvent(event);
    }

    public void setScrollable(boolean scrollable)
    {
        this.scrollable = scrollable;
    }
}
