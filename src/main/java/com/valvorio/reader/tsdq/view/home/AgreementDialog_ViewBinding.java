package com.valvorio.reader.tsdq.view.home;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import bind.helper.DebouncedClickListener;
import bind.helper.ViewFinder;

/**
 * Finds the four TextViews on source and routes both button clicks to target.onClick.
 */
public class AgreementDialog_ViewBinding implements Unbinder {
  @UiThread
  public AgreementDialog_ViewBinding(final AgreementDialog target, View source) {
    target.tvTitle = ViewFinder.findViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvMessage = ViewFinder.findViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    View view;
    // One lookup serves both the field cast and the click listener, so tv_sure must exist and be a
    // TextView.
    view = ViewFinder.findView(source, R.id.tv_sure, "field 'tvSure' and method 'onClick'");
    target.tvSure = ViewFinder.castView(view, R.id.tv_sure, "field 'tvSure'", TextView.class);
    // DebouncedClickListener forwards to doClick, which hands the clicked view on to
    // target.onClick.
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = ViewFinder.findView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = ViewFinder.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
  }
}
