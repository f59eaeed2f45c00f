/*
 * Binds AboutActivity to its layout. The constructor looks up the app bar, the version text and
 * the update text by ID and stores them in the activity's public fields. It then attaches a click
 * listener to each of the version row, the user agreement and the privacy views. Each listener
 * forwards the clicked view to target.onClick, which picks an action by the view's ID. If a
 * required view is missing from the layout, the lookup throws with the field or method name in its
 * message.
 */
package com.valvorio.reader.tsdq.view.mine;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

public class AboutActivity_ViewBinding implements Unbinder {

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'",
        ValvorioAppBar.class);
    target.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tvVersionName'",
        TextView.class);
    target.tvUpdate = Utils.findRequiredViewAsType(source, R.id.tv_update, "field 'tvUpdate'",
            TextView.class);
    View view=Utils.findRequiredView(source, R.id.relative_app_version, "method 'onClick'");
    // The debouncing listener ignores further clicks until the main thread has re-enabled it after
    // the previous one, which damps rapid double taps on a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view=Utils.findRequiredView(source, R.id.tv_user_agreement, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view=Utils.findRequiredView(source, R.id.tv_privacy, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears nothing: the activity keeps its view references and the listeners stay attached.
   */
  @Override
  public void unbind() {
  }
}
