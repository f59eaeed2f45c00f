/*
 * Binds BottomDeleteDialog's delete and cancel text views from the inflated view and routes clicks
 * on both to the dialog's single onClick, which tells them apart by view id. unbind does nothing,
 * so the references stay set.
 */
package com.valvorio.reader.tsdq.view.shelf;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;

public class BottomDeleteDialog_ViewBinding implements Unbinder {
  @UiThread
  public BottomDeleteDialog_ViewBinding(final BottomDeleteDialog target, View view) {
    View view2;
    // findRequiredView fails with the quoted field and method description if the id is missing
    // from the layout; the same local is reused for the second view
    view2 = Utils.findRequiredView(view, R.id.tv_delete, "field 'tvDelete' and method 'onClick'");
    target.tvDelete = Utils.castView(view2, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    // DebouncingOnClickListener ignores further clicks until the first has been handled, so a
    // quick double tap cannot run onClick twice
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view2 = Utils.findRequiredView(view, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view2, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
