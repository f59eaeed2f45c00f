/*
 * Wires AgreementDialog's views from a source view. It looks up the title, message, confirm and
 * cancel views by id, assigns them to the dialog's public fields, and routes taps on confirm and
 * cancel to AgreementDialog.onClick through debounced listeners.
 */
package com.valvorio.reader.tsdq.view.home;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AgreementDialog_ViewBinding implements Unbinder {
  @UiThread
  public AgreementDialog_ViewBinding(final AgreementDialog target, View source) {
    // The required lookups throw when the id is absent from source, so the dialog layout must
    // contain all four ids.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_sure, "field 'tvSure' and method 'onClick'");
    target.tvSure = Utils.castView(view, R.id.tv_sure, "field 'tvSure'", TextView.class);
    // DebouncingOnClickListener forwards to doClick, which hands the clicked view on to
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Leaves fields and listeners in place; nothing is cleared on unbind.
   */
  @Override
  public void unbind() {
  }
}
