/*
 * Binds LoginActivity's app bar and wires three buttons to the one onClick method through
 * debouncing listeners. The buttons are user login, register and forgotten password.
 */
package com.valvorio.reader.tsdq.view;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

public class LoginActivity_ViewBinding implements Unbinder {
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    // This screen looks up its bar by shelf_app_bar, not valvorio_app_bar as the import screens
    // do, so the login layout must use that id.
    target.vAppBar = Utils.findRequiredViewAsType(source, R.id.shelf_app_bar, "field 'vAppBar'", ValvorioAppBar.class);
    View view;
    // No field is assigned for the buttons, so each found view is reached only through its
    // listener, and the local variable is reused for the next button.
    view = Utils.findRequiredView(source, R.id.login_btn_user, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_register, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_forget_secret, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {}
}
