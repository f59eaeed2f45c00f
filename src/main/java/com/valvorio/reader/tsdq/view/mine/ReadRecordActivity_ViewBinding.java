/*
 * Binds ReadRecordActivity's title bar, list and empty-state view from the layout into the
 * activity's public fields. Each lookup is required and throws if the ID is missing or the view
 * has another type. No click listeners are attached here; the activity wires its item and
 * title-bar clicks itself.
 */
package com.valvorio.reader.tsdq.view.mine;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

public class ReadRecordActivity_ViewBinding implements Unbinder {

  @UiThread
  public ReadRecordActivity_ViewBinding(ReadRecordActivity target, View source) {
    target.shelfAppBar = Utils.findRequiredViewAsType(source, R.id.shelf_app_bar, "field 'shelfAppBar'",
        ValvorioAppBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'",
        RecyclerView.class);
    target.relativeNoData = Utils.findRequiredViewAsType(source, R.id.relative_no_data, "field 'relativeNoData'",
        RelativeLayout.class);
  }

  /**
   * Clears nothing; the activity keeps its view references after unbind.
   */
  @Override
  public void unbind() {
  }
}
