/*
 * Assigns SearchDefFragment's two RecyclerViews and its delete icon from the bound layout, and
 * sends taps on the icon to the fragment's onClick. The fragment dereferences these fields right
 * after binding, so a missing id fails at bind time.
 */
package com.valvorio.reader.tsdq.view.repo.search;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;

public class SearchDefFragment_ViewBinding implements Unbinder {
  @UiThread
  public SearchDefFragment_ViewBinding(SearchDefFragment target, View source) {
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.img_del, "field 'imgDel' and method 'onClick'");
    target.imgDel = Utils.castView(view, R.id.img_del, "field 'imgDel'", ImageView.class);
    // Debouncing means a quick double tap on delete clears the history only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.recyclerViewHistory = Utils.findRequiredViewAsType(source, R.id.recyclerView_history, "field 'recyclerViewHistory'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
