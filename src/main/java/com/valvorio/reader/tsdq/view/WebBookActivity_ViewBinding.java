/*
 * Connects WebBookActivity's view fields to the views in its inflated layout and routes their
 * clicks. The constructor looks up fourteen views by id and stores each one in the matching field.
 * It installs click listeners on ten of them: the back icon calls onBackBtnClick, and the other
 * nine all call the same onClick. onClick receives only the tapped view, so it has to tell those
 * nine buttons apart from that view. Each clickable field is assigned before its listener is set.
 */
package com.valvorio.reader.tsdq.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.widget.WebViewProgressBar;

public class WebBookActivity_ViewBinding implements Unbinder {
  /**
   * Must run on the main thread after the layout is set on source. Lookups run in order, and the
   * first id missing from the layout makes findRequiredView throw with the quoted field
   * description. Fields bound before that point stay set, and later ones stay null.
   */
  @UiThread
  public WebBookActivity_ViewBinding(final WebBookActivity target, View source) {
    // Reused for each clickable view, so the same reference can be stored in the field and then
    // given its listener.
    View view;
    target.systemPadding = Utils.findRequiredViewAsType(source, R.id.system_bar_padding, "field 'systemPadding'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.webbook_back_icon, "field 'vBackIcon' and method 'onBackBtnClick'");
    target.vBackIcon = view;
    // Clicks on any debounced view are ignored until a reset posted to the main thread runs, so a
    // quick double tap reaches onBackBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackBtnClick(v);
      }
    });
    // This listener and the next eight all forward to the single onClick, which therefore receives
    // views from both the book navigation row and the web navigation row.
    view = Utils.findRequiredView(source, R.id.webbook_icon_more, "field 'vMoreIcon' and method 'onClick'");
    target.vMoreIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.vTitleView = Utils.findRequiredViewAsType(source, R.id.webbook_title, "field 'vTitleView'", TextView.class);
    target.vWebView = Utils.findRequiredViewAsType(source, R.id.web_book_main_view, "field 'vWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.webbook_nav_pre, "field 'vBookNavPre' and method 'onClick'");
    target.vBookNavPre = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.webbook_nav_next, "field 'vBookNavNext' and method 'onClick'");
    target.vBookNavNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.webbook_icon_btn_play, "field 'vBtnPlay' and method 'onClick'");
    target.vBtnPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.webview_nav_pre, "field 'vWebViewPre' and method 'onClick'");
    target.vWebViewPre = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.webview_nav_next, "field 'vWebViewNext' and method 'onClick'");
    target.vWebViewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.webview_nav_refresh, "field 'vWebViewRefresh' and method 'onClick'");
    target.vWebViewRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.webbook_nav_better_read, "field 'vBookBetterRead' and method 'onClick'");
    // The field is typed TextView, so the found view is cast and checked; a view of another class
    // under this id throws instead of being stored.
    target.vBookBetterRead = Utils.castView(view, R.id.webbook_nav_better_read, "field 'vBookBetterRead'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.webbook_nav_menu, "field 'vBookNavMenu' and method 'onClick'");
    target.vBookNavMenu = Utils.castView(view, R.id.webbook_nav_menu, "field 'vBookNavMenu'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound without a click listener, as are the padding frame, the title and the web view.
    target.webViewProgressBar = Utils.findRequiredViewAsType(source, R.id.webbook_progress, "field 'webViewProgressBar'", WebViewProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
