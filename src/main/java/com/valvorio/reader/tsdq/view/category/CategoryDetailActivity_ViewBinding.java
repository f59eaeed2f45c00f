package com.valvorio.reader.tsdq.view.category;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

public class CategoryDetailActivity_ViewBinding implements Unbinder {
  @UiThread
  public CategoryDetailActivity_ViewBinding(CategoryDetailActivity target, View source) {
    target.appBar = Utils.b(source, R.id.app_bar, "field 'appBar'", ValvorioAppBar.class);
    target.categoryFlowLayout = Utils.b(source, R.id.category_flow_layout, "field 'categoryFlowLayout'", CategoryFlowLayout.class);
    target.statusFlowLayout = Utils.b(source, R.id.status_flow_layout, "field 'statusFlowLayout'", CategoryFlowLayout.class);
    target.textNumFlowLayout = Utils.b(source, R.id.text_num_flow_layout, "field 'textNumFlowLayout'", CategoryFlowLayout.class);
    target.scoreFlowLayout = Utils.b(source, R.id.score_flow_layout, "field 'scoreFlowLayout'", CategoryFlowLayout.class);
    target.recyclerView = Utils.b(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.b(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.tvNodata = Utils.b(source, R.id.tv_nodata, "field 'tvNodata'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
