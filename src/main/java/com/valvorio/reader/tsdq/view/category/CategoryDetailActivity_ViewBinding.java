/*
 * Fills CategoryDetailActivity's eight view fields from its inflated layout when ButterKnife.bind
 * runs in onCreate. This sets every field before the tags, adapter and load-more listener are
 * attached. Any id missing from the layout, or bound to a view of another class, throws and stops
 * binding at that point.
 */
package com.valvorio.reader.tsdq.view.category;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

public class CategoryDetailActivity_ViewBinding implements Unbinder {
  @UiThread
  public CategoryDetailActivity_ViewBinding(CategoryDetailActivity target, View source) {
    target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", ValvorioAppBar.class);
    // The four filter rows share one class and differ only by id, so swapping two ids here would
    // silently show one row's tags in another row's place.
    target.categoryFlowLayout = Utils.findRequiredViewAsType(source, R.id.category_flow_layout, "field 'categoryFlowLayout'", CategoryFlowLayout.class);
    target.statusFlowLayout = Utils.findRequiredViewAsType(source, R.id.status_flow_layout, "field 'statusFlowLayout'", CategoryFlowLayout.class);
    target.textNumFlowLayout = Utils.findRequiredViewAsType(source, R.id.text_num_flow_layout, "field 'textNumFlowLayout'", CategoryFlowLayout.class);
    target.scoreFlowLayout = Utils.findRequiredViewAsType(source, R.id.score_flow_layout, "field 'scoreFlowLayout'", CategoryFlowLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.tvNodata = Utils.findRequiredViewAsType(source, R.id.tv_nodata, "field 'tvNodata'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
