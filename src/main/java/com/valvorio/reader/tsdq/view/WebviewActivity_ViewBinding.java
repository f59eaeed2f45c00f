/*
 * Fills WebviewActivity's app bar, web view and progress bar fields from the inflated layout when
 * ButterKnife.bind runs in onCreate. Each lookup throws if its id is absent or the view has
 * another class, and none of the views gets a listener.
 */
package com.valvorio.reader.tsdq.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

public class WebviewActivity_ViewBinding implements Unbinder {
  @UiThread
  public WebviewActivity_ViewBinding(WebviewActivity target, View source) {
    target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", ValvorioAppBar.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
