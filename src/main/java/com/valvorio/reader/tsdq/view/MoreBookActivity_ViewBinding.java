/*
 * Binds MoreBookActivity's app bar and grid RecyclerView. Both are required, so the layout must
 * contain app_bar and recyclerView or binding throws.
 */
package com.valvorio.reader.tsdq.view;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

public class MoreBookActivity_ViewBinding implements Unbinder {

  @UiThread
  public MoreBookActivity_ViewBinding(MoreBookActivity target, View source) {
    target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", ValvorioAppBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {}
}
