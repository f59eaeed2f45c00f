/*
 * Assigns SearchListFragment's result list, its no-data image and text, and its search-by-net
 * button from the bound layout. Every id is required, so a missing one makes binding throw with
 * the quoted field name. No click handler is wired here; the fragment sets the button's listener
 * itself.
 */
package com.valvorio.reader.tsdq.view.repo.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;

public class SearchListFragment_ViewBinding implements Unbinder {
  @UiThread
  public SearchListFragment_ViewBinding(SearchListFragment target, View source) {
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.imgNodata = Utils.findRequiredViewAsType(source, R.id.img_nodata, "field 'imgNodata'", ImageView.class);
    target.tvNodata = Utils.findRequiredViewAsType(source, R.id.tv_nodata, "field 'tvNodata'", TextView.class);
    target.vBtnSearchByNet = Utils.findRequiredViewAsType(source, R.id.search_by_net, "field 'vBtnSearchByNet'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
