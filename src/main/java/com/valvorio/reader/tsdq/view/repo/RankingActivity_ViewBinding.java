/*
 * Fills a RankingActivity's systemBarPadding, back, tabLayout and viewPager fields from an
 * inflated layout, and sends taps on the back button to the activity's onClick.
 */
package com.valvorio.reader.tsdq.view.repo;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.valvorio.reader.mfxszsdq.R;

public class RankingActivity_ViewBinding implements Unbinder {
  @UiThread
  public RankingActivity_ViewBinding(RankingActivity target, View source) {
    // Each required lookup throws if the id is missing from the layout or the view has another
    // type, and the quoted field name goes into the error message.
    target.systemBarPadding = Utils.findRequiredViewAsType(source, R.id.system_bar_padding, "field 'systemBarPadding'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    // The debouncing listener drops repeat taps that arrive before it re-arms, so a quick double
    // tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
  }
}
