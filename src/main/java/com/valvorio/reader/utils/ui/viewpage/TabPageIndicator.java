/*
 * Builds and styles a scrolling row of tab TextViews for a ViewPager. setViewPager hooks
 * pageListener and calls refreshTabs, which recreates one tab per adapter page with the current
 * text size and spacing and then restyles them. updateTabStyles only recolours the existing tabs
 * from selectedIndex, so changing text size or spacing rebuilds the row while colour changes just
 * restyle it. On a page change the listener restyles the tabs and scrolls the selected one toward
 * the middle.
 */
package com.valvorio.reader.utils.ui.viewpage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of text tabs for a ViewPager, one per page, titled by PagerAdapter.getPageTitle. A tap
 * selects the page; the selected tab is drawn bold in the select colour. Text size, space between
 * tabs and both colours are set from code.
 */
public class TabPageIndicator extends HorizontalScrollView {
    public final LinearLayout tabLayout;
    public ViewPager viewPager;
    public int tabTextSize = 40;
    public int tabSpace = 60;
    public int tabColor = Color.BLACK;
    public int tabSelectColor = 0xfff44336;
    public int selectedIndex = 0;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setGravity(Gravity.CENTER_VERTICAL);
        // WRAP_CONTENT width lets the row grow wider than the view so it can scroll sideways.
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTabTextSize(int px) {
        tabTextSize = px;
        refreshTabs();
    }

    public void setTabSpace(int px) {
        tabSpace = px;
        refreshTabs();
    }

    public void setTabColor(int color) {
        tabColor = color;
        updateTabStyles();
    }

    public void setTabSelectColor(int color) {
        tabSelectColor = color;
        updateTabStyles();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        selectedIndex = pager.getCurrentItem();
        refreshTabs();
    }

    /**
     * Rebuilds the tabs from the pager's adapter (call after its data changed).
     */
    public void refreshTabs() {
        tabLayout.removeAllViews();
        // Without a pager or adapter the row stays empty, since its views were already removed.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            tab.setGravity(Gravity.CENTER);
            final int index = i;
            // index is copied on each loop pass so each tab selects its own page; viewPager is
            // read at click time.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Only tabs after the first get the start margin, so tabSpace is the gap between
            // neighbours and the row has no leading space.
            if (i > 0) {
                lp.setMarginStart(tabSpace);
            }
            tabLayout.addView(tab, lp);
        }
        selectedIndex = viewPager.getCurrentItem();
        updateTabStyles();
    }

    public void updateTabStyles() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            // If selectedIndex is outside the tab count, no tab is shown as selected.
            boolean selected = i == selectedIndex;
            tab.setTextColor(selected ? tabSelectColor : tabColor);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    public final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectedIndex = position;
            updateTabStyles();
            // The row can have fewer children than the pager has pages until refreshTabs runs
            // again, so the scroll is skipped then.
            if (position < tabLayout.getChildCount()) {
                View tab = tabLayout.getChildAt(position);
                // Lines up the tab's centre with the view's centre: tab left 500, tab width 100
                // and view width 400 give scrollX 500 - 150 = 350.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
    };
}
