/*
 * Assigns the rank-number and title views of a hot-book cell when its holder binds itself in its
 * constructor; both ids must exist in the cell layout, or binding throws.
 */
package com.valvorio.reader.tsdq.view.repo.search;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;

public class SearchHotRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public SearchHotRecycleAdapter$ViewHolder_ViewBinding(SearchHotRecycleAdapter.ViewHolder target,
      View source) {
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
