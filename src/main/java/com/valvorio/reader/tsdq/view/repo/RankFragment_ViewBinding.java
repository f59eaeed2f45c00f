/*
 * The fragment's ButterKnife.bind call reaches this constructor, which looks up the tab list, the
 * book list and the refresh layout of fragment_rank by resource id and stores them in
 * RankFragment's public fields. Each lookup is required. unbind is empty, so the fields keep their
 * views.
 */
package com.valvorio.reader.tsdq.view.repo;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valvorio.reader.mfxszsdq.R;

import butterknife.internal.Utils;

public class RankFragment_ViewBinding implements Unbinder {
  @UiThread
  public RankFragment_ViewBinding(RankFragment target, View source) {
    target.recycleTab = Utils.findRequiredViewAsType(source, R.id.recycle_tab, "field 'recycleTab'", RecyclerView.class);
    target.recycleDetail =
        Utils.findRequiredViewAsType(source, R.id.recycle_detail, "field 'recycleDetail'", RecyclerView.class);
    target.refreshLayout =
        Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
  }
}
