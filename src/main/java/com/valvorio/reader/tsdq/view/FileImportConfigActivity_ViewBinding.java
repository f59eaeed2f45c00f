/*
 * Binds FileImportConfigActivity's app bar and the frame that holds its config fragment. Both
 * lookups are required, so a layout without valvorio_app_bar or import_config_frame throws when
 * the binding is built.
 */
package com.valvorio.reader.tsdq.view;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

public class FileImportConfigActivity_ViewBinding implements Unbinder {

  @UiThread
  public FileImportConfigActivity_ViewBinding(FileImportConfigActivity target, View source) {
    target.appbar = Utils.findRequiredViewAsType(source, R.id.valvorio_app_bar, "field 'appbar'", ValvorioAppBar.class);
    target.vConfigFrame = Utils.findRequiredViewAsType(source, R.id.import_config_frame, "field 'vConfigFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {}
}
