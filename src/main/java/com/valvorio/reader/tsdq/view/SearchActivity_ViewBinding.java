/*
 * Connects the search screen's layout to a SearchActivity: the constructor stores typed references
 * to the status bar padding, back button, input box, search button and content frame, and sends
 * clicks on back and search to onClick through debouncing listeners. Lookups fail with the quoted
 * description when an id is missing or has the wrong type.
 */
package com.valvorio.reader.tsdq.view;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;

public class SearchActivity_ViewBinding implements Unbinder {
    @UiThread
    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        target.systemBarPadding = Utils.findRequiredViewAsType(source, R.id.system_bar_padding, "field 'systemBarPadding'", FrameLayout.class);
        // Back and search are looked up untyped, so the same view can be cast into its field and
        // also receive the listener.
        View view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.etSearchValue = Utils.findRequiredViewAsType(source, R.id.et_search_value, "field 'etSearchValue'", EditText.class);
        View view2 = Utils.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onClick'");
        target.tvSearch = Utils.castView(view2, R.id.tv_search, "field 'tvSearch'", TextView.class);
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.frameContent = Utils.findRequiredViewAsType(source, R.id.frame_content, "field 'frameContent'", FrameLayout.class);
    }

  /**
   * Leaves the bound fields and listeners as the constructor set them.
   */
  @Override
  public void unbind() {
  }
}
