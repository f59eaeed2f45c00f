/*
 * The ViewHolder constructor's ButterKnife.bind call reaches this constructor, which stores a tab
 * row's title text and its marker view in the holder's fields. Both lookups are required. unbind
 * is empty.
 */
package com.valvorio.reader.tsdq.view.repo;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import butterknife.internal.Utils;

public class RankTabRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public RankTabRecycleAdapter$ViewHolder_ViewBinding(
      RankTabRecycleAdapter.ViewHolder target, View source) {
    target.tvTabTitle = Utils.findRequiredViewAsType(source, R.id.tv_tab_title, "field 'tvTabTitle'", TextView.class);
    target.viewTabRed = Utils.findRequiredView(source, R.id.view_tab_red, "field 'viewTabRed'");
  }

  @Override
  public void unbind() {
  }
}
