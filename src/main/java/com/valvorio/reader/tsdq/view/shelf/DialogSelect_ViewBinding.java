/*
 * Binds DialogSelect's select and delete text views and sends clicks on either to the dialog's
 * single onClick, which switches on the view id. unbind is empty.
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

public class DialogSelect_ViewBinding implements Unbinder {
  @UiThread
  public DialogSelect_ViewBinding(final DialogSelect target, View view) {
    View view2;
    // a missing id makes findRequiredView fail immediately with the quoted description instead of
    // leaving a null field
    view2 = Utils.findRequiredView(view, R.id.tv_select, "field 'tvSelect' and method 'onClick'");
    target.tvSelect = Utils.castView(view2, R.id.tv_select, "field 'tvSelect'", TextView.class);
    // the debouncing listener drops repeat clicks until the first is handled, so one tap toggles
    // the selection only once
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view2 = Utils.findRequiredView(view, R.id.tv_delete, "field 'tvDelete' and method 'onClick'");
    target.tvDelete = Utils.castView(view2, R.id.tv_delete, "field 'tvDelete'", TextView.class);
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
