package com.valvorio.reader.tsdq.view.repo;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valvorio.reader.mfxszsdq.R;

import d.b.c_2;

/**
 * Fails when inflating if any of these ids is missing from the fragment layout.
 */
public class RankFragment_ViewBinding implements Unbinder {
  @UiThread
  public RankFragment_ViewBinding(RankFragment target, View source) {
    // Each lookup also checks the view against the given class.
    target.recycleTab = c_2.b(source, R.id.recycle_tab, "field 'recycleTab'", RecyclerView.class);
    target.recycleDetail =
        c_2.b(source, R.id.recycle_detail, "field 'recycleDetail'", RecyclerView.class);
    target.refreshLayout =
        c_2.b(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }
}
