/*
 * Assigns a history row's title TextView when the holder binds itself in its constructor; a row
 * layout without tv_title makes that bind throw.
 */
package com.valvorio.reader.tsdq.view.repo.search;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;

public class SearchHistoryRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public SearchHistoryRecycleAdapter$ViewHolder_ViewBinding(SearchHistoryRecycleAdapter.ViewHolder target,
      View source) {
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
